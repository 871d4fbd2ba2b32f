/*
 * Gets a picture into an activity, either by launching the camera into a pre-made MediaStore row
 * or by launching the image picker. One instance must handle the whole round trip: forwardToCamera
 * stores the row's Uri in a field, and onActivityResult later reads it.
 */
package cc.jalrozo.thething.app.common.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a photo into the gallery, or picks one from it. forwardToCamera creates the gallery row
 * first and lets the camera write into it, so onActivityResult returns a MediaStore Uri whose row
 * has the columns _id and _data.
 */
public class CameraUtils {

    private Activity mActivity;
    /**
     * Set by forwardToCamera and read by onActivityResult. It is null before a camera launch, or
     * when the insert failed.
     */
    private Uri imageUri;

    public CameraUtils(Activity activity) {
        mActivity = activity;
    }

    public void forwardToCamera(int requestCode) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "IMG_" + System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // insert gives null when no row could be made. The intent is still sent, and
        // onActivityResult then returns null.
        imageUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image into the row instead of returning a
        // small thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        mActivity.startActivityForResult(intent, requestCode);
    }

    public void forwardToSystemAlbum(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * The Uri of the photo just taken, or null when no gallery row could be made. Throws
     * FileNotFoundException when the camera stored nothing there.
     */
    public Uri onActivityResult() throws FileNotFoundException {
        if (imageUri == null)
            return null;
        // Opening the stream only checks that content exists; it is closed right away without
        // reading.
        InputStream in = mActivity.getContentResolver().openInputStream(imageUri);
        if (in == null)
            throw new FileNotFoundException(imageUri.toString());
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageUri;
    }

    /**
     * Local file path of the picked image. Throws FileNotFoundException when the result has no
     * image or its path can't be found.
     */
    public String onActivityResultForAlbum(Intent data) throws FileNotFoundException {
        if (data == null || data.getData() == null)
            throw new FileNotFoundException("no image picked");
        Uri uri = data.getData();
        String path = null;
        // Only the DATA column is requested, so column 0 holds the file path.
        Cursor cursor = mActivity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            // An empty cursor leaves path null, which leads to the exception below.
            if (cursor.moveToFirst())
                path = cursor.getString(0);
            cursor.close();
        }
        if (path == null)
            throw new FileNotFoundException(uri.toString());
        return path;
    }
}

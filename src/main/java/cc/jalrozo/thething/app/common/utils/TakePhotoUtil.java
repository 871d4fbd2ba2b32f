/*
 * Launches the system camera from an activity and asks for the result under a request code the
 * caller chooses.
 */
package cc.jalrozo.thething.app.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

public class TakePhotoUtil {
    private Activity mActivity;
    private int requestCode;

    public TakePhotoUtil(Context context) {
        // The context must be an Activity, because startActivityForResult needs one; any other
        // context fails this cast.
        mActivity = (Activity)context;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void takePhoto(int requestCode) {
        this.requestCode = requestCode;

        // No EXTRA_OUTPUT is set, so the camera returns only a small thumbnail in the result
        // extras.
        Intent imgIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mActivity.startActivityForResult(imgIntent, requestCode);
    }
}

/*
 * Shows the device's images in a grid and lets the user pick up to the remaining number of photos,
 * returning the picks as the activity result. fillData works out the pick limit from the "count"
 * extra and hands it to the adapter. It then starts an asynchronous MediaStore query whose
 * completion fills the adapter. The adapter calls back on each selection change, which relabels
 * and enables the confirm button. Preview opens PhotoPreviewActivity on the current picks, and
 * confirm finishes with them.
 */
package cc.jalrozo.thething.app.post.activities;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.post.adapter.PhotoAlbumAdapter;
import cc.jalrozo.thething.app.post.model.PhotoAlbumItemModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumActivity extends TTBaseActivity {

    /**
     * Upper bound on photos for one pick. The limit handed to the adapter is this value minus the
     * count already chosen.
     */
    public static final int DEFAULT_MAX_PHOTO = 9;

    private GridView gridView;
    private PhotoAlbumAdapter adapter;
    private TextView previewButton;
    private TextView confirmButton;
    /**
     * Collects the items built from the query cursor before they are added to the adapter.
     */
    private List<PhotoAlbumItemModel> items = new ArrayList<>();
    private NavigationBar navigationBar;
    private int totalPhotoCanPick;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_photo_album;
    }

    @Override
    protected void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        previewButton = (TextView) findViewById(R.id.preview_btn);
        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        // Stays disabled until the adapter's callback reports a non-zero limit.
        confirmButton.setEnabled(false);
        gridView = (GridView) findViewById(R.id.grid_view);
        // Four columns share what is left of the screen width once 50 dp, converted to pixels, is
        // set aside.
        gridView.setColumnWidth((ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(50)) / 4);
        adapter = new PhotoAlbumAdapter(mContext, new PhotoAlbumAdapter.Callback() {
            @Override
            public void callback(List<PhotoAlbumItemModel> selectedItem, int selectLimit) {
                StringBuilder sb = new StringBuilder();
                // The label reads "确定(a/b)", where a is the size of the selected list and b is
                // selectLimit. It shows plain "确定" when b is 0.
                sb.append("确定").append(selectLimit>0 ?"("+selectedItem.size()+"/"+selectLimit+")" :"");
                confirmButton.setText(sb.toString());
                // The button is enabled whenever the limit is non-zero, even when nothing is
                // selected yet.
                if(selectLimit==0){
                    confirmButton.setEnabled(false);
                }else{
                    confirmButton.setEnabled(true);
                }
            }
        });
        gridView.setAdapter(adapter);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview opens only when at least one photo is selected, and in PREVIEW_MODE,
                // which shows no delete button.
                if(adapter.getSelectedItems().size()>0){
                    Intent intent = new Intent(mContext,PhotoPreviewActivity.class);
                    intent.putExtra("data", (Serializable) adapter.getSelectedItems());
                    intent.putExtra("mode",PhotoPreviewActivity.Mode.PREVIEW_MODE);
                    startActivity(intent);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The result carries the adapter's selected items, which may be an empty list.
                intent.putExtra("data", (Serializable) adapter.getSelectedItems());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void fillData() {
        // remaining photos that can still be picked, given the count already chosen
        totalPhotoCanPick = getIntent().getIntExtra("count",0);
        // A count of 3 gives 9 - 3 = 6. A count of 0 gives 9 from either branch, so the result is
        // 9 minus the count.
        totalPhotoCanPick = (DEFAULT_MAX_PHOTO - totalPhotoCanPick)!=DEFAULT_MAX_PHOTO ? (DEFAULT_MAX_PHOTO - totalPhotoCanPick) : DEFAULT_MAX_PHOTO;
        adapter.setTotalPhotoSelectCount(totalPhotoCanPick);
        queryPhotoAlbum();
    }

    private void queryPhotoAlbum() {
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
        };
        MyAsyncQueryHandler asyncQueryHandler = new MyAsyncQueryHandler(getContentResolver());
        // Asks only for each image's id and file path, sorted by id descending so the highest ids
        // come first. The handler runs the query off the main thread and delivers the cursor to
        // onQueryComplete.
        asyncQueryHandler.startQuery(0, null, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media._ID + " desc");
    }

    private class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null or empty cursor adds no items, but the adapter is still refreshed below.
            if (cursor != null && cursor.getCount() > 0) {
                PhotoAlbumItemModel item;
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    // Rows are read by position from first to last, and each item starts
                    // unselected.
                    cursor.moveToPosition(i);
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    item = new PhotoAlbumItemModel(id, path,false);
                    items.add(item);
                }
            }
            adapter.getData().addAll(items);
            adapter.notifyDataSetChanged();
            // The cursor is closed only after the base handler has received it, and only when it
            // is non-null.
            super.onQueryComplete(token, cookie, cursor);
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

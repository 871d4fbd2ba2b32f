/*
 * Renders local image files as square grid cells and records the user's picks in two places at
 * once: the selected flag on each PhotoAlbumItemModel and the selectedItems list. A tap flips both
 * together and refuses a new pick once the limit is reached. It then redraws the grid and reports
 * the live list to the Callback. The limit is PhotoAlbumActivity.DEFAULT_MAX_PHOTO until
 * setTotalPhotoSelectCount replaces it.
 */
package cc.jalrozo.thething.app.post.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseAdapter;
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.post.activities.PhotoAlbumActivity;
import cc.jalrozo.thething.app.post.model.PhotoAlbumItemModel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of gallery images. A tap picks or drops an image, up to the count set with
 * setTotalPhotoSelectCount; the callback hears of every change.
 */
public class PhotoAlbumAdapter extends TTBaseAdapter<PhotoAlbumItemModel> {

    public interface Callback {
        /**
         * selectLimit is the most that can be picked, or 0 while nothing is picked.
         */
        void callback(List<PhotoAlbumItemModel> selectedItem, int selectLimit);
    }

    private Callback callback;

    /**
     * Kept in tap order. It must change together with each item's selected flag, or the checkboxes
     * and the count would disagree.
     */
    private ArrayList<PhotoAlbumItemModel> selectedItems = new ArrayList<PhotoAlbumItemModel>();

    private int totalPhotoSelectCount = PhotoAlbumActivity.DEFAULT_MAX_PHOTO;

    private DisplayImageOptions options = ImageLoaderOptionFactory.getImageWithDefaultOptions();

    /**
     * Same cell width as the activity gives the grid columns.
     */
    private int imageWidth = (ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(50)) / 4;

    public PhotoAlbumAdapter(Context context, Callback callback) {
        super(context);
        this.callback = callback;
    }

    public List<PhotoAlbumItemModel> getSelectedItems() {
        // Returns the live list, so callers see later taps without asking again.
        return selectedItems;
    }

    public void setTotalPhotoSelectCount(int totalPhotoSelectCount) {
        this.totalPhotoSelectCount = totalPhotoSelectCount;
    }

    @Override
    public IViewHolder getViewHolder() {
        return new IViewHolder<PhotoAlbumItemModel>() {

            private View itemView;
            private ImageView imageView;
            private ImageView checkbox;

            @Override
            public void initViews(View view) {
                itemView = view;
                imageView = (ImageView) view.findViewById(R.id.imageView);
                checkbox = (ImageView) view.findViewById(R.id.checkbox);
                // Square cells
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = imageWidth;
                layoutParams.height = imageWidth;
                imageView.setLayoutParams(layoutParams);
            }

            @Override
            public void fillWithData(int position, final PhotoAlbumItemModel data) {
                ImageLoader.getInstance().displayImage("file://" + data.getAbsolutePath(),
                        new ImageViewAware(imageView), options, new ImageSize(imageWidth, imageWidth), null, null);
                checkbox.setImageResource(data.isSelected() ? R.drawable.check_box_checked : R.drawable.check_box_normal);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data.isSelected()) {
                            data.setSelected(false);
                            selectedItems.remove(data);
                        } else {
                            // Only new picks are checked against the limit, so dropping a pick
                            // always works. With a limit of 9 and 9 already picked, a tenth tap
                            // shows a toast and returns before anything changes, so the callback
                            // is not called.
                            if (selectedItems.size() >= totalPhotoSelectCount) {
                                ToastUtil.showMessage(mContext, "最多只能选择" + totalPhotoSelectCount + "张图片");
                                return;
                            }
                            data.setSelected(true);
                            selectedItems.add(data);
                        }
                        notifyDataSetChanged();
                        // Runs after every accepted change and passes the live list rather than a
                        // copy.
                        callback.callback(selectedItems, selectedItems.isEmpty() ? 0 : totalPhotoSelectCount);
                    }
                });
            }
        };
    }

    @Override
    public int getLayoutResource(int position) {
        return R.layout.photo_album_item;
    }
}

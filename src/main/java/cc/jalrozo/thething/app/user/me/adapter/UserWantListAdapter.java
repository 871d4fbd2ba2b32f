/*
 * Lays out wanted items as cards. Each card's image keeps its aspect ratio at a fixed column
 * width, with the item's content text set beside the image. On each fill, the image view is sized
 * from dimensions encoded in the cover name, or made square when the name has none. The loader is
 * then asked for a bitmap of exactly that box.
 */
package cc.jalrozo.thething.app.user.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseAdapter;
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.user.me.model.UserWantModel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class UserWantListAdapter extends TTBaseAdapter<UserWantModel> {

    private DisplayImageOptions options = ImageLoaderOptionFactory.getImageWithDefaultOptions();
    /**
     * Half the screen width after a 30dp margin, used as the column width. A 1080 px screen with
     * dip2px(30) returning 90 gives (1080 - 90) / 2 = 495.
     */
    private int defaultImageWidth = (ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(30))/2;
    /**
     * Shared by all holders and overwritten on every fill with the params of the view being
     * filled, so it only has meaning inside fillWithData.
     */
    private ViewGroup.LayoutParams layoutParams;

    public UserWantListAdapter(Context context) {
        super(context);
    }

    @Override
    public IViewHolder getViewHolder() {
        return new IViewHolder<UserWantModel>() {

            private ImageView imageView;
            private TextView textView;


            @Override
            public void initViews(View view) {
                imageView = (ImageView) view.findViewById(R.id.imageView);
                textView = (TextView) view.findViewById(R.id.text);
            }

            @Override
            public void fillWithData(int position, final UserWantModel data) {
                textView.setText(data.getContent());
                // The view's own params are reused so that any other settings they carry are kept.
                layoutParams = imageView.getLayoutParams();
                // When the view has no params yet, a default-sized square box is created so that
                // the width and height can still be set.
                if (layoutParams == null)
                    layoutParams = new ViewGroup.LayoutParams(defaultImageWidth, defaultImageWidth);
                layoutParams.width = defaultImageWidth;
                // Cover names carry the image size as "..._WIDTHxHEIGHT.ext"; scale the height to the column width
                if (data.getCover().matches(".*_\\d+x\\d+\\.[a-zA-Z0-9]+")) {
                    // Only the part after the last underscore is parsed.
                    // "a_600x800.jpg" gives 600 and 800, a zoom of 495 / 600 = 0.825, and a height
                    // of 660.
                    String widthAndHeight = data.getCover().substring(data.getCover().lastIndexOf("_") + 1);
                    // Dropping the extension leaves only the "WIDTHxHEIGHT" part to split on x.
                    widthAndHeight = widthAndHeight.substring(0, widthAndHeight.lastIndexOf("."));
                    int imageWidth = Integer.parseInt(widthAndHeight.split("x")[0]);
                    int imageHeight = Integer.parseInt(widthAndHeight.split("x")[1]);
                    float zoom = ((float) defaultImageWidth) / imageWidth;
                    // The cast truncates, so a fractional height is rounded down.
                    layoutParams.height = (int) (imageHeight * zoom);
                } else {
                    // A cover name without that size part falls back to a square box.
                    layoutParams.height = defaultImageWidth;
                }
                // Setting the params back makes the view lay itself out again at the changed size.
                imageView.setLayoutParams(layoutParams);
                // The loader decodes for the same width and height just set on the view, so the
                // bitmap matches its box.
                ImageLoader.getInstance().displayImage(data.getCover(), new ImageViewAware(imageView), options, new ImageSize(defaultImageWidth, layoutParams.height), null, null);
            }
        };
    }

    @Override
    public int getLayoutResource(int position) {
        return R.layout.user_want_list_item;
    }

}

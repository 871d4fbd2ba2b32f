package cc.jalrozo.thething.app.post.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseAdapter;
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class PostImageGridAdapter extends TTBaseAdapter<String> {

	private DisplayImageOptions options;

	private int imageWidth = 0;

	public PostImageGridAdapter(Context context) {
		super(context);
		options = ImageLoaderOptionFactory.getImageWithDefaultOptions();
		imageWidth = (ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(70)) / 4;
	}

	@Override
	public IViewHolder getViewHolder() {

		return new IViewHolder<String>() {
			
			private ImageView imageView;

			@Override
			public void initViews(View view) {
				imageView = (ImageView) view.findViewById(R.id.imageView);
			}

			@Override
			public void fillWithData(int position, String data) {
				ImageLoader.getInstance().displayImage(
						data,
						new ImageViewAware(imageView),
						options,
						new ImageSize(imageWidth, imageWidth),
						null,
						null);
			}
		};
	}

	@Override
	public int getLayoutResource(int position) {
		return R.layout.publish_image_grid_item;
	}
}

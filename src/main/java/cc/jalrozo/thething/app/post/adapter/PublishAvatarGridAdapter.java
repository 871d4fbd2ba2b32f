package cc.jalrozo.thething.app.post.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseAdapter;
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class PublishAvatarGridAdapter extends TTBaseAdapter<UserInfoModel> {

	private DisplayImageOptions options;

	public PublishAvatarGridAdapter(Context context) {
		super(context);
		options = ImageLoaderOptionFactory.getAvatarOptions();
	}

	@Override
	public IViewHolder getViewHolder() {

		return new IViewHolder<UserInfoModel>() {
			private ImageView imageView;

			@Override
			public void initViews(View view) {
				imageView = (ImageView) view.findViewById(R.id.imageView);
			}

			@Override
			public void fillWithData(int position, UserInfoModel data) {
				ImageLoader
						.getInstance()
						.displayImage(
								data.getAvatar(),
								new ImageViewAware(imageView),
								options,
								new ImageSize(ScreenUtil.dip2px(30), ScreenUtil
										.dip2px(30)),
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

package cc.jalrozo.thething.app.post.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseAdapter;
import cc.jalrozo.thething.app.common.utils.BitmapUtil;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.post.activities.PublishPostActivity;
import cc.jalrozo.thething.app.post.model.PhotoAlbumItemModel;

public class PublishImageGridAdapter extends TTBaseAdapter<PhotoAlbumItemModel> {

	private int imageWidth = 0;
	private BitmapFactory.Options options;

	public PublishImageGridAdapter(Context context) {
		super(context);
		imageWidth = (ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(55)) / 4;
		options = new BitmapFactory.Options();
		options.inScaled = false;
	}

	@Override
	public IViewHolder getViewHolder() {

		return new IViewHolder<PhotoAlbumItemModel>() {
			private ImageView imageView;

			@Override
			public void initViews(View view) {
				imageView = (ImageView) view.findViewById(R.id.imageView);
			}

			@Override
			public void fillWithData(int position, PhotoAlbumItemModel data) {
				if (data.getId() == PublishPostActivity.ADD_IMAGE_BUTTON) {
					imageView.setImageResource(R.drawable.ic_add_member);
				} else {
					imageView.setImageBitmap(BitmapUtil.extractThumbnail(data.getAbsolutePath(), imageWidth, imageWidth));
				}
			}
		};
	}

	@Override
	public int getLayoutResource(int position) {
		return R.layout.publish_image_grid_item;
	}
}

/*
 * Lays out friend groups as rows showing the group name with its member count and up to three
 * overlapping circular avatars. The base adapter is given an anonymous holder and a single row
 * layout for every position. The avatar circles are rebuilt from the model's image list on each
 * bind, not cached.
 */
package cc.jalrozo.thething.app.user.addressBook.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseAdapter;
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.common.widget.CircleImageView;
import cc.jalrozo.thething.app.user.addressBook.model.FriendGroupModel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Every position uses the same row layout and a fresh anonymous holder; the avatar options are
 * fetched once per adapter.
 */
public class FriendGroupListAdapter extends TTBaseAdapter<FriendGroupModel> {

    private DisplayImageOptions options;
    public FriendGroupListAdapter(Context context){
        super(context);
        options = ImageLoaderOptionFactory.getAvatarOptions();
    }

    @Override
    public IViewHolder getViewHolder() {
        return new IViewHolder<FriendGroupModel>() {

            private FrameLayout imageContainer;
            private TextView name;
            @Override
            public void initViews(View view) {
                imageContainer = (FrameLayout)view.findViewById(R.id.image_container);
                name = (TextView)view.findViewById(R.id.group_name);
            }

            @Override
            public void fillWithData(int position, FriendGroupModel data) {
                // Shows the name followed by the count in parentheses, e.g. a name of Family with
                // a count of 4 gives Family(4).
                name.setText(data.getName()+"("+data.getMemberCount()+")");
                // Avatar circles are added per bind, so clearing first stops a recycled row from
                // piling up circles from earlier groups.
                imageContainer.removeAllViews();
                if(data.getImageList()!=null&&data.getImageList().size()>0) {
                    // Caps the avatars at three: a list of 5 images gives count 3, a list of 2
                    // gives 2, and a null or empty list adds none.
                    int count = data.getImageList().size() >= 3 ? 3 : data.getImageList().size();
                    // Runs from the highest index down, so image 0 is added last; a FrameLayout
                    // draws later children on top, so the first image sits above the rest.
                    for (int i = count - 1;  i >=0; i--) {
                        CircleImageView imageView = new CircleImageView(mContext);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtil.dip2px(34), ScreenUtil.dip2px(34));
                        params.topMargin = ScreenUtil.dip2px(10);
                        params.bottomMargin = ScreenUtil.dip2px(10);
                        // Shifts each 34dp circle 20dp further right per index, so with three
                        // images the left margins are 60, 40 and 20dp and neighbours overlap by
                        // 14dp.
                        params.leftMargin = ScreenUtil.dip2px((i + 1) * 20);
                        imageView.setLayoutParams(params);

                        imageContainer.addView(imageView);
                        // The view is added to the container before its image is requested; each
                        // image is decoded at the circle's 34dp size.
                        ImageLoader.getInstance().displayImage(data.getImageList().get(i),
                                new ImageViewAware(imageView),
                                options, new ImageSize(ScreenUtil.dip2px(34), ScreenUtil.dip2px(34)),
                                null, null);
                    }
                }
            }
        };
    }

    @Override
    public int getLayoutResource(int position) {
        return R.layout.friend_group_list_item;
    }
}

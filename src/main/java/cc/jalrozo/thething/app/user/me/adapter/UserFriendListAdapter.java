/*
 * Shows a user's friends as cells with an avatar and a nickname. Each avatar is loaded at a fixed
 * square target size worked out from the screen width. The holder is an anonymous IViewHolder,
 * created on each call to getViewHolder. It caches the avatar and nickname views once in initViews
 * and fills them in fillWithData.
 */
package cc.jalrozo.thething.app.user.me.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseAdapter;
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.user.me.model.UserFriendModel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class UserFriendListAdapter extends TTBaseAdapter<UserFriendModel> {

    /**
     * Avatar-specific loader options, used for every friend picture.
     */
    private DisplayImageOptions options = ImageLoaderOptionFactory.getAvatarOptions();
    /**
     * Takes one fifth of the screen width after a 60dp margin. For a 1080 px screen with
     * dip2px(60) returning 180, this is (1080 - 180) / 5 = 180 px.
     */
    private int imageWidth = (int) ((ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(60)) / 5);

    public UserFriendListAdapter(Context context) {
        super(context);
    }

    @Override
    public IViewHolder getViewHolder() {
        return new IViewHolder<UserFriendModel>() {

            private ImageView avatar;
            private TextView nickname;


            @Override
            public void initViews(View view) {
                avatar = (ImageView) view.findViewById(R.id.avatar);
                nickname = (TextView) view.findViewById(R.id.nickname);
            }

            @Override
            public void fillWithData(int position, final UserFriendModel data) {
                // ImageSize gives the loader a square target of imageWidth by imageWidth to decode
                // for. The two nulls mean there is no loading listener and no progress listener.
                ImageLoader.getInstance().displayImage(data.getAvatar(), new ImageViewAware(avatar), options, new ImageSize(imageWidth, imageWidth), null, null);
                nickname.setText(data.getNickname());
            }
        };
    }

    @Override
    public int getLayoutResource(int position) {
        return R.layout.user_friend_list_item;
    }

}

/*
 * Shows candidate users as a grid of avatars and nicknames. Tapping an avatar toggles that user in
 * a selection list owned by the adapter. Each fill redraws the check mark from the list, and the
 * click listener changes the mark and the list together. getSelectedUsers hands that list to the
 * caller.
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
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class QuickAddFriendAdapter extends TTBaseAdapter<UserInfoModel> {

    /**
     * Holds the chosen users in tap order. contains and remove rely on UserInfoModel's equals, and
     * a tap on a user who is already selected removes them, so no user is added twice.
     */
    private List<UserInfoModel> selectedUsers = new ArrayList<UserInfoModel>();
    /**
     * Uses the avatar options rather than the default image options.
     */
    private DisplayImageOptions options = ImageLoaderOptionFactory.getAvatarOptions();
    /**
     * Takes a fifth of the screen width after a 40dp margin. With a 1080 px screen and dip2px(40)
     * returning 120, this is (1080 - 120) / 5 = 192.
     */
    private int imageWidth = (int) ((ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(40)) / 5);

    public QuickAddFriendAdapter(Context context) {
        super(context);
    }

    /**
     * Returns the live list rather than a copy, so later taps keep changing what the caller holds.
     */
    public List<UserInfoModel> getSelectedUsers() {
        return selectedUsers;
    }

    @Override
    public IViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    public int getLayoutResource(int position) {
        return R.layout.quick_add_friend_grid_item;
    }

    private class ViewHolder implements IViewHolder<UserInfoModel> {

        private ImageView checkbox;
        private ImageView avatar;
        private TextView nickname;


        @Override
        public void initViews(View view) {
            avatar = (ImageView) view.findViewById(R.id.imageView);
            checkbox = (ImageView) view.findViewById(R.id.checkbox);
            nickname = (TextView) view.findViewById(R.id.nickname);
        }

        @Override
        public void fillWithData(int position, final UserInfoModel data) {
            // The mark is set in both branches, so it reflects the list whatever this view showed
            // before.
            if (selectedUsers.contains(data)) {
                checkbox.setBackgroundResource(R.drawable.my_tag_selected);
            } else {
                checkbox.setBackgroundDrawable(null);
            }
            nickname.setText(data.getNickname());
            ImageLoader.getInstance().displayImage(data.getAvatar(), avatar, options);
            // The new listener replaces the previous one and captures this fill's user, so a tap
            // always toggles the user now shown.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedUsers.contains(data)) {
                        checkbox.setBackgroundDrawable(null);
                        selectedUsers.remove(data);
                    } else {
                        checkbox.setBackgroundResource(R.drawable.my_tag_selected);
                        selectedUsers.add(data);
                    }
                }
            });

        }
    }

}

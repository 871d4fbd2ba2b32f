/*
 * Binds locally stored ReminderMessage rows into message_list_item views for a list. The base
 * adapter gets a ViewHolder from getViewHolder; initViews looks up the row's views and
 * fillWithData fills them for each item. fillWithData sets the common parts of a row: the avatar,
 * nickname, time, optional cover, and the post's author and text. fillContent then picks the body
 * by push message type.
 */
package cc.jalrozo.thething.app.message.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseAdapter;
import cc.jalrozo.thething.app.common.constants.Constants;
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.common.utils.DateUtil;
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.db.entities.ReminderMessage;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MessageListAdapter extends TTBaseAdapter<ReminderMessage> {

    /**
     * Avatar and cover images use separate display options, and both are built once per adapter.
     */
    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions imageOptions;

    public MessageListAdapter(Context context) {
        super(context);
        avatarOptions = ImageLoaderOptionFactory.getAvatarOptions();
        imageOptions = ImageLoaderOptionFactory.getImageWithDefaultOptions();
    }

    @Override
    public IViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    public int getLayoutResource(int position) {
        return R.layout.message_list_item;
    }

    private class ViewHolder implements IViewHolder<ReminderMessage> {
        private ImageView avatar;
        private TextView nickname;
        private TextView createTime;
        private TextView content;
        private ImageView cover;

        private TextView postContent;
        private TextView postUserNick;
        private ImageView praisedImage;

        @Override
        public void initViews(View view) {
            avatar = (ImageView) view.findViewById(R.id.avatar);
            nickname = (TextView) view.findViewById(R.id.nickname);
            createTime = (TextView) view.findViewById(R.id.createTime);
            content = (TextView) view.findViewById(R.id.content);
            cover = (ImageView) view.findViewById(R.id.cover_image);
            postContent = (TextView) view.findViewById(R.id.post_content);
            postUserNick = (TextView) view.findViewById(R.id.post_user_nickname);

            praisedImage = (ImageView) view.findViewById(R.id.praised_image_view);
        }

        @Override
        public void fillWithData(int position, ReminderMessage data) {
            // Images load through the shared ImageLoader singleton, using this adapter's avatar
            // options.
            ImageLoader.getInstance().displayImage(data.getAvatar(), avatar, avatarOptions);
            nickname.setText(data.getNickname());
            createTime.setText(DateUtil.getInstance().format(data.getCreateTime(), "MM-dd HH:mm"));
            // Both branches set visibility, so the result never depends on the view's earlier
            // state. GONE also removes the cover's space from the layout.
            if(StringUtil.isNullOrEmpty(data.getCover())) {
                cover.setVisibility(View.GONE);
            }
            else {
                cover.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(data.getCover(), cover, imageOptions);
            }
            postUserNick.setText(data.getPostNickname());
            postContent.setText(data.getPostContent());

            fillContent(data);
        }

        private void fillContent(ReminderMessage data) {
            // Each handled type sets both the content text and the visibility of content and
            // praisedImage, so a row shows either the like icon or the text, not both.
            switch(data.getMessageType()) {
                // A like shows only the ic_like icon, and the text is cleared and hidden.
                case Constants.PushMessageType.PRAISE_BY_USER:
                    content.setText("");

                    praisedImage.setBackgroundResource(R.drawable.ic_like);
                    praisedImage.setVisibility(View.VISIBLE);
                    content.setVisibility(View.GONE);

                    break;
                // A reminder shows a fixed text asking the user to look at this post.
                case Constants.PushMessageType.REMINDER_BY_USER:
                    content.setText("提醒您查看此文章");

                    praisedImage.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    break;
                case Constants.PushMessageType.REPLY_BY_USER:
                    praisedImage.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);

                    // Comment type 1 shows the reply text itself and type 2 shows an image
                    // placeholder. Any other value shows a [收藏] placeholder.
                    if( data.getCommentType() == 1) {
                        content.setText( data.getContent());
                    }
                    else if(data.getCommentType() == 2) {
                        content.setText("回复:[图片]");
                    }
                    else {
                        content.setText("回复:[收藏]");
                    }
                    break;
            }
        }
    }


}

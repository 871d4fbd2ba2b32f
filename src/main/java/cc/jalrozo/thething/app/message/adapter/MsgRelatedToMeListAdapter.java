/*
 * Binds MessageModel items into msg_related_to_me_list_item rows. The base adapter gets a
 * ViewHolder from getViewHolder; initViews looks up the row's views and fillWithData fills them
 * for each item. fillWithData sets the avatar, cover, nickname and time, and chooses the body from
 * the reply type. It also attaches click listeners that open the replier's home page or the post's
 * detail screen.
 */
package cc.jalrozo.thething.app.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.common.base.TTBaseAdapter;
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.common.utils.DateUtil;
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.common.widget.CircleImageView;
import cc.jalrozo.thething.app.common.widget.EmotionTextView;
import cc.jalrozo.thething.app.message.model.MessageModel;
import cc.jalrozo.thething.app.post.activities.PostDetailActivity;
import cc.jalrozo.thething.app.post.model.PostModel;
import cc.jalrozo.thething.app.user.me.activities.PersonalHomeActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MsgRelatedToMeListAdapter extends TTBaseAdapter<MessageModel> {

    /**
     * options is used for the post cover image and avatarOptions for the replier's avatar.
     */
    private DisplayImageOptions options;
    private DisplayImageOptions avatarOptions;

    public MsgRelatedToMeListAdapter(Context context) {
        super(context);

        options = ImageLoaderOptionFactory.getImageWithDefaultOptions();
        avatarOptions = ImageLoaderOptionFactory.getAvatarOptions();
    }

    @Override
    public IViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    public int getLayoutResource(int position) {
        return R.layout.msg_related_to_me_list_item;
    }

    private class ViewHolder implements IViewHolder<MessageModel> {

        private ImageView coverImage;
        private TextView nickname;
        private EmotionTextView replyContent;
        private TextView replyTime;
        private RelativeLayout layout;
        private CircleImageView avatar;

        private ImageView praisedImage;

        @Override
        public void initViews(View view) {
            avatar = (CircleImageView) view.findViewById(R.id.avatar);
            coverImage = (ImageView) view.findViewById(R.id.cover_image);
            nickname = (TextView) view.findViewById(R.id.nickname);
            replyContent = (EmotionTextView) view.findViewById(R.id.content);
            replyTime = (TextView) view.findViewById(R.id.reply_time);
            layout = (RelativeLayout) view.findViewById(R.id.layout);

            praisedImage = (ImageView) view.findViewById(R.id.praised_image_view);
        }

        @Override
        public void fillWithData(int position, final MessageModel data) {
            ImageLoader.getInstance().displayImage(data.getReplyUserAvatar(), avatar, avatarOptions);
            // A new listener is made on each bind and captures the final data. A click opens the
            // home page of the user whose item this row was last bound to, with the reply user id
            // in the "data" extra.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, PersonalHomeActivity.class);
                    intent.putExtra("data", data.getReplyUserId());
                    mContext.startActivity(intent);
                }
            });
            // INVISIBLE, unlike GONE, keeps the cover's space, so rows with and without a cover
            // keep the same layout.
            if(StringUtil.isNullOrEmpty(data.getCover())) {
                coverImage.setVisibility(View.INVISIBLE);
            }
            else {
                coverImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(data.getCover(), coverImage, options);
            }
            nickname.setText(data.getReplyNickname());
            replyTime.setText(DateUtil.getInstance().format(data.getCreateTime(), "MM-dd HH:mm"));
            // This stays empty unless a text branch sets it. The setText after the chain applies
            // whatever it holds, so type 4 and any unlisted type end with an empty body.
            String replyText = "";
            // Types 2 and 3 show the message content unchanged.
            if(data.getReplyType() == 2) {
                replyContent.setVisibility(View.VISIBLE);
                praisedImage.setVisibility(View.GONE);
                replyText = data.getMessageContent();
            }else if(data.getReplyType() == 3) {
                replyText = data.getMessageContent();
                replyContent.setVisibility(View.VISIBLE);
                praisedImage.setVisibility(View.GONE);
            }else if(data.getReplyType() == 1) {
                replyContent.setVisibility(View.VISIBLE);
                praisedImage.setVisibility(View.GONE);
                // When a target user is set and is not the logged-in user, the text becomes a
                // formatted reply with a tappable link for that user. With login 7, target 42
                // takes this branch, while target 0 or 7 shows the plain content.
                if (data.getReplyTargetUserId() != 0 && data.getReplyTargetUserId() != TTApplication.getLoginUserId(mContext)) {
                    replyContent.setUids(new long[]{data.getReplyTargetUserId()});
                    replyContent.setClickable(true);
                    // LinkMovementMethod is what lets clickable spans in the text respond to taps.
                    replyContent.setMovementMethod(LinkMovementMethod.getInstance());

                    replyText = mContext.getString(R.string.message_related_to_me, data.getReplyTargetNickname(), data.getMessageContent());
                } else {
                    replyText = data.getMessageContent();
                }
            }else if(data.getReplyType() == 4) {
                replyContent.setText("");
                replyContent.setVisibility(View.GONE);

                praisedImage.setVisibility(View.VISIBLE);
                praisedImage.setBackgroundResource(R.drawable.ic_like);
            }
            replyContent.setText(replyText);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // PostDetailActivity gets a PostModel built from null that carries only the
                    // post id, passed under the "data" extra.
                    PostModel postModel = new PostModel(null);
                    postModel.setPostId(data.getPostId());
                    Intent intent = new Intent(mContext, PostDetailActivity.class);
                    intent.putExtra("data", postModel);

                    mContext.startActivity(intent);
                }
            });
        }
    }

}

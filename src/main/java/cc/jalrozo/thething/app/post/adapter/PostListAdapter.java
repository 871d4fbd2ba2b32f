/*
 * Binds each post in a feed list to one row of the post_item layout. Each row is filled by a
 * PostViewHolder: author header, post text, up to three thumbnails, the liked-by avatar strip,
 * recent comments, and a collapsible action panel for like, favourite and comment. Every holder
 * adds its action panel to the adapter-wide actionLayoutList. Opening one panel hides all the
 * others, and hiddenActionLayout hides them all. Like and favourite taps call the server through
 * the model. On success the model's flags change and notifyDataSetChanged rebinds the rows. Row
 * taps and comment taps go out through OnItemClickListener.
 */
package cc.jalrozo.thething.app.post.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.common.base.TTBaseAdapter;
import cc.jalrozo.thething.app.common.base.TTSimpleResponse;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.DateUtil;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.CircleImageView;
import cc.jalrozo.thething.app.common.widget.EmotionTextView;
import cc.jalrozo.thething.app.common.widget.TTTextView;
import cc.jalrozo.thething.app.post.activities.PreviewActivity;
import cc.jalrozo.thething.app.post.model.CommentModel;
import cc.jalrozo.thething.app.post.model.PostModel;
import cc.jalrozo.thething.app.user.me.activities.PersonalHomeActivity;
import com.android.volley.VolleyError;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The drawables and praisedContainerWidth used by the holders are prepared once in the constructor
 * and shared by every row.
 */
public class PostListAdapter extends TTBaseAdapter<PostModel> {

    /**
     * Options for the circular author avatars and for the liked-by avatars.
     */
    private DisplayImageOptions avatarOptions = ImageLoaderOptionFactory.getAvatarOptions();
    /**
     * Options for the post thumbnails, in both the single-image and the multi-image layout.
     */
    private DisplayImageOptions imageOptions = ImageLoaderOptionFactory.getImageWithDefaultOptions();
    /**
     * Three thumbnails plus 120dp of horizontal margin fill the screen width. If dip2px(120)
     * returns 360 on a 1080-pixel screen, each thumbnail is (1080 - 360) / 3 = 240 pixels.
     */
    private int imageWidth = (ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(100 + 20)) / 3;


    /**
     * Receives the bound position and model when a whole row is tapped, or its comment button
     * (showKeyboard true).
     */
    public interface OnItemClickListener {
        void onItemClick(int position, PostModel model, boolean showKeyboard);
    }

    /**
     * When this is null, row taps and comment-button taps do nothing beyond collapsing the action
     * panel.
     */
    private OnItemClickListener itemClickListener;

    /**
     * Can be set after rows are bound, because each click listener reads this field when the click
     * happens.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Holds one action panel per holder that has run initViews. It only grows. The action button
     * and hiddenActionLayout walk it to close panels in every row, including rows not currently
     * bound.
     */
    private List<LinearLayout> actionLayoutList = new ArrayList<>();

    /**
     * Field initializers, including the one for actionBtnLikeDrawable, run after super(context)
     * and before this body. That is why the like drawable already exists when its bounds are set
     * below.
     */
    public PostListAdapter(Context context) {
        super(context);
        // setCompoundDrawables draws a drawable at its own bounds, so every icon gets a fixed 20dp
        // square (25dp for the tags icon). Without bounds the icons would not show.
        actionBtnLikeDrawable.setBounds(0, 0, ScreenUtil.dip2px(20), ScreenUtil.dip2px(20));
        actionBtnDislikeDrawable = mContext.getResources().getDrawable(R.drawable.action_btn_dislike);
        actionBtnDislikeDrawable.setBounds(0, 0, ScreenUtil.dip2px(20), ScreenUtil.dip2px(20));
        actionBtnAddFavDrawable = mContext.getResources().getDrawable(R.drawable.action_btn_add_fav);
        actionBtnAddFavDrawable.setBounds(0, 0, ScreenUtil.dip2px(20), ScreenUtil.dip2px(20));
        actionBtnDeleteFavDrawable = mContext.getResources().getDrawable(R.drawable.action_btn_del_fav);
        actionBtnDeleteFavDrawable.setBounds(0, 0, ScreenUtil.dip2px(20), ScreenUtil.dip2px(20));
        actionBtnAddCommentDrawable = mContext.getResources().getDrawable(R.drawable.action_btn_add_comment);
        actionBtnAddCommentDrawable.setBounds(0, 0, ScreenUtil.dip2px(20), ScreenUtil.dip2px(20));
        tagsLeftDrawable = mContext.getResources().getDrawable(R.drawable.ic_tags);
        tagsLeftDrawable.setBounds(0, 0, ScreenUtil.dip2px(25),ScreenUtil.dip2px(25));

        // Width available to the liked-by avatar strip: the screen minus 112dp of surrounding
        // margins. fillPraisedAvatar divides it by the 30dp avatar slot to get the number of
        // avatars that fit.
        praisedContainerWidth = ScreenUtil.getScreenWidth()-  ScreenUtil.dip2px(80 + 16 + 16);
    }

    /**
     * One instance per inflated row. initViews runs once to look up the views; fillWithData runs
     * on every bind, so every visibility, listener and child list is reset each time for the
     * recycled row.
     */
    private class PostViewHolder implements IViewHolder<PostModel> {
        private RelativeLayout itemLayout;
        private ImageView avatar;
        private ImageView postType;
        private TextView nickname;
        private TextView postTime;
        private ImageView actionButton;
        private TextView content;
        private LinearLayout imageContainer;
        private LinearLayout praisedContainer;
        private LinearLayout commentContainer;
        private TextView tags;
        private ImageView praisedImageView;
        private TextView commentCount;
        private View line;
        private TextView likeButton;
        private TextView addFavButton;
        private TextView addCommentButton;
        private LinearLayout actionLayout;

        private LinearLayout answerLayout;
        private TextView answerText;

        private LinearLayout praisedAvatarPanel;

        /**
         * Also adds this row's action panel to the shared list, so actions on any other row can
         * hide it.
         */
        @Override
        public void initViews(View convertView) {
            itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
            avatar = (ImageView) convertView.findViewById(R.id.avatar);
            postType = (ImageView) convertView.findViewById(R.id.post_type);
            nickname = (TextView) convertView.findViewById(R.id.nickname);
            postTime = (TextView) convertView.findViewById(R.id.post_time);
            actionButton = (ImageView) convertView.findViewById(R.id.action_button);
            content = (TextView) convertView.findViewById(R.id.content);
            imageContainer = (LinearLayout) convertView.findViewById(R.id.image_container);
            praisedContainer = (LinearLayout) convertView.findViewById(R.id.praised_avatar_container);
            commentContainer = (LinearLayout) convertView.findViewById(R.id.comment_container);
            tags = (TextView) convertView.findViewById(R.id.tags);
            praisedImageView = (ImageView) convertView.findViewById(R.id.praised_image_view);
            commentCount = (TextView) convertView.findViewById(R.id.comment_count);
            line = convertView.findViewById(R.id.line);
            likeButton = (TextView) convertView.findViewById(R.id.action_like_button);
            addFavButton = (TextView) convertView.findViewById(R.id.add_fav_button);
            addCommentButton = (TextView) convertView.findViewById(R.id.add_comment_button);
            actionLayout = (LinearLayout) convertView.findViewById(R.id.action_layout);
            // Without this registration, this panel would stay open when another row's action
            // button is tapped.
            actionLayoutList.add(actionLayout);

            answerLayout = (LinearLayout) convertView.findViewById(R.id.answer_layout);
            answerText = (TextView) convertView.findViewById(R.id.answer_text);

            praisedAvatarPanel = (LinearLayout) convertView.findViewById(R.id.praised_avatar_panel);

        }

        /**
         * Also called again, through notifyDataSetChanged in the like and favourite callbacks, to
         * redraw the rows after the model changes.
         */
        @Override
        public void fillWithData(final int position, final PostModel data) {
            // Listeners are set again on every bind so they capture this bind's position and
            // model, not the one from the row's previous use.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, data, false);
                    }
                }
            });

            tags.setCompoundDrawables(tagsLeftDrawable, null, null, null);

            // Opens the author's home page, passing the post's user id as the "data" extra.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, PersonalHomeActivity.class);
                    intent.putExtra("data", data.getUserId());
                    mContext.startActivity(intent);
                }
            });
            // Requests the image at 42dp square, the avatar's display size, so the loader decodes
            // no more than needed.
            ImageLoader.getInstance().displayImage(data.getAvatar(), new ImageViewAware(avatar), avatarOptions, new ImageSize(ScreenUtil.dip2px(42), ScreenUtil.dip2px(42)), null, null);
            // Shows month-day and hour:minute only, with no year.
            postTime.setText(DateUtil.getInstance().format(data.getCreateTime(), "MM-dd HH:mm"));
            nickname.setText(data.getNickname());
            if (data.getUserType() == 3) { // 官方帐号
                nickname.setTextColor(mContext.getResources().getColor(R.color.color_ff992b));
            } else {
                nickname.setTextColor(mContext.getResources().getColor(R.color.color_4c4c4c));
            }

            // A count of zero hides the label entirely rather than showing zero.
            if (data.getCommentCount() == 0) {
                commentCount.setVisibility(View.GONE);
            } else {
                commentCount.setVisibility(View.VISIBLE);
                commentCount.setText(mContext.getString(R.string.comment_count, data.getCommentCount()));
            }

            fillPostType(data);
            // Posts other than help posts show brand and model in front of the text, through an
            // HTML template. Help posts show the bare text.
            if (data.getPostType() != PostModel.PostType.TYPE_HELP) {
                content.setText(Html.fromHtml(mContext.getResources().getString(R.string.post_content, data.getBrand(), data.getModel(), data.getContent())));
            } else {
                content.setText(data.getContent());
            }

            // Sets the heart icon from the model's praised flag, so a rebind after a like tap
            // updates it.
            if (data.isPraised()) {
                praisedImageView.setBackgroundResource(R.drawable.ic_like);
            } else {
                praisedImageView.setBackgroundResource(R.drawable.ic_dislike);
            }

            // 需处理逗号
            tags.setText(data.getTags().replaceAll(",", " "));

            // Must run on every bind: it sets the like and favourite buttons' visibility and click
            // handlers, and the action button's handler, for this row's model.
            displayActionButton(position, data);

            // The divider line and the answer block, filled by fillAnswer, are both shown only for
            // a help post whose isFixed flag is true.
            if (data.getPostType() == PostModel.PostType.TYPE_HELP && data.isFixed()) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
            }

            // The four fill steps each clear and rebuild their own container, so their order does
            // not matter. fillComment reads the praise list only to choose its top margin.
            fillAnswer(data);

            fillImage(data);

            fillComment(data);

            fillPraisedAvatar(data);
        }


        /**
         * Shows the answer block through an HTML template with the post's brand, model and answer
         * text.
         */
        private void fillAnswer(PostModel data) {
            if (data.getPostType() == PostModel.PostType.TYPE_HELP && data.isFixed()) {
                answerLayout.setVisibility(View.VISIBLE);
                answerText.setText(Html.fromHtml(mContext.getString(R.string.post_answer_template, data.getBrand(), data.getModel(), data.getAnswerContent())));
            } else {
                answerLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Rebuilds the liked-by strip from the post's last-praises avatar URLs. It fits as many
         * 30dp slots as praisedContainerWidth allows and may add a trailing "more" icon.
         */
        private void fillPraisedAvatar(PostModel data) {
            // Clearing first is needed because a recycled row still holds the avatar views of the
            // post it showed before.
            praisedContainer.removeAllViews();
            if (data.getPostPreviewModel().getLastPraises().size() > 0) {
                praisedAvatarPanel.setVisibility(View.VISIBLE);
                praisedImageView.setVisibility(View.VISIBLE);
                praisedContainer.setVisibility(View.VISIBLE);

                // Example: with praisedContainerWidth 744 pixels and dip2px(30) = 90, integer
                // division gives 8 slots.
                final int totalCountInContainer = praisedContainerWidth / ScreenUtil.dip2px(30);// 30 is the view width (26 + margin left 4)， 30为点赞头像view控件的宽度（包括左边距）
                // Starts at the full praise count. It is only reduced when the list reaches or
                // passes the slot count.
                int needFillAvatarCnt = data.getPostPreviewModel().getLastPraises().size();

                // With 8 slots, the strip keeps 8 avatars only if the container's measured width
                // leaves at least 15dp past 8 × 30dp. Otherwise it keeps 7. Before the first
                // layout, the measured width is 0, so 7 is chosen.
                if (data.getPostPreviewModel().getLastPraises().size() >= totalCountInContainer) {
                    // 最后一个点赞位置显示"更多点赞"
                    if (praisedContainer.getMeasuredWidth() - ScreenUtil.dip2px(30) * totalCountInContainer >= ScreenUtil.dip2px(15)) {
                        needFillAvatarCnt = totalCountInContainer;
                    } else {
                        needFillAvatarCnt = totalCountInContainer - 1;
                    }
                }

                // The 26dp avatar plus its 4dp left margin make up the 30dp slot assumed above.
                for (int i = 0; i < needFillAvatarCnt; i++) {
                    String avatarUrl = data.getPostPreviewModel().getLastPraises().get(i);
                    CircleImageView imageView = new CircleImageView(mContext);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dip2px(26), ScreenUtil.dip2px(26));
                    layoutParams.leftMargin = ScreenUtil.dip2px(4);
                    imageView.setLayoutParams(layoutParams);
                    praisedContainer.addView(imageView);
                    ImageLoader.getInstance().displayImage(avatarUrl, new ImageViewAware(imageView), avatarOptions, new ImageSize(ScreenUtil.dip2px(26), ScreenUtil.dip2px(26)), null, null);
                }
                // The "more" icon is appended only when a slot was left for it above.
                if (needFillAvatarCnt < data.getPostPreviewModel().getLastPraises().size()) {
                    CircleImageView imageView = new CircleImageView(mContext);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dip2px(26), ScreenUtil.dip2px(26));
                    layoutParams.leftMargin = ScreenUtil.dip2px(4);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setBackgroundResource(R.drawable.praised_more);
                    praisedContainer.addView(imageView);
                }
            } else {
                // With no praises, the icon, panel and strip are all hidden, and fillComment then
                // uses a 10dp top margin instead.
                praisedAvatarPanel.setVisibility(View.GONE);
                praisedImageView.setVisibility(View.GONE);

                praisedContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Rebuilds the recent-comment lines under the post. The top margin depends on whether the
         * liked-by strip above is shown.
         */
        private void fillComment(final PostModel data) {
            LinearLayout.LayoutParams commentContainerLayoutParams = (LinearLayout.LayoutParams)commentContainer.getLayoutParams();
            // The strip, when present, already gives spacing, so the comments sit flush under it.
            // Otherwise they get a 10dp gap.
            if (data.getPostPreviewModel().getLastPraises().size() > 0) {
                commentContainerLayoutParams.topMargin = 0;
            } else {
                commentContainerLayoutParams.topMargin = ScreenUtil.dip2px(10);
            }
            commentContainer.setLayoutParams(commentContainerLayoutParams);

            // Cleared on every bind for the same reason as the praise strip: recycled rows keep
            // their old children.
            commentContainer.removeAllViews();
            if (data.getPostPreviewModel().getLastComments().size() > 0) {
                commentContainer.setVisibility(View.VISIBLE);

                for (int i = 0; i < data.getPostPreviewModel().getLastComments().size(); i++) {
                    CommentModel commentModel = data.getPostPreviewModel().getLastComments().get(i);
                    EmotionTextView textView = new EmotionTextView(mContext);
                    // The first comment keeps the view's default layout params. Each later one
                    // gets MATCH_PARENT width and a 6dp gap above it.
                    if (i != 0) {
                        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        textViewLayoutParams.topMargin = ScreenUtil.dip2px(6);
                        textView.setLayoutParams(textViewLayoutParams);
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                    }
                    textView.setLineSpacing(ScreenUtil.dip2px(2), 1);
                    textView.setTextColor(mContext.getResources().getColor(R.color.color_4c4c4c));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.default_font_size_small));
                    // A reply-to user id of 0 marks a top-level comment, shown as nickname plus
                    // text. Any other id uses the reply template, which also names the user being
                    // replied to.
                    if (commentModel.getReplyToUserId() == 0) {
                        textView.setText(mContext.getString(R.string.comment_template, commentModel.getReplyNickname(), commentModel.getCommentContent()));
                    } else {
                        textView.setText(mContext.getString(R.string.reply_comment_template, commentModel.getReplyNickname(), commentModel.getReplyToNickname(), commentModel.getCommentContent()));
                    }
                    commentContainer.addView(textView);
                }
            } else {
                commentContainer.setVisibility(View.GONE);
            }
        }


        /**
         * Shows at most the first three images. A null or empty list hides the container.
         */
        private void fillImage(PostModel data) {
            if (data.getImageList() != null && data.getImageList().size() > 0) {
                // add image
                imageContainer.removeAllViews();
                imageContainer.setVisibility(View.VISIBLE);
                // Example: five images give displayCount 3; two images give 2; one image gives 1,
                // which takes the single-image branch in addImageViewToContainer.
                int displayCount = 3;
                if (data.getImageList().size() < 3) {
                    displayCount = data.getImageList().size();
                }
                for (int i = 0; i < displayCount; i++) {
                    String url = data.getImageList().get(i);
                    addImageViewToContainer(url, i, data, displayCount);
                }

            } else {
                imageContainer.removeAllViews();
                imageContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Adds one thumbnail at position index. A single image gets its own sizing; with two or
         * three, each is a fixed imageWidth square with a 4dp gap before all but the first.
         */
        private void addImageViewToContainer(String url, final int index, final PostModel data, final int totalCount) {
            ImageView imageView = new ImageView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                    .LayoutParams.WRAP_CONTENT);
            // The first thumbnail sits flush left, so a three-image row spans exactly 3 ×
            // imageWidth + 8dp.
            if (index == 0) {
                layoutParams.leftMargin = 0;
            } else {
                layoutParams.leftMargin = ScreenUtil.dip2px(4);
            }

            // A lone image keeps its aspect ratio, from at least imageWidth up to 200dp per side.
            // The layoutParams built above are not applied in this branch.
            if (totalCount == 1) {
                imageView.setMaxHeight(ScreenUtil.dip2px(200));
                imageView.setMaxWidth(ScreenUtil.dip2px(200));
                imageView.setMinimumHeight(imageWidth);
                imageView.setMinimumWidth(imageWidth);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setAdjustViewBounds(true);
                imageContainer.addView(imageView, index);
                ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), imageOptions, new ImageSize(ScreenUtil.dip2px(200), ScreenUtil.dip2px(200)), null, null);
            } else {
                // Fixed square cells, center-cropped, so thumbnails line up whatever their aspect
                // ratio.
                layoutParams.height = imageWidth;
                layoutParams.width = imageWidth;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(layoutParams);
                // Only the last shown cell, when the post has more than three images, is wrapped
                // with an overlay. It is a translucent black label in the bottom-right corner
                // showing the total image count.
                if (totalCount == index + 1 && data.getImageList().size() > 3) {
                    RelativeLayout relativeLayout = new RelativeLayout(mContext);
                    relativeLayout.setLayoutParams(layoutParams);
                    TTTextView textView = new TTTextView(mContext);
                    textView.setBackgroundColor(Color.BLACK);
                    textView.setAlpha(0.6f);
                    textView.setPadding(ScreenUtil.dip2px(2), ScreenUtil.dip2px(2), ScreenUtil.dip2px(2), ScreenUtil.dip2px(2));
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setTextColor(mContext.getResources().getColor(R.color.color_white));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.default_font_size_very_smallest));
                    // With seven images, the label shows the count 7 between the two literal
                    // characters.
                    textView.setText("共" + data.getImageList().size() + "张");
                    RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    textView.setLayoutParams(textLayoutParams);
                    relativeLayout.addView(imageView);
                    relativeLayout.addView(textView);
                    imageContainer.addView(relativeLayout, index);
                } else {
                    imageContainer.addView(imageView, index);
                }
                // Decodes at the cell size. The single-image branch requests 200dp instead.
                ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), imageOptions, new ImageSize(imageWidth, imageWidth), null, null);
            }

            // Every thumbnail, including the one under the overlay, opens the previewer with the
            // full image list as "data" and this thumbnail's index as "index".
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, PreviewActivity.class);
                    intent.putExtra("data", (Serializable) data.getImageList());
                    intent.putExtra("index", index);
                    mContext.startActivity(intent);
                }
            });
        }

        /**
         * Wires the action panel of one row: like and favourite for posts other than help posts,
         * comment for every post, and the action button that opens and closes the panel.
         */
        private void displayActionButton(final int position, final PostModel data) {
            // Help posts offer only the comment action. Clearing the listeners keeps a recycled
            // row from acting on the post it showed before.
            if (data.getPostType() == PostModel.PostType.TYPE_HELP) {
                likeButton.setVisibility(View.GONE);
                likeButton.setOnClickListener(null);
                addFavButton.setVisibility(View.GONE);
                addFavButton.setOnClickListener(null);
            } else {
                likeButton.setVisibility(View.VISIBLE);
                addFavButton.setVisibility(View.VISIBLE);

                // Each tap sends one praise request; the server call itself is made by the model.
                // The model and the praise list are changed only when the response status is
                // SC_OK.
                likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Runs the action button's handler, which collapses this open panel before
                        // the request goes out.
                        actionButton.performClick();
                        data.praise(mContext, new TTResponseListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                TTSimpleResponse resp = new TTSimpleResponse(response);
                                if (resp.getStatusCode() == StatusCode.SC_OK) {
                                    // The server call succeeded, so the local flag is flipped. The
                                    // login user's avatar is removed from or added to the praise
                                    // preview to match. The list then rebinds its rows, as this
                                    // row may show another post by now, so the heart icon and
                                    // praise strip update.
                                    if (data.isPraised()) {
                                        data.setPraised(false);
                                        data.getPostPreviewModel().getLastPraises().remove(TTApplication.getLoginUserAvatar(mContext));
                                    } else {
                                        data.setPraised(true);
                                        data.getPostPreviewModel().getLastPraises().add(TTApplication.getLoginUserAvatar(mContext));
                                    }
                                    notifyDataSetChanged();
                                } else {
                                    // A non-OK status shows the server's message and leaves the
                                    // model untouched.
                                    ToastUtil.showMessage(mContext, resp.getStatusMessage());
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.showMessage(mContext, "操作失败");
                            }
                        });
                    }
                });


                // Chooses removal or addition from the model's favourited flag at tap time. The
                // button's label for the next panel opening is set from the same flag in the
                // action button's handler.
                addFavButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionButton.performClick();
                        if (data.isFavorited()) {
                            // 操作取消收藏
                            data.deleteFav(mContext, new TTResponseListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    TTSimpleResponse resp = new TTSimpleResponse(response);
                                    if (resp.getStatusCode() == StatusCode.SC_OK) {
                                        ToastUtil.showMessage(mContext, "已取消收藏");
                                        // The flag changes only on an OK status. A failed request
                                        // leaves it as it was and shows a toast.
                                        data.setFavorited(false);
                                    } else {
                                        ToastUtil.showMessage(mContext, resp.getStatusMessage());
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    ToastUtil.showMessage(mContext, "取消收藏失败");
                                }
                            });
                        } else {
                            data.addFav(mContext, new TTResponseListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    TTSimpleResponse resp = new TTSimpleResponse(response);
                                    if (resp.getStatusCode() == StatusCode.SC_OK) {
                                        ToastUtil.showMessage(mContext, "已收藏");
                                        // Rebinding after the change lets the row redraw from the
                                        // updated model.
                                        data.setFavorited(true);
                                        notifyDataSetChanged();
                                    } else {
                                        ToastUtil.showMessage(mContext, resp.getStatusMessage());
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    ToastUtil.showMessage(mContext, "收藏失败");
                                }
                            });
                        }
                    }
                });
            }

            // Opens the post detail with the keyboard requested through the feed's listener, so
            // the updated post comes back to the feed as from a row tap.
            addCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionButton.performClick();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, data, true);
                    }
                }
            });

            // Toggles this row's action panel. It first hides every other row's panel, then sets
            // the button labels and icons from the current praised and favourited flags, then
            // animates.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Compares by identity with this holder's own panel, so only the other rows
                    // are hidden, without animation.
                    for (LinearLayout layout : actionLayoutList) {
                        if (layout != actionLayout) {
                            layout.setVisibility(View.INVISIBLE);
                        }
                    }

                    // Labels and icons are chosen here at open time, not in fillWithData, so they
                    // reflect flags changed by earlier server responses.
                    addCommentButton.setCompoundDrawables(actionBtnAddCommentDrawable, null, null, null);
                    if (data.isFavorited()) {
                        addFavButton.setText("取消");
                        addFavButton.setCompoundDrawables(actionBtnDeleteFavDrawable, null, null, null);
                    } else {
                        addFavButton.setText("收藏");
                        addFavButton.setCompoundDrawables(actionBtnAddFavDrawable, null, null, null);
                    }
                    if (data.isPraised()) {
                        likeButton.setText("取消");
                        likeButton.setCompoundDrawables(actionBtnLikeDrawable, null, null, null);
                    } else {
                        likeButton.setText("想要");
                        likeButton.setCompoundDrawables(actionBtnDislikeDrawable, null, null, null);
                    }

                    // Scales the panel horizontally over 300ms. Each tap builds a new animator, so
                    // taps in quick succession start overlapping animations on the same view.
                    ValueAnimator animator = new ValueAnimator();
                    animator.setDuration(300);
                    // Pivot for the horizontal scale is the layout's own right edge (its measured
                    // width).
                    actionLayout.setPivotX(actionLayout.getMeasuredWidth());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            actionLayout.setScaleX((Float) valueAnimator.getAnimatedValue());
                        }
                    });
                    // A visible panel shrinks from 1 to 0 and becomes INVISIBLE only when the
                    // animation ends. A hidden panel is made visible first, so the growth from 0
                    // to 1 can be seen.
                    if (actionLayout.getVisibility() == View.VISIBLE) {
                        animator.setFloatValues(1, 0);
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                actionLayout.setVisibility(View.INVISIBLE);
                            }
                        });
                    } else {
                        // INVISIBLE rather than GONE is used throughout, so the panel keeps its
                        // measured width, which the pivot above relies on.
                        actionLayout.setVisibility(View.VISIBLE);
                        animator.setFloatValues(0, 1);
                    }
                    animator.start();
                }
            });
        }

        /**
         * Picks the small badge beside the nickname. User type 3 always gets the official icon.
         * Otherwise the post type decides, and help posts hide the badge.
         */
        private void fillPostType(PostModel model) {
            if (model.getUserType() == 3) { // 官方帐号
                postType.setVisibility(View.VISIBLE);
                postType.setBackgroundResource(R.drawable.offical_icon);
            } else {
                // Stays -1 only when the post type matches none of the three cases below.
                int resourceId = -1;
                switch (model.getPostType()) {
                    case PostModel.PostType.TYPE_HELP:
                        resourceId = R.drawable.ic_post_type_help;
                        postType.setVisibility(View.GONE);
                        break;
                    case PostModel.PostType.TYPE_SHOW:
                        resourceId = R.drawable.ic_post_type_show;
                        postType.setVisibility(View.VISIBLE);
                        break;
                    case PostModel.PostType.TYPE_BULLSHIT:
                        resourceId = R.drawable.ic_post_type_tucao;
                        postType.setVisibility(View.VISIBLE);
                        break;
                }
                postType.setBackgroundResource(resourceId);
            }
        }
    }


    /**
     * Called for each new row view. The returned holder's initViews then registers its action
     * panel in actionLayoutList.
     */
    @Override
    public IViewHolder getViewHolder() {
        return new PostViewHolder();
    }

    /**
     * Every position uses the same layout, so every recycled row can be refilled by any post.
     */
    @Override
    public int getLayoutResource(int position) {
        return R.layout.post_item;
    }


    /**
     * Unlike the other drawables, this one is loaded in its initializer. It runs after the
     * superclass constructor, so mContext is already usable here.
     */
    private Drawable actionBtnLikeDrawable = mContext.getResources().getDrawable(R.drawable.action_btn_like);
    private Drawable actionBtnDislikeDrawable;
    private Drawable actionBtnAddFavDrawable;
    private Drawable actionBtnDeleteFavDrawable;
    private Drawable actionBtnAddCommentDrawable;
    private Drawable tagsLeftDrawable;
    /**
     * Set once in the constructor from the screen width. It is not re-read later, for example
     * after a rotation.
     */
    private int praisedContainerWidth;

    /**
     * Closes every action panel the adapter has created, at once and without animation, including
     * panels in rows not currently bound.
     */
    public void hiddenActionLayout() {
        for (LinearLayout layout : actionLayoutList) {
            layout.setVisibility(View.INVISIBLE);
        }
    }
}

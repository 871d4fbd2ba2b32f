/*
 * Shows one post and its comments, and keeps them in step with the server. The screen starts from
 * the PostModel in the "data" extra, fetches the full post in loadDetail and draws it with
 * fillPost; loadMoreComments then pages further comments, keyed on the last comment shown. Likes,
 * favourites, new comments and deletions each go to the server first, and only on SC_OK do they
 * change post, previewModel and the comment adapter in place, followed by a rerun of fillPost so
 * that counts, avatars and badges agree. fillData depends on the views that initViews looks up. A
 * receiver registered in initViews and removed in onDestroy reacts to changes made on other
 * screens.
 */
package cc.jalrozo.thething.app.post.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.base.TTBaseAdapter;
import cc.jalrozo.thething.app.common.base.TTSimpleResponse;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.DateUtil;
import cc.jalrozo.thething.app.common.utils.DialogUtils;
import cc.jalrozo.thething.app.common.utils.EmojiHelper;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.common.utils.SoftInputUtils;
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.CircleImageView;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.common.widget.PageController;
import cc.jalrozo.thething.app.post.adapter.PostImageGridAdapter;
import cc.jalrozo.thething.app.post.model.CommentModel;
import cc.jalrozo.thething.app.post.model.FavoriteModel;
import cc.jalrozo.thething.app.post.model.PostModel;
import cc.jalrozo.thething.app.post.model.PostPreviewModel;
import cc.jalrozo.thething.app.post.request.CommentListRequest;
import cc.jalrozo.thething.app.post.request.DeleteCommentRequest;
import cc.jalrozo.thething.app.post.response.AddCommentResponse;
import cc.jalrozo.thething.app.post.response.CommentListResponse;
import cc.jalrozo.thething.app.post.response.PostDetailResponse;
import cc.jalrozo.thething.app.user.me.activities.MyFavActivity;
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
 * One post with its comments. The post arrives as "data" and may hold only its id, so everything
 * shown is fetched again. Comments are sent here as text, as a reply, or as a recommendation from
 * my favourites. Every way out hands the post back under "data", so the feed that opened the
 * screen can update or drop its row.
 */
public class PostDetailActivity extends TTBaseActivity implements View.OnClickListener {

    /**
     * Request code for OpenCallCloudFriendActivity; onActivityResult acts only when this code
     * comes back with RESULT_OK.
     */
    private static final int FROM_OPEN_CALL_CLOUD_FRIEND = 1001;

    /** 7 columns by 3 rows of the emotion grid. */
    private static final int EMOTION_PAGE_SIZE = 21;

    private NavigationBar navigationBar;
    private ScrollView scrollView;

    private ImageView avatar;
    private ImageView postType;
    private TextView nickname;
    private TextView postTime;
    private TextView content;
    private GridView imageContainer;
    private PostImageGridAdapter imageAdapter;
    private TextView tags;
    private ImageView actionButton;
    private LinearLayout actionLayout;
    private TextView likeButton;
    private TextView addFavButton;
    private TextView addCommentButton;
    private View line;
    private LinearLayout answerLayout;
    private TextView answerText;
    private LinearLayout praisedAvatarPanel;
    private ImageView praisedImageView;
    private LinearLayout praisedContainer;
    private View openCallCloudFriendButton;
    private LinearLayout tipsLayout;
    private TextView fixedLabel;

    private ListView commentListView;
    private CommentListAdapter commentAdapter;

    private EditText inputText;
    private CharSequence defaultHint;
    private View functionsLayout;
    private View emotionLayout;
    private ViewPager emotionViewPager;
    private PageController pageController;
    /**
     * One GridView per emotion page, built once by setupEmotionPanel; emotionPagerAdapter attaches
     * and detaches these same instances instead of creating new ones.
     */
    private List<GridView> emotionPages = new ArrayList<>();

    private DisplayImageOptions avatarOptions = ImageLoaderOptionFactory.getAvatarOptions();
    private DisplayImageOptions imageOptions = ImageLoaderOptionFactory.getImageWithDefaultOptions();

    /**
     * Replaced as a whole by each successful loadDetail and handed back to the caller in finish.
     */
    private PostModel post;

    /**
     * The detail reply carries no preview, so the one the feed drew is kept and updated here, and
     * goes back with the post.
     */
    private PostPreviewModel previewModel;

    /**
     * The comment being answered; null while writing a top-level comment.
     */
    private CommentModel replyComment;

    /**
     * True while a page request is in flight, so repeated scroll events cannot start a second
     * request.
     */
    private boolean isLoadingComments;
    /**
     * Set when a page comes back empty; only loadDetail clears it again.
     */
    private boolean isNoMoreComments;

    /**
     * In pixels, computed once in initViews and divided by the slot width in fillPraisedAvatar.
     */
    private int praisedContainerWidth;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_post_detail;
    }

    @Override
    protected void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setTitle("详情");
        setupNavigationBarRightItem();

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        avatar = (ImageView) findViewById(R.id.avatar);
        postType = (ImageView) findViewById(R.id.post_type);
        nickname = (TextView) findViewById(R.id.nickname);
        postTime = (TextView) findViewById(R.id.post_time);
        content = (TextView) findViewById(R.id.content);
        imageContainer = (GridView) findViewById(R.id.image_container);
        tags = (TextView) findViewById(R.id.tags);
        actionButton = (ImageView) findViewById(R.id.action_button);
        actionLayout = (LinearLayout) findViewById(R.id.action_layout);
        likeButton = (TextView) findViewById(R.id.action_like_button);
        addFavButton = (TextView) findViewById(R.id.add_fav_button);
        addCommentButton = (TextView) findViewById(R.id.add_comment_button);
        line = findViewById(R.id.line);
        answerLayout = (LinearLayout) findViewById(R.id.answer_layout);
        answerText = (TextView) findViewById(R.id.answer_text);
        praisedAvatarPanel = (LinearLayout) findViewById(R.id.praised_avatar_panel);
        praisedImageView = (ImageView) findViewById(R.id.praised_image_view);
        praisedContainer = (LinearLayout) findViewById(R.id.praised_avatar_container);
        openCallCloudFriendButton = findViewById(R.id.open_call_cloud_friend_btn);
        tipsLayout = (LinearLayout) findViewById(R.id.tips_layout);
        fixedLabel = (TextView) findViewById(R.id.fixed_label);
        commentListView = (ListView) findViewById(R.id.comment_list);

        inputText = (EditText) findViewById(R.id.input_text);
        // Saved so that replyTo(null) and a successful send can restore the hint after a "回复 …"
        // hint.
        defaultHint = inputText.getHint();
        functionsLayout = findViewById(R.id.functions_layout);
        emotionLayout = findViewById(R.id.emotion_layout);
        emotionViewPager = (ViewPager) findViewById(R.id.emotion_view_pager);
        pageController = (PageController) findViewById(R.id.page_controller);

        // Same room for praise avatars as a feed row.
        praisedContainerWidth = ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(80 + 16 + 16);

        imageAdapter = new PostImageGridAdapter(mContext);
        imageContainer.setAdapter(imageAdapter);
        imageContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(mContext, PreviewActivity.class);
                // The full image list goes along with the tapped position, so the preview can open
                // on that image and still page through the others.
                intent.putExtra("data", (Serializable) post.getImageList());
                intent.putExtra("index", position);
                startActivity(intent);
            }
        });

        commentAdapter = new CommentListAdapter(mContext);
        commentListView.setAdapter(commentAdapter);
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                CommentModel comment = (CommentModel) adapterView.getItemAtPosition(position);
                // getReplyUserId is compared with the login id both here and on long press, so it
                // is treated as the comment's author; tapping your own comment does nothing.
                if (comment.getReplyUserId() != TTApplication.getLoginUserId(mContext)) {
                    replyTo(comment);
                }
            }
        });
        commentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                final CommentModel comment = (CommentModel) adapterView.getItemAtPosition(position);
                // Only one's own comment can be deleted.
                if (comment.getReplyUserId() != TTApplication.getLoginUserId(mContext)) {
                    // Returning false leaves the long press unconsumed and shows no menu.
                    return false;
                }
                new AlertDialog.Builder(mContext)
                        .setItems(new String[]{"删除", "取消"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (which == 0) {
                                    deleteComment(comment);
                                }
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
                // true consumes the long press once the menu is shown.
                return true;
            }
        });

        // The next page of comments is asked for once the end of the content scrolls into view.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // getChildAt(0) is the ScrollView's single content child; when the scroll offset
                // plus the visible height reaches its measured height, the bottom is on screen.
                // This fires on every scroll change, so loadMoreComments must guard against
                // repeats itself.
                if (scrollView.getScrollY() + scrollView.getHeight() >= scrollView.getChildAt(0).getMeasuredHeight()) {
                    loadMoreComments();
                }
            }
        });

        avatar.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        addFavButton.setOnClickListener(this);
        addCommentButton.setOnClickListener(this);
        openCallCloudFriendButton.setOnClickListener(this);
        findViewById(R.id.fixed_button).setOnClickListener(this);
        findViewById(R.id.send_btn).setOnClickListener(this);
        findViewById(R.id.emotion_btn).setOnClickListener(this);
        findViewById(R.id.functions_btn).setOnClickListener(this);
        findViewById(R.id.open_fav).setOnClickListener(this);

        // Typing closes the emotion and function panels.
        inputText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returns false so the EditText still gets the touch and can take focus and place
                // the cursor.
                emotionLayout.setVisibility(View.GONE);
                functionsLayout.setVisibility(View.GONE);
                return false;
            }
        });

        // Builds the emotion pages before the receiver is registered, so the screen is complete
        // before any broadcast can arrive.
        setupEmotionPanel();

        IntentFilter filter = new IntentFilter();
        // These action strings must match the senders' strings exactly; onReceive compares them
        // again with equals.
        filter.addAction("cc.jalrozo.thething.action.ACTION_RELOAD_POST_DETAIL");
        filter.addAction("cc.jalrozo.thething.action.ACTION_MY_FAV_SELECTED");
        // Only this app's broadcasts reach it from Android 13 on. Unregistered in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void fillData() {
        // The extra must be a PostModel, or the cast fails; everything later reads post.
        post = (PostModel) getIntent().getSerializableExtra("data");
        // A model built from the id alone has no preview.
        previewModel = post.getPostPreviewModel() != null ? post.getPostPreviewModel() : new PostPreviewModel(null);
        if (getIntent().getBooleanExtra("showKeyboard", false)) {
            inputText.requestFocus();
            // When the caller asks for it, the keyboard opens with the screen and the layout
            // resizes above it.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // The post from the intent is drawn only after this fetch succeeds.
        loadDetail();
    }

    private void setupNavigationBarRightItem() {
        ImageView rightItem = new ImageView(mContext);
        rightItem.setBackgroundResource(R.drawable.more_icon);
        navigationBar.setRightView(rightItem);
        ((LinearLayout) rightItem.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ActionActivity.class);
                intent.putExtra("data", post);
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches the post with its first page of comments and redraws everything.
     */
    private void loadDetail() {
        // The dialog is dismissed on both the success path and the error path below.
        DialogUtils.showProgressDialog(mActivity);
        post.detail(mContext, new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                DialogUtils.dismissProgressDialog();
                PostDetailResponse resp = new PostDetailResponse(response);
                if (resp.getStatusCode() == StatusCode.SC_OK) {
                    post = resp.getData();
                    // The detail reply replaces post, so the kept preview has to be set on the new
                    // object, or finish would return a post without one.
                    post.setPostPreviewModel(previewModel);
                    fillPost();
                    // Clearing and then adding replaces the first page and drops any pages loaded
                    // earlier, so a reload never duplicates rows.
                    commentAdapter.getData().clear();
                    if (post.getCommentList() != null) {
                        commentAdapter.getData().addAll(post.getCommentList());
                    }
                    commentAdapter.notifyDataSetChanged();
                    // After a reload, paging is allowed again even if an earlier page had come
                    // back empty.
                    isNoMoreComments = false;
                } else {
                    // On failure the previous post and comments stay on screen.
                    ToastUtil.showMessage(mContext, resp.getStatusMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
                ToastUtil.showMessage(mContext, "获取详情失败");
            }
        });
    }

    /**
     * Asks for the comments after the last one shown. An empty page ends the paging until the
     * detail is loaded again.
     */
    private void loadMoreComments() {
        // Three cases stop the request: a page is already loading, the end was reached, or the
        // list is empty and so has no last comment to key on.
        if (isLoadingComments || isNoMoreComments || commentAdapter.getCount() == 0) {
            return;
        }
        isLoadingComments = true;
        // Because sendComment inserts new comments at index 0, the last row is still the oldest
        // one shown and works as the paging cursor.
        CommentModel lastComment = commentAdapter.getData().get(commentAdapter.getCount() - 1);
        new CommentListRequest(mContext, lastComment, new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Cleared on both outcomes so that a later scroll can try again after an error.
                isLoadingComments = false;
                CommentListResponse resp = new CommentListResponse(response);
                if (resp.getStatusCode() == StatusCode.SC_OK) {
                    // An empty page marks the end; a non-empty page is appended after the rows
                    // already shown.
                    if (resp.getData().size() == 0) {
                        isNoMoreComments = true;
                    } else {
                        commentAdapter.getData().addAll(resp.getData());
                        commentAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.showMessage(mContext, resp.getStatusMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                isLoadingComments = false;
                ToastUtil.showMessage(mContext, "获取评论失败");
            }
        }).request();
    }

    /**
     * Binds the post part of the screen, as a feed row does, plus the owner's answer and cloud
     * friend entries.
     */
    private void fillPost() {
        // Decoded for a 42 dp square, the avatar's display size.
        ImageLoader.getInstance().displayImage(post.getAvatar(), new ImageViewAware(avatar), avatarOptions, new ImageSize(ScreenUtil.dip2px(42), ScreenUtil.dip2px(42)), null, null);
        nickname.setText(post.getNickname());
        if (post.getUserType() == 3) { // 官方帐号
            nickname.setTextColor(getResources().getColor(R.color.color_ff992b));
        } else {
            nickname.setTextColor(getResources().getColor(R.color.color_4c4c4c));
        }
        postTime.setText(DateUtil.getInstance().format(post.getCreateTime(), "MM-dd HH:mm"));
        fillPostType();

        if (post.getPostType() != PostModel.PostType.TYPE_HELP) {
            // Posts other than help posts are rendered from the post_content template with brand,
            // model and content as HTML; help posts show their content as plain text.
            content.setText(Html.fromHtml(getString(R.string.post_content, post.getBrand(), post.getModel(), post.getContent())));
        } else {
            content.setText(post.getContent());
        }

        // Cleared first so that refilling after a like or a comment does not repeat the images.
        imageAdapter.getData().clear();
        if (post.getImageList() != null && post.getImageList().size() > 0) {
            imageAdapter.getData().addAll(post.getImageList());
            imageContainer.setVisibility(View.VISIBLE);
        } else {
            imageContainer.setVisibility(View.GONE);
        }
        imageAdapter.notifyDataSetChanged();

        // The comma-separated tags are shown space-separated, for example "a,b,c" becomes "a b c".
        tags.setText(post.getTags().replaceAll(",", " "));

        // Like and favourite are not offered on a help post.
        if (post.getPostType() == PostModel.PostType.TYPE_HELP) {
            likeButton.setVisibility(View.GONE);
            addFavButton.setVisibility(View.GONE);
        } else {
            likeButton.setVisibility(View.VISIBLE);
            addFavButton.setVisibility(View.VISIBLE);
        }

        // The answer block appears only on a help post that is marked fixed.
        if (post.getPostType() == PostModel.PostType.TYPE_HELP && post.isFixed()) {
            line.setVisibility(View.VISIBLE);
            answerLayout.setVisibility(View.VISIBLE);
            answerText.setText(Html.fromHtml(getString(R.string.post_answer_template, post.getBrand(), post.getModel(), post.getAnswerContent())));
        } else {
            line.setVisibility(View.GONE);
            answerLayout.setVisibility(View.GONE);
        }

        // The heart reflects post.isPraised, which praise() flips after the server agrees.
        if (post.isPraised()) {
            praisedImageView.setBackgroundResource(R.drawable.ic_like);
        } else {
            praisedImageView.setBackgroundResource(R.drawable.ic_dislike);
        }
        fillPraisedAvatar();

        // The owner of an unanswered help post can publish its answer and call cloud friends.
        boolean isOwnHelpPost = post.getUserId() == TTApplication.getLoginUserId(mContext) && post.getPostType() == PostModel.PostType.TYPE_HELP;
        if (isOwnHelpPost && !post.isFixed()) {
            tipsLayout.setVisibility(View.VISIBLE);
            // Shows the current comment count, which sendComment and deleteComment change locally
            // before calling fillPost.
            fixedLabel.setText(getString(R.string.fixed_comment_count, post.getCommentCount()));
        } else {
            tipsLayout.setVisibility(View.GONE);
        }
        if (isOwnHelpPost && !post.isCloudOpened()) {
            openCallCloudFriendButton.setVisibility(View.VISIBLE);
        } else {
            openCallCloudFriendButton.setVisibility(View.GONE);
        }
    }

    private void fillPostType() {
        // The official badge takes precedence over the post-type icon.
        if (post.getUserType() == 3) { // 官方帐号
            postType.setVisibility(View.VISIBLE);
            postType.setBackgroundResource(R.drawable.offical_icon);
        } else {
            switch (post.getPostType()) {
                case PostModel.PostType.TYPE_HELP:
                    postType.setVisibility(View.GONE);
                    break;
                case PostModel.PostType.TYPE_SHOW:
                    postType.setVisibility(View.VISIBLE);
                    postType.setBackgroundResource(R.drawable.ic_post_type_show);
                    break;
                case PostModel.PostType.TYPE_BULLSHIT:
                    postType.setVisibility(View.VISIBLE);
                    postType.setBackgroundResource(R.drawable.ic_post_type_tucao);
                    break;
            }
        }
    }

    /**
     * Avatars of everyone who liked the post, in 30dp slots; when they do not all fit, the last
     * slot shows "more".
     */
    private void fillPraisedAvatar() {
        // The whole row is rebuilt on every call, because fillPost runs again after each like or
        // comment.
        praisedContainer.removeAllViews();
        List<String> praisedUsers = post.getPraisedUserList();
        if (praisedUsers.size() > 0) {
            praisedAvatarPanel.setVisibility(View.VISIBLE);
            // Say praisedContainerWidth is 744 and dip2px(30) returns 90: 744 / 90 gives 8 slots,
            // so 10 likers show 7 avatars plus the "more" slot, while 8 likers show all 8.
            int totalCountInContainer = praisedContainerWidth / ScreenUtil.dip2px(30);
            int needFillAvatarCnt = praisedUsers.size();
            if (praisedUsers.size() > totalCountInContainer) {
                // One slot is kept free for the "more" image.
                needFillAvatarCnt = totalCountInContainer - 1;
            }
            for (int i = 0; i < needFillAvatarCnt; i++) {
                CircleImageView imageView = new CircleImageView(mContext);
                // A 26 dp circle plus a 4 dp left margin fills the 30 dp slot used in the division
                // above.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dip2px(26), ScreenUtil.dip2px(26));
                layoutParams.leftMargin = ScreenUtil.dip2px(4);
                imageView.setLayoutParams(layoutParams);
                praisedContainer.addView(imageView);
                // Avatars are drawn in list order, so praise() appending the user's avatar puts it
                // last, or hides it behind "more".
                ImageLoader.getInstance().displayImage(praisedUsers.get(i), new ImageViewAware(imageView), avatarOptions, new ImageSize(ScreenUtil.dip2px(26), ScreenUtil.dip2px(26)), null, null);
            }
            if (praisedUsers.size() > totalCountInContainer) {
                CircleImageView imageView = new CircleImageView(mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dip2px(26), ScreenUtil.dip2px(26));
                layoutParams.leftMargin = ScreenUtil.dip2px(4);
                imageView.setLayoutParams(layoutParams);
                imageView.setBackgroundResource(R.drawable.praised_more);
                praisedContainer.addView(imageView);
            }
        } else {
            praisedAvatarPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.avatar: {
                Intent intent = new Intent(mContext, PersonalHomeActivity.class);
                // The author's user id goes in "data".
                intent.putExtra("data", post.getUserId());
                startActivity(intent);
                break;
            }
            case R.id.action_button:
                toggleActionLayout();
                break;
            case R.id.action_like_button:
                // Each action closes the menu first, then runs.
                actionLayout.setVisibility(View.INVISIBLE);
                praise();
                break;
            case R.id.add_fav_button:
                actionLayout.setVisibility(View.INVISIBLE);
                toggleFavorite();
                break;
            case R.id.add_comment_button:
                actionLayout.setVisibility(View.INVISIBLE);
                replyTo(null);
                break;
            case R.id.fixed_button: {
                Intent intent = new Intent(mContext, FixedPostActivity.class);
                intent.putExtra("data", post);
                startActivity(intent);
                break;
            }
            case R.id.open_call_cloud_friend_btn: {
                Intent intent = new Intent(mContext, OpenCallCloudFriendActivity.class);
                intent.putExtra("data", post);
                // Started for a result, so a successful opening can be marked on the post in
                // onActivityResult.
                startActivityForResult(intent, FROM_OPEN_CALL_CLOUD_FRIEND);
                overridePendingTransition(R.anim.translate_in, R.anim.translate_normal);
                break;
            }
            case R.id.send_btn: {
                String text = inputText.getText().toString();
                // Text that is only whitespace is rejected, but accepted text is sent untrimmed.
                if (StringUtil.isNullOrEmpty(text.trim())) {
                    ToastUtil.showMessage(mContext, "请输入评论内容");
                } else {
                    // A text comment carries no favourite; whether it is a reply depends on
                    // replyComment.
                    sendComment(CommentModel.CommentType.TYPE_TEXT, text, null);
                }
                break;
            }
            case R.id.emotion_btn:
                functionsLayout.setVisibility(View.GONE);
                togglePanel(emotionLayout);
                break;
            case R.id.functions_btn:
                emotionLayout.setVisibility(View.GONE);
                togglePanel(functionsLayout);
                break;
            case R.id.open_fav: {
                // The pick comes back as ACTION_MY_FAV_SELECTED.
                functionsLayout.setVisibility(View.GONE);
                Intent intent = new Intent(mContext, MyFavActivity.class);
                intent.putExtra("mode", MyFavActivity.Mode.selectedMode);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * An open panel gives way to the keyboard; a closed one replaces it.
     */
    private void togglePanel(View panel) {
        // Exactly one of the panel and the keyboard is shown after each tap.
        if (panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(View.GONE);
            SoftInputUtils.showSoftInput(mContext, inputText);
        } else {
            SoftInputUtils.hideSoftInput(mContext, inputText);
            panel.setVisibility(View.VISIBLE);
        }
    }

    private void toggleActionLayout() {
        if (actionLayout.getVisibility() == View.VISIBLE) {
            actionLayout.setVisibility(View.INVISIBLE);
            return;
        }
        // The labels and icons follow the current praise and favourite state, so they are rebuilt
        // every time the menu opens.
        addCommentButton.setCompoundDrawables(actionDrawable(R.drawable.action_btn_add_comment), null, null, null);
        if (post.isFavorited()) {
            addFavButton.setText("取消");
            addFavButton.setCompoundDrawables(actionDrawable(R.drawable.action_btn_del_fav), null, null, null);
        } else {
            addFavButton.setText("收藏");
            addFavButton.setCompoundDrawables(actionDrawable(R.drawable.action_btn_add_fav), null, null, null);
        }
        if (post.isPraised()) {
            likeButton.setText("取消");
            likeButton.setCompoundDrawables(actionDrawable(R.drawable.action_btn_like), null, null, null);
        } else {
            likeButton.setText("想要");
            likeButton.setCompoundDrawables(actionDrawable(R.drawable.action_btn_dislike), null, null, null);
        }
        actionLayout.setVisibility(View.VISIBLE);
    }

    private Drawable actionDrawable(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        // setCompoundDrawables uses the drawable's own bounds, so each icon must be sized here to
        // 20 dp or it would not show.
        drawable.setBounds(0, 0, ScreenUtil.dip2px(20), ScreenUtil.dip2px(20));
        return drawable;
    }

    /**
     * Flips the like; my avatar joins or leaves both the likers shown here and the feed preview.
     */
    private void praise() {
        // The local state changes only after SC_OK, and the new state is the opposite of the
        // current flag; a failure leaves everything as it was.
        post.praise(mContext, new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                TTSimpleResponse resp = new TTSimpleResponse(response);
                if (resp.getStatusCode() == StatusCode.SC_OK) {
                    String myAvatar = TTApplication.getLoginUserAvatar(mContext);
                    if (post.isPraised()) {
                        post.setPraised(false);
                        // remove(Object) drops the first entry equal to the user's avatar string
                        // from each list.
                        post.getPraisedUserList().remove(myAvatar);
                        previewModel.getLastPraises().remove(myAvatar);
                    } else {
                        post.setPraised(true);
                        post.getPraisedUserList().add(myAvatar);
                        previewModel.getLastPraises().add(myAvatar);
                    }
                    fillPost();
                } else {
                    ToastUtil.showMessage(mContext, resp.getStatusMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showMessage(mContext, "操作失败");
            }
        });
    }

    private void toggleFavorite() {
        // Only the flag changes here; nothing is redrawn, because toggleActionLayout reads the
        // flag the next time the menu opens.
        if (post.isFavorited()) {
            post.deleteFav(mContext, new TTResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    TTSimpleResponse resp = new TTSimpleResponse(response);
                    if (resp.getStatusCode() == StatusCode.SC_OK) {
                        ToastUtil.showMessage(mContext, "已取消收藏");
                        post.setFavorited(false);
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
            post.addFav(mContext, new TTResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    TTSimpleResponse resp = new TTSimpleResponse(response);
                    if (resp.getStatusCode() == StatusCode.SC_OK) {
                        ToastUtil.showMessage(mContext, "已收藏");
                        post.setFavorited(true);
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

    /**
     * Points the input at a comment to answer, or back at the post with null, and opens the
     * keyboard.
     */
    private void replyTo(CommentModel comment) {
        // Stays set until a send succeeds or another target is picked, so an emotion or favourite
        // sent in the meantime is also a reply.
        replyComment = comment;
        if (comment == null) {
            inputText.setHint(defaultHint);
        } else {
            inputText.setHint("回复 " + comment.getReplyNickname());
        }
        emotionLayout.setVisibility(View.GONE);
        functionsLayout.setVisibility(View.GONE);
        // Closes both panels first, so the keyboard is the only thing open under the input.
        SoftInputUtils.showSoftInput(mContext, inputText);
    }

    /**
     * Sends a comment on the post, as a reply when a comment was picked. A top-level comment
     * carries -1 as the replied comment, so AddCommentRequest leaves the reply fields out.
     */
    private void sendComment(int commentType, String text, FavoriteModel favoriteModel) {
        CommentModel comment = new CommentModel();
        comment.setPostId(post.getPostId());
        comment.setCommentType(commentType);
        comment.setCommentContent(text);
        comment.setFavoriteModel(favoriteModel);
        if (replyComment != null) {
            comment.setReplyToCommentId(replyComment.getCommentId());
            // The reply target's author is stored as the user being answered; the list rows check
            // this field against 0.
            comment.setReplyToUserId(replyComment.getReplyUserId());
        } else {
            comment.setReplyToCommentId(-1);
        }
        // The dialog blocks the screen until the reply arrives and is dismissed on both paths.
        DialogUtils.showProgressDialog(mActivity);
        comment.addComment(mContext, new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                DialogUtils.dismissProgressDialog();
                AddCommentResponse resp = new AddCommentResponse(response);
                if (resp.getStatusCode() == StatusCode.SC_OK) {
                    CommentModel newComment = resp.getData();
                    // Newest first, so the paging cursor stays on the oldest comment shown.
                    commentAdapter.getData().add(0, newComment);
                    commentAdapter.notifyDataSetChanged();
                    // Also goes at the head of the preview's list, so the feed row shows it as
                    // newest when the post is returned.
                    previewModel.getLastComments().add(0, newComment);
                    // The count is changed locally, since no detail is fetched again; fillPost
                    // then redraws the fixed label with the new value.
                    post.setCommentCount(post.getCommentCount() + 1);
                    fillPost();

                    // The input, reply target and panels are reset only after success, so text
                    // that failed to send stays for a retry.
                    inputText.setText("");
                    replyComment = null;
                    inputText.setHint(defaultHint);
                    emotionLayout.setVisibility(View.GONE);
                    functionsLayout.setVisibility(View.GONE);
                    SoftInputUtils.hideSoftInput(mContext, inputText);
                } else {
                    ToastUtil.showMessage(mContext, resp.getStatusMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
                ToastUtil.showMessage(mContext, "评论失败");
            }
        });
    }

    private void deleteComment(final CommentModel comment) {
        DialogUtils.showProgressDialog(mActivity);
        new DeleteCommentRequest(mContext, comment.getCommentId(), new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                DialogUtils.dismissProgressDialog();
                TTSimpleResponse resp = new TTSimpleResponse(response);
                if (resp.getStatusCode() == StatusCode.SC_OK) {
                    // Removes the instance taken from the long-pressed row; the preview list loses
                    // only an element equal to it.
                    commentAdapter.getData().remove(comment);
                    commentAdapter.notifyDataSetChanged();
                    previewModel.getLastComments().remove(comment);
                    // Reduced locally, in the same way sendComment increases it.
                    post.setCommentCount(post.getCommentCount() - 1);
                    fillPost();
                } else {
                    ToastUtil.showMessage(mContext, resp.getStatusMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
                ToastUtil.showMessage(mContext, "删除评论失败");
            }
        }).request();
    }

    /**
     * Pages of emotions from EmojiHelper; a tap puts the emotion at the cursor.
     */
    private void setupEmotionPanel() {
        List<String> emotions = EmojiHelper.allEmotions();
        // Rounds the page count up: 50 emotions give (50 + 20) / 21 = 3 pages, holding 21, 21 and
        // 8.
        int pageCount = (emotions.size() + EMOTION_PAGE_SIZE - 1) / EMOTION_PAGE_SIZE;
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = (GridView) LayoutInflater.from(mContext).inflate(R.layout.emotion_gridview, emotionViewPager, false);
            EmotionGridAdapter adapter = new EmotionGridAdapter(mContext);
            // min() caps the last page at the list's end, so the final page may be short.
            adapter.getData().addAll(emotions.subList(i * EMOTION_PAGE_SIZE, Math.min((i + 1) * EMOTION_PAGE_SIZE, emotions.size())));
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    String emotion = (String) adapterView.getItemAtPosition(position);
                    // getSelectionStart is -1 when the field has no selection; it is clamped to 0
                    // so the emotion then goes at the start.
                    int start = Math.max(inputText.getSelectionStart(), 0);
                    // Each emotion is an HTML entity string, so it is converted to its character
                    // before insertion.
                    inputText.getText().insert(start, Html.fromHtml(emotion));
                }
            });
            emotionPages.add(gridView);
        }
        emotionViewPager.setAdapter(emotionPagerAdapter);
        // The dots count matches the number of pages and starts on page 0, the page the pager
        // shows first.
        pageController.setNumberOfPage(pageCount);
        pageController.setCurrent(0);
        emotionViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dots on the page the pager settles on.
                pageController.setCurrent(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private PagerAdapter emotionPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return emotionPages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Attaches the prebuilt page and returns that view as its key, so isViewFromObject can
            // compare by identity.
            container.addView(emotionPages.get(position));
            return emotionPages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in emotionPages for the next instantiateItem.
            container.removeView((View) object);
        }
    };

    /**
     * ACTION_RELOAD_POST_DETAIL: the post changed elsewhere (answer published, or deleted from the
     * action menu); a deleted post closes the screen, otherwise it is fetched again. ACTION_MY_FAV_SELECTED: the favourite picked in MyFavActivity is recommended as a
     * comment.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cc.jalrozo.thething.action.ACTION_RELOAD_POST_DETAIL".equals(intent.getAction())) {
                PostModel changed = (PostModel) intent.getSerializableExtra("data");
                // Broadcasts about other posts, or without a post, are ignored.
                if (changed != null && changed.getPostId() == post.getPostId()) {
                    if (changed.isDelete()) {
                        // The flag is set before finish so that the post returned to the feed is
                        // marked deleted.
                        post.setDelete(true);
                        finish();
                    } else {
                        loadDetail();
                    }
                }
            } else if ("cc.jalrozo.thething.action.ACTION_MY_FAV_SELECTED".equals(intent.getAction())) {
                FavoriteModel favoriteModel = (FavoriteModel) intent.getSerializableExtra("data");
                // The favourite is sent as a TYPE_ADD_FAV comment with null text, as a reply if a
                // comment was picked before.
                sendComment(CommentModel.CommentType.TYPE_ADD_FAV, null, favoriteModel);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FROM_OPEN_CALL_CLOUD_FRIEND && resultCode == RESULT_OK) {
            // Set locally without a fetch; fillPost then hides the call-cloud-friend button.
            post.setCloudOpened(true);
            fillPost();
        }
    }

    /**
     * Back key, the navigation bar and the edge swipe all end here, so the feed always gets the
     * post as it is now.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("data", post);
        // RESULT_OK is always set, even when nothing changed, so the caller always receives the
        // current post.
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in initViews; without this the screen would keep
        // receiving broadcasts after it is gone.
        unregisterReceiver(receiver);
    }

    /**
     * Rows of post_detail_comment_list_item: the author (with the post owner's or the cloud
     * badge), whom it answers, the text or the recommended favourite, and the time.
     */
    private class CommentListAdapter extends TTBaseAdapter<CommentModel> {

        public CommentListAdapter(Context context) {
            super(context);
        }

        @Override
        public IViewHolder getViewHolder() {
            return new CommentViewHolder();
        }

        @Override
        public int getLayoutResource(int position) {
            return R.layout.post_detail_comment_list_item;
        }

        private class CommentViewHolder implements IViewHolder<CommentModel> {
            private ImageView avatar;
            private ImageView avatarIndicator;
            private TextView nickname;
            private TextView commentContent;
            private LinearLayout favLayout;
            private ImageView favImage;
            private TextView favBrand;
            private TextView favContent;
            private TextView commentTime;
            private View fixedLabel;

            @Override
            public void initViews(View view) {
                avatar = (ImageView) view.findViewById(R.id.avatar);
                avatarIndicator = (ImageView) view.findViewById(R.id.avatar_indicator);
                nickname = (TextView) view.findViewById(R.id.nickname);
                commentContent = (TextView) view.findViewById(R.id.comment_content);
                favLayout = (LinearLayout) view.findViewById(R.id.fav_layout);
                favImage = (ImageView) view.findViewById(R.id.fav_image);
                favBrand = (TextView) view.findViewById(R.id.fav_brand);
                favContent = (TextView) view.findViewById(R.id.fav_content);
                commentTime = (TextView) view.findViewById(R.id.comment_time);
                fixedLabel = view.findViewById(R.id.fixed_label);
            }

            @Override
            public void fillWithData(int position, final CommentModel data) {
                // Decoded for a 36 dp square.
                ImageLoader.getInstance().displayImage(data.getAvatar(), new ImageViewAware(avatar), avatarOptions, new ImageSize(ScreenUtil.dip2px(36), ScreenUtil.dip2px(36)), null, null);
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, PersonalHomeActivity.class);
                        // Opens the comment author's home page with that author's user id.
                        intent.putExtra("data", data.getReplyUserId());
                        mContext.startActivity(intent);
                    }
                });

                // A comment by the post's owner gets the owner badge, whose image depends on the
                // post type, and this check comes before the cloud badge.
                if (data.getReplyUserId() == post.getUserId()) {
                    avatarIndicator.setVisibility(View.VISIBLE);
                    avatarIndicator.setImageResource(post.getPostType() == PostModel.PostType.TYPE_HELP ? R.drawable.post_owner_help_indicator : R.drawable.post_owner_show_indicator);
                } else if (data.isReplyByCloud()) {
                    avatarIndicator.setVisibility(View.VISIBLE);
                    avatarIndicator.setImageResource(R.drawable.post_cloud_indicator);
                } else {
                    avatarIndicator.setVisibility(View.GONE);
                }

                // A replyToUserId of 0 marks a top-level comment, as in the feed's preview.
                if (data.getReplyToUserId() == 0) {
                    nickname.setText(mContext.getString(R.string.comment_header_template, data.getReplyNickname()));
                } else {
                    nickname.setText(mContext.getString(R.string.reply_comment_header_template, data.getReplyNickname(), data.getReplyToNickname()));
                }

                if (data.getCommentType() == CommentModel.CommentType.TYPE_ADD_FAV) {
                    final FavoriteModel favoriteModel = data.getFavoriteModel();
                    commentContent.setVisibility(View.GONE);
                    favLayout.setVisibility(View.VISIBLE);
                    // Uses the shorter displayImage form, with no target size given.
                    ImageLoader.getInstance().displayImage(favoriteModel.getCover(), favImage, imageOptions);
                    // Brand and model are joined with a single space.
                    favBrand.setText(favoriteModel.getBrand() + " " + favoriteModel.getModel());
                    favContent.setText(favoriteModel.getContent());
                    favLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, FavDetailActivity.class);
                            intent.putExtra("data", favoriteModel);
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    favLayout.setVisibility(View.GONE);
                    // Everything a favourite row sets is undone here, visibility and click
                    // listener alike, because a row view may be reused for a text comment.
                    favLayout.setOnClickListener(null);
                    commentContent.setVisibility(View.VISIBLE);
                    commentContent.setText(data.getCommentContent());
                }

                commentTime.setText(DateUtil.getInstance().format(data.getCommentTime(), "MM-dd HH:mm"));
                // The fixed label follows each comment's own flag.
                fixedLabel.setVisibility(data.isFixed() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Cells of one emotion page (emotion_item); each shows its emotion from the HTML entity.
     */
    private class EmotionGridAdapter extends TTBaseAdapter<String> {

        public EmotionGridAdapter(Context context) {
            super(context);
        }

        @Override
        public IViewHolder getViewHolder() {
            return new IViewHolder<String>() {
                private TextView emotionView;

                @Override
                public void initViews(View view) {
                    emotionView = (TextView) view.findViewById(R.id.emotionImageView);
                }

                @Override
                public void fillWithData(int position, String data) {
                    // Each cell gets an HTML entity string and shows the character it stands for.
                    emotionView.setText(Html.fromHtml(data));
                }
            };
        }

        @Override
        public int getLayoutResource(int position) {
            return R.layout.emotion_item;
        }
    }
}

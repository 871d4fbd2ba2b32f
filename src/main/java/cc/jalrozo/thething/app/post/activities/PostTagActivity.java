/*
 * Lets the user pick up to three tags for a post and then publishes it. On start it loads every
 * tag from the server, caches the raw JSON in shared preferences, and lays the tags out in rows
 * that wrap. Tapping a tag moves it into the selected rows. Typing a name and pressing Done adds a
 * custom tag with id -1. Tapping a selected tag removes it and returns it, if it came from the
 * server, to its original position. Publishing first requests an image-upload token and joins the
 * tag ids into the post model. A background thread then uploads every image path, waits for all of
 * them, swaps the paths for the uploaded keys and submits the post.
 */
package cc.jalrozo.thething.app.post.activities;

import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.common.TTActivityStack;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.base.TTSimpleResponse;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.factory.UploadFactory;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.DialogUtils;
import cc.jalrozo.thething.app.common.utils.ImageFileNameGenerator;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.common.utils.SharedUtil;
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.common.widget.TTTextView;
import cc.jalrozo.thething.app.post.model.NewPostModel;
import cc.jalrozo.thething.app.post.model.PostModel;
import cc.jalrozo.thething.app.post.model.TagModel;
import cc.jalrozo.thething.app.post.request.ImageTokenRequest;
import cc.jalrozo.thething.app.post.request.PostTagRequest;
import cc.jalrozo.thething.app.post.request.SubmitPostRequest;
import cc.jalrozo.thething.app.post.response.ImageTokenResponse;
import cc.jalrozo.thething.app.post.response.PostTagResponse;
import cc.jalrozo.thething.app.startup.activities.MainActivity;
import com.android.volley.VolleyError;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class PostTagActivity extends TTBaseActivity {

    private NewPostModel newPostModel;

    private NavigationBar navigationBar;
    private EditText inputText;
    private LinearLayout selectedTagContainer;
    private LinearLayout tagContainer;

    /**
     * Starts empty, is replaced by the server list, and loses each tag while that tag is selected;
     * it is the source for the unselected rows.
     */
    private List<TagModel> allTags = new ArrayList<>();
    /**
     * Snapshot of the server order, used to find where a deselected tag goes back.
     */
    private List<TagModel> allTagsCopy;
    /**
     * Holds at most three tags, which addTagToSelectedContainer enforces.
     */
    private List<TagModel> selectedTags;

    private long logonUserId;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_post_tag;
    }

    @Override
    protected void initViews() {
        logonUserId = TTApplication.getLoginUserId(mContext);
        selectedTags = new ArrayList<>(3);

        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setTitle("选择标签");
        setNavigationBarRightItem();

        inputText = (EditText) findViewById(R.id.input_text);
        selectedTagContainer = (LinearLayout) findViewById(R.id.selected_tag_container);
        tagContainer = (LinearLayout) findViewById(R.id.tag_container);

        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action with non-empty text makes a custom tag; its id of -1 marks
                // it as user-typed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!StringUtil.isNullOrEmpty(inputText.getText().toString())) {
                        TagModel tagModel = new TagModel(null);
                        tagModel.setTagId(-1L);
                        tagModel.setTagName(inputText.getText().toString());
                        tagModel.setTagImage(null);
                        addTagToSelectedContainer(tagModel);
                        inputText.setText(null);
                    }
                }
                // Returning false lets the default handling of the editor action still run.
                return false;
            }
        });
    }

    private void setNavigationBarRightItem() {
        TTTextView rightTextView = new TTTextView(mContext);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightTextView.setLayoutParams(params);
        rightTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        rightTextView.setText("发布");
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.default_font_size_middle));
        rightTextView.setTextColor(getResources().getColor(R.color.color_ff4d6a));
        // The click listener is attached to the parent that setRightView creates, so this call
        // must come first.
        navigationBar.setRightView(rightTextView);

        ((LinearLayout)rightTextView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing needs at least one selected tag.
                if (selectedTags.size() == 0) {
                    ToastUtil.showMessage(mContext, "请选择分类");
                } else {
                    DialogUtils.showProgressDialog(mActivity);
                    // The upload token must arrive before any image can be uploaded, so the whole
                    // publish flow starts from this response.
                    new ImageTokenRequest(mContext, new TTResponseListener() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            ImageTokenResponse response = new ImageTokenResponse(jsonObject);
                            if (response.getStatusCode() == StatusCode.SC_OK) {
                                String token = response.getData().getToken();

                                StringBuilder tags = new StringBuilder();
                                for (TagModel tagModel : selectedTags) {
                                    tags.append(tagModel.getTagId()).append(",");
                                }

                                // Drops the trailing comma; selected ids 5 and -1 build "5,-1,"
                                // and become "5,-1". At least one tag exists here, so the builder
                                // is never empty.
                                tags.delete(tags.length() - 1, tags.length());

                                newPostModel.setTagIds(tags.toString());

                                // Uploads block on a latch, so they run off the UI thread; the
                                // progress dialog stays up until that thread reports a result.
                                new PublishPostThread(newPostModel, token).start();
                            } else {
                                DialogUtils.dismissProgressDialog();
                                ToastUtil.showMessage(mContext, response.getStatusMessage());
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            DialogUtils.dismissProgressDialog();
                            ToastUtil.showMessage(mContext, "发布失败");
                        }
                    }).request();
                }
            }
        });
    }

    @Override
    protected void fillData() {
        newPostModel = (NewPostModel) getIntent().getSerializableExtra("data");

        DialogUtils.showProgressDialog(mActivity);

        new PostTagRequest(mContext, TagModel.TagType.ALL_TAG, new TTResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                DialogUtils.dismissProgressDialog();

                PostTagResponse response = new PostTagResponse(jsonObject);
                if (response.getStatusCode() == StatusCode.SC_OK) {
                    // 缓存标签JSON数据
                    SharedUtil.putString(mContext, "cached_tag", "all_tag", jsonObject.toString());

                    allTags = response.getData();
                    // Collections.copy needs a destination already as long as the source, so the
                    // list is first filled with nulls of the same size.
                    allTagsCopy = new ArrayList<>(Arrays.asList(new TagModel[response.getData().size()]));
                    Collections.copy(allTagsCopy, allTags);
                    fillTagInTagContainer();
                } else {
                    ToastUtil.showMessage(mContext, response.getStatusMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtils.dismissProgressDialog();
                ToastUtil.showMessage(mContext, "获取标签失败");
            }
        }).request();
    }

    /**
     * Packs tags greedily into horizontal rows. For each tag it sums the measured widths of the
     * last row's children; if the space left is strictly greater than the new tag's width, the tag
     * joins that row, otherwise a new row starts. The whole layout is rebuilt on every call.
     */
    private void fillTagInTagContainer() {
        tagContainer.removeAllViews();
        if (allTags.size() > 0) {
            for (TagModel tag : allTags) {
                TTTextView tagView = createTagTextView(tag);
                int calculatedTagViewWidth = calculateTagWidth(tagView, tag.getTagName());
                if (tagContainer.getChildCount() == 0) {
                    LinearLayout subContainer = createSubContainer();
                    tagContainer.addView(subContainer);
                    addTagViewToContainer(tagView, subContainer);
                } else {
                    LinearLayout subContainer = (LinearLayout) tagContainer.getChildAt(tagContainer.getChildCount() - 1);
                    int totalWidthOfLine = 0;
                    for (int i = 0; i < subContainer.getChildCount(); i++) {
                        TTTextView child = (TTTextView) subContainer.getChildAt(i);
                        totalWidthOfLine += calculateTagWidth(child, child.getText().toString());
                    }
                    // A tag that exactly fills the remaining space still opens a new row, because
                    // the comparison is strict.
                    if (getSubContainerWidth() - totalWidthOfLine > calculatedTagViewWidth) {
                        addTagViewToContainer(tagView, subContainer);
                    } else {
                        subContainer = createSubContainer();
                        tagContainer.addView(subContainer);
                        addTagViewToContainer(tagView, subContainer);
                    }
                }
            }
        }
    }

    /**
     * Screen width less 20dp; if dip2px(20) returns 60 on a 1080px screen, each row has 1020px.
     */
    private int getSubContainerWidth() {
        return ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(10 + 10);
    }

    private int calculateTagWidth(TTTextView textView, String tagName) {
        TextPaint paint = textView.getPaint();
        float len = paint.measureText(tagName);
        // The estimated width is the measured text plus a fixed 36dp; it is computed from the text
        // alone, without measuring the view.
        return (int)len + ScreenUtil.dip2px(6 + 6 + 12 + 12);
    }

    private LinearLayout createSubContainer() {
        LinearLayout subContainer = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup. LayoutParams.MATCH_PARENT);
        // Each row sits 8dp below the one above it.
        params.topMargin = ScreenUtil.dip2px(6 + 2);
        subContainer.setLayoutParams(params);
        return subContainer;
    }

    private TTTextView createTagTextView(final TagModel tagModel) {
        TTTextView tagView = new TTTextView(mContext);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = ScreenUtil.dip2px(6);
        tagView.setLayoutParams(params);
        tagView.setBackgroundResource(R.drawable.post_tag_bg_normal);
        tagView.setTextColor(getResources().getColor(R.color.color_4c4c4c));
        tagView.setText(tagModel.getTagName());
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.default_font_size_middle));
        tagView.setGravity(Gravity.CENTER_VERTICAL);
        // The view carries its model so it can be found from the view later.
        tagView.setTag(tagModel);
        tagView.setSingleLine();
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTagToSelectedContainer(tagModel);
            }
        });
        return tagView;
    }

    private void addTagToSelectedContainer(TagModel tagModel) {
        // The check allows a third tag but rejects a fourth: with three selected, the size 3 is
        // greater than 2.
        if (selectedTags.size() > 2) {
            ToastUtil.showMessage(mContext, "最多只能添加三个分类");
        } else {
            selectedTags.add(tagModel);
            addSelectedTagToContainer();
            // Removing the tag from allTags keeps it from being picked twice until it is
            // deselected.
            allTags.remove(tagModel);
            fillTagInTagContainer();
        }
    }

    private TTTextView createSelectedTagTextView(final TagModel tagModel) {
        TTTextView tagView = new TTTextView(mContext);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = ScreenUtil.dip2px(6);
        tagView.setLayoutParams(params);
        tagView.setBackgroundResource(R.drawable.post_tag_bg_selected);
        tagView.setTextColor(getResources().getColor(R.color.color_white));
        tagView.setText(tagModel.getTagName());
        tagView.setSingleLine();
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.default_font_size_middle));
        tagView.setGravity(Gravity.CENTER_VERTICAL);
        tagView.setEllipsize(TextUtils.TruncateAt.END);
        tagView.setTag(tagModel);
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselecting redraws the selected rows right away, even for custom tags.
                selectedTags.remove(tagModel);
                addSelectedTagToContainer();

                // Custom tags have no place in the server list, so they are simply dropped.
                if (tagModel.getTagId() != -1) {
                    int index = allTagsCopy.indexOf(tagModel);
                    // The original index is used when it still fits. For example, with copy
                    // [A,B,C,D] and remaining [A,B], D (index 3) is appended and C (index 2) goes
                    // in at position 2.
                    if (index > allTags.size()) {
                        allTags.add(tagModel);
                    } else {
                        allTags.add(index, tagModel);
                    }

                    fillTagInTagContainer();
                }
            }
        });
        return tagView;
    }

    /**
     * Uses the same greedy row packing as fillTagInTagContainer, but for the selected tags.
     */
    private void addSelectedTagToContainer() {
        selectedTagContainer.removeAllViews();
        if (selectedTags.size() > 0) {
            for (TagModel tag : selectedTags) {
                TTTextView tagView = createSelectedTagTextView(tag);
                int calculatedTagViewWidth = calculateTagWidth(tagView, tag.getTagName());
                if (selectedTagContainer.getChildCount() == 0) {
                    LinearLayout subContainer = createSubContainer();
                    selectedTagContainer.addView(subContainer);
                    addTagViewToContainer(tagView, subContainer);
                } else {
                    LinearLayout subContainer = (LinearLayout) selectedTagContainer.getChildAt(selectedTagContainer.getChildCount() - 1);
                    int totalWidthOfLine = 0;
                    for (int i = 0; i < subContainer.getChildCount(); i++) {
                        TTTextView child = (TTTextView) subContainer.getChildAt(i);
                        totalWidthOfLine += calculateTagWidth(child, child.getText().toString());
                    }
                    if (getSubContainerWidth() - totalWidthOfLine > calculatedTagViewWidth) {
                        addTagViewToContainer(tagView, subContainer);
                    } else {
                        subContainer = createSubContainer();
                        selectedTagContainer.addView(subContainer);
                        addTagViewToContainer(tagView, subContainer);
                    }
                }
            }
        }
    }

    private void addTagViewToContainer(TTTextView tagTextView, LinearLayout subTagContainer) {
        subTagContainer.addView(tagTextView);
    }

    /**
     * Runs the upload-then-submit step off the UI thread, using the token from ImageTokenRequest.
     */
    private class PublishPostThread extends Thread {
        private NewPostModel mPostModel;
        private String token;
        private int imageUploadStatus;
        private CountDownLatch countDownLatch;

        public PublishPostThread(NewPostModel postModel, String token) {
            this.mPostModel = postModel;
            this.token = token;
        }

        @Override
        public void run() {
            // Stays 200 unless some upload's completion handler reports a failure and sets it to
            // 500.
            imageUploadStatus = 200;

            final StringBuilder builder = new StringBuilder();
            if (!StringUtil.isNullOrEmpty(mPostModel.getPostImages())) {
                if (mPostModel.getPostImages().contains(",")) {
                    String[] imagePaths = mPostModel.getPostImages().split(",");
                    // One count per image path; each upload callback counts down once, whether it
                    // succeeded or failed.
                    countDownLatch = new CountDownLatch(imagePaths.length);
                    for (String path : imagePaths) {
                        processUpload(builder, path);
                    }
                } else {
                    countDownLatch = new CountDownLatch(1);
                    processUpload(builder, mPostModel.getPostImages());
                }
            }

            try {
                // With no images the latch is never created, so the post is submitted straight
                // away.
                if (countDownLatch != null) {
                    countDownLatch.await();
                }
            } catch (InterruptedException e) {
                // When interrupted, the thread goes on with whatever status the uploads have
                // reported so far.
                e.printStackTrace();
            }

            // A single failed upload blocks the submission of the whole post.
            if (imageUploadStatus == 200) {
                if (builder.length() > 0) {
                    builder.delete(builder.length() - 1, builder.length());
                    // The thread was given the same object as the newPostModel field, so the
                    // uploaded keys reach mPostModel, which is submitted.
                    newPostModel.setPostImages(builder.toString());
                }

                new SubmitPostRequest(mContext, mPostModel, new TTResponseListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        DialogUtils.dismissProgressDialog();
                        TTSimpleResponse response = new TTSimpleResponse(jsonObject);
                        if (response.getStatusCode() == StatusCode.SC_OK) {
                            ToastUtil.showMessage(mContext, "发布成功");
                            SharedUtil.clear(mContext, "publish_post_cache");
                            // On success the activity stack unwinds back to MainActivity.
                            TTActivityStack.getInstance().popTo(MainActivity.class);

                            Intent intent;
                            // Help posts broadcast their own action; every other post type
                            // broadcasts the general new-post action.
                            if (newPostModel.getPostType() == PostModel.PostType.TYPE_HELP) {
                                intent = new Intent("cc.jalrozo.thething.action.ACTION_NEW_POST_WITH_HELP");
                            } else {
                                intent = new Intent("cc.jalrozo.thething.action.ACTION_NEW_POST_WITH_ALL");
                            }

                            sendBroadcast(intent);
                        } else {
                            ToastUtil.showMessage(mContext, response.getStatusMessage());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        DialogUtils.dismissProgressDialog();
                        ToastUtil.showMessage(mContext, "发布失败,请重试");
                    }
                }).request();
            } else {
                DialogUtils.dismissProgressDialog();
                ToastUtil.showMessage(mContext, "发布失败,请重试");
            }
        }

        private void processUpload(final StringBuilder builder, String path) {
            // Uploads the file under a name generated from the "post" prefix and the path, passing
            // no extra upload options.
            UploadFactory.getInstance().getUploadManager().put(path, ImageFileNameGenerator.generateFileName("post", path), token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // A failure only flips the shared status; the key is still appended and the
                    // latch still counted down, so the await cannot hang on a failed upload.
                    if (!info.isOK()) {
                        imageUploadStatus = 500;
                    }

                    // Keys are appended in the order the completion callbacks run, which can
                    // differ from the order of the paths.
                    builder.append(key).append(",");
                    countDownLatch.countDown();
                }
            }, null);
        }
    }
}

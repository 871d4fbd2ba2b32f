/*
 * Shows a small centered action window for one post, passed in as the Serializable extra data.
 * fillData reads that post and decides which buttons appear: save and like are hidden for help
 * posts, and delete is shown only when the logged-in user wrote the post. A click hands the
 * matching request to the post model. The callbacks report through toasts and, for likes and
 * deletes, broadcast the post so the screen behind can refresh. fillData uses the buttons found in
 * initViews, so it needs initViews to run first.
 */
package cc.jalrozo.thething.app.post.activities;

import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.base.TTSimpleResponse;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.post.model.PostModel;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class ActionActivity extends TTBaseActivity implements View.OnClickListener {

    private LinearLayout favButton;
    private LinearLayout likeButton;
    private TextView deleteButton;

    /**
     * Set in fillData from the intent and used by every click handler. The same instance is sent
     * back in broadcasts after it is changed.
     */
    private PostModel postModel;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_action;
    }

    @Override
    protected void initViews() {
        setBorderIfActivityAsDialog();

        favButton = (LinearLayout) findViewById(R.id.fav_button);
        favButton.setOnClickListener(this);
        likeButton = (LinearLayout) findViewById(R.id.like_button);
        likeButton.setOnClickListener(this);
        deleteButton = (TextView) findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void fillData() {
        long uid = TTApplication.getLoginUserId(mContext);
        postModel = (PostModel) getIntent().getSerializableExtra("data");
        // Only the help type hides saving and liking; any other post type shows both.
        if (postModel.getPostType() != PostModel.PostType.TYPE_HELP) {
            favButton.setVisibility(View.VISIBLE);
            likeButton.setVisibility(View.VISIBLE);
        } else {
            favButton.setVisibility(View.GONE);
            likeButton.setVisibility(View.GONE);
        }
        if (uid == postModel.getUserId()) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    protected void setBorderIfActivityAsDialog() {
        // A touch outside the window finishes the activity, so it behaves like a dismissable
        // dialog.
        setFinishOnTouchOutside(true);

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();  //为获取屏幕宽、高

        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();  //获取对话框当前的参数值

        // Truncated to int, so a 1080 px wide screen gives 864 px. Height keeps whatever the
        // layout params already held.
        params.width = (int) (display.getWidth() * 0.8);    //宽度设置为屏幕的0.8

        params.alpha = 1.0f;      //设置本身透明度
        params.dimAmount = 0.5f;      //设置黑暗

        getWindow().setAttributes(params);     //设置生效
        // Centers the narrowed window on the screen.
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fav_button:
                // Save success shows a toast and finishes; a failure status shows the server
                // message; a network error only shows a toast.
                postModel.addFav(mContext, new TTResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        TTSimpleResponse sr = new TTSimpleResponse(response);
                        if (sr.getStatusCode() == StatusCode.SC_OK) {
                            ToastUtil.showMessage(mContext, "收藏成功");
                        } else {
                            ToastUtil.showMessage(mContext, sr.getStatusMessage());
                        }
                        finish();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showMessage(mContext, "收藏失败!");
                    }
                });
                break;
            case R.id.like_button:
                // Unlike saving, a successful like shows no toast of its own; the broadcast is its
                // only result.
                postModel.praise(mContext, new TTResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        TTSimpleResponse sr = new TTSimpleResponse(response);
                        if (sr.getStatusCode() == StatusCode.SC_OK) {
                            // The detail screen behind fetches the post again to show the like.
                            sendBroadcast(new Intent("cc.jalrozo.thething.action.ACTION_RELOAD_POST_DETAIL").putExtra("data", postModel));
                        } else {
                            ToastUtil.showMessage(mContext, sr.getStatusMessage());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showMessage(mContext, "操作失败");
                    }
                });
                break;
            case R.id.delete_button:
                // Delete success shows a toast, marks the post and broadcasts it; any other status
                // or an error only shows a toast.
                postModel.deletePost(mContext, new TTResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        TTSimpleResponse sr = new TTSimpleResponse(response);
                        if (sr.getStatusCode() == StatusCode.SC_OK) {
                            ToastUtil.showMessage(mContext, "删除成功");
                            // The detail screen behind closes and hands the deleted post back.
                            postModel.setDelete(true);
                            // The flag is set before the model goes into the intent, so the
                            // broadcast carries a post marked as deleted.
                            sendBroadcast(new Intent("cc.jalrozo.thething.action.ACTION_RELOAD_POST_DETAIL").putExtra("data", postModel));
                        } else {
                            ToastUtil.showMessage(mContext, sr.getStatusMessage());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showMessage(mContext, "删除失败");
                    }
                });
                break;
        }
        // Every click closes the activity as soon as it is handled. The request callbacks still run
        // after that: they show toasts and, on a like's or a delete's success, tell the detail
        // screen through ACTION_RELOAD_POST_DETAIL.
        finish();
    }
}

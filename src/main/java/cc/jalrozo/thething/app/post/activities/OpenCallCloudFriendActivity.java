/*
 * Asks the user to confirm an action on one post, passed in as the Serializable extra data.
 * Confirming sends CallCloudFriendRequest for that post. On success it marks the post as cloud
 * opened and returns it as the activity result with RESULT_OK; a failure keeps the screen open.
 * Cancel and back close it without a result, so the caller sees RESULT_CANCELED, and all three
 * exits use the same exit animation.
 */
package cc.jalrozo.thething.app.post.activities;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.base.TTSimpleResponse;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.DialogUtils;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.post.model.PostModel;
import cc.jalrozo.thething.app.post.request.CallCloudFriendRequest;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class OpenCallCloudFriendActivity extends TTBaseActivity implements View.OnClickListener {

    private PostModel post;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_open_call_cloud_friend;
    }

    @Override
    protected void initViews() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Assignment replaces every flag the window had with this one rather than adding it. Alpha
        // 0.9 makes the whole window slightly see-through.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.alpha = 0.9f;
        window.setAttributes(params);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    protected void fillData() {
        // Read once here. The ok handler depends on it, so it is null until fillData has run.
        post = (PostModel) getIntent().getSerializableExtra("data");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok:
                DialogUtils.showProgressDialog(this);
                new CallCloudFriendRequest(mContext, post.getPostId(),
                        new TTResponseListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                DialogUtils.dismissProgressDialog();
                                TTSimpleResponse resp = new TTSimpleResponse(response);
                                if (resp.getStatusCode() == StatusCode.SC_OK) {
                                    // The flag is set before the post goes into the result intent,
                                    // so the caller receives it already marked.
                                    post.setCloudOpened(true);
                                    Intent intent = new Intent();
                                    intent.putExtra("data", post);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    // Called right after finish, so it sets the animation used for
                                    // this exit.
                                    overridePendingTransition(R.anim.translate_normal, R.anim.translate_out);
                                } else {
                                    ToastUtil.showMessage(mContext, resp.getStatusMessage());
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                DialogUtils.dismissProgressDialog();
                                ToastUtil.showMessage(mContext, "操作失败");
                            }
                        }).request();
                break;
            case R.id.cancel:
                finish();
                overridePendingTransition(R.anim.translate_normal, R.anim.translate_out);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and then the same exit animation as cancel is applied.
        super.onBackPressed();
        overridePendingTransition(R.anim.translate_normal, R.anim.translate_out);
    }
}

/*
 * Lets the user answer a post by entering a brand, a model and a description. A text item in the
 * navigation bar submits the form: brand is required, and the other two may be empty. On success
 * the post from the Serializable extra data is updated locally with the answer, brand and model.
 * It is then broadcast as ACTION_RELOAD_POST_DETAIL and the screen closes. On failure the screen
 * stays open with the typed text.
 */
package cc.jalrozo.thething.app.post.activities;

import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.base.TTSimpleResponse;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.DialogUtils;
import cc.jalrozo.thething.app.common.utils.SoftInputUtils;
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.common.widget.TTTextView;
import cc.jalrozo.thething.app.post.model.AnswerModel;
import cc.jalrozo.thething.app.post.model.PostModel;
import cc.jalrozo.thething.app.post.request.FixPostRequest;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class FixedPostActivity extends TTBaseActivity {

    private EditText brand;
    private EditText model;
    private EditText description;

    private NavigationBar navigationBar;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_fixed_post;
    }

    @Override
    protected void initViews() {

        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setTitle("填写答案");
        // Called before the text fields are looked up. The click handler reads them only when
        // clicked, by which time they are set.
        setupNavigationBarRightItem();

        brand = (EditText) findViewById(R.id.brand);
        model = (EditText) findViewById(R.id.model);
        description = (EditText) findViewById(R.id.description);

    }

    private void setupNavigationBarRightItem() {
        TTTextView rightTextView = new TTTextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rightTextView.setLayoutParams(params);
        rightTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        rightTextView.setText("公布");
        // getDimension already returns pixels, so the size is set in PX units to avoid scaling it
        // a second time.
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_font_size_middle));
        rightTextView.setTextColor(getResources().getColor(R.color.color_ff4d6a));
        navigationBar.setRightView(rightTextView);
        ((LinearLayout) rightTextView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only brand is validated. On empty input the keyboard is opened on that field.
                if (StringUtil.isNullOrEmpty(brand.getText().toString())) {
                    ToastUtil.showMessage(mContext, "请出入品牌");
                    SoftInputUtils.showSoftInput(mContext, brand);
                } else {
                    SoftInputUtils.hideSoftInput(mContext);
                    DialogUtils.showProgressDialog(mActivity);
                    // The post is read from the intent at click time and made final so the
                    // callback can change and send it.
                    final PostModel post = (PostModel) getIntent().getSerializableExtra("data");
                    new FixPostRequest(mContext,
                            post.getPostId(),
                            brand.getText().toString(),
                            model.getText().toString(),
                            description.getText().toString(),
                            new TTResponseListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    DialogUtils.dismissProgressDialog();
                                    TTSimpleResponse resp = new TTSimpleResponse(response);
                                    if (resp.getStatusCode() == StatusCode.SC_OK) {

                                        Intent intent = new Intent("cc.jalrozo.thething.action.ACTION_RELOAD_POST_DETAIL");
                                        //以下为更新界面数据
                                        post.setAnswerContent(description.getText().toString());
                                        // Built with null JSON and then filled by setters, so it
                                        // holds only the post id, the logged-in user and the
                                        // answer text.
                                        AnswerModel answerModel = new AnswerModel(null);
                                        answerModel.setPostId(post.getPostId());
                                        answerModel.setUserId(TTApplication.getLoginUserId(mContext));
                                        answerModel.setAnswerContent(description.getText().toString());
                                        post.setAnswerModel(answerModel);
                                        post.setBrand(brand.getText().toString());
                                        post.setModel(model.getText().toString());
                                        // The post is put in the intent after all setters have
                                        // run, so the broadcast carries the new answer, brand and
                                        // model.
                                        intent.putExtra("data", post);
                                        sendBroadcast(intent);

                                        // Finishing only on success keeps the form and its text
                                        // for another try after a failure status or error.
                                        finish();
                                    } else {
                                        ToastUtil.showMessage(mContext, resp.getStatusMessage());
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    DialogUtils.dismissProgressDialog();
                                    // Concatenating with an empty string turns a null message into
                                    // the text null instead of passing null to Log.
                                    Log.e("TAG", "" + error.getLocalizedMessage());
                                    ToastUtil.showMessage(mContext, "请求发送失败");
                                }
                            }
                    ).request();
                }
            }
        });
    }
}

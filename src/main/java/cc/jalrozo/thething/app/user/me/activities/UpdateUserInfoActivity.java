/*
 * Lets the user edit one profile field, nickname or mobile, chosen by the int "tag" extra of the
 * launching intent. fillData reads the title, the serialized user model and the tag, then seeds
 * the edit text, the original value and a length cap; it relies on navigationBar and editText
 * already being bound by initViews. A text watcher turns the "完成" navigation item red and
 * clickable only while the text is non-empty and differs from the original. onSaveInfo writes the
 * text into the model and sends an update request. On OK status it caches the user, broadcasts the
 * user-info-changed action and closes.
 */
package cc.jalrozo.thething.app.user.me.activities;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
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
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.common.widget.TTTextView;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import cc.jalrozo.thething.app.user.me.request.UpdateMyInfoRequest;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserInfoActivity extends TTBaseActivity {
    private NavigationBar navigationBar;
    private TTTextView rightTextView;

    private EditText editText;
    private UserInfoModel userInfo;
    /**
     * Value shown when the screen opened. The watcher compares against it, so retyping the
     * starting text disables saving again.
     */
    private String originalValue;
    /**
     * Holds the "tag" extra, or -1 when the intent has none. -1 matches no case in fillData or
     * onSaveInfo.
     */
    private int tag;
    /**
     * Prompts shown when saving with empty input, keyed by UpdateTag value. SparseArray.get
     * returns null for a tag with no entry, such as -1.
     */
    private static SparseArray<String> errorMessage = new SparseArray<>(3);
    static {
        // 输入为空时的提示信息
        errorMessage.put(UpdateTag.mobile, "请输入手机号码");
        errorMessage.put(UpdateTag.nickname, "请输入昵称");
        errorMessage.put(UpdateTag.jalrozoAccount, "请输入鼹鼠识货代号");
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_update_user_info;
    }

    @Override
    protected void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        setupNavigationBarRightItem();
        editText = (EditText) findViewById(R.id.edit_text);
        // The save action lives on the right item's parent layout, so it is armed and disarmed
        // here on every edit.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: the original nickname is "Tom". Typing "Tomm" arms saving, and deleting
                // back to "Tom" disarms it. If originalValue is null, any non-empty text arms it.
                if(StringUtil.isNullOrEmpty(s.toString()) || s.toString().equals(originalValue)) {
                    rightTextView.setTextColor(getResources().getColor(R.color.color_e5e5e5));
                    ((LinearLayout)rightTextView.getParent()).setOnClickListener(null);
                } else {
                    rightTextView.setTextColor(getResources().getColor(R.color.color_ff4d6a));

                    ((LinearLayout)rightTextView.getParent()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSaveInfo();
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置导航条右侧标题
     */
    private void setupNavigationBarRightItem() {
        // Built in code and handed to the navigation bar. It starts grey with no click listener,
        // so nothing can be saved until the watcher sees a change.
        rightTextView = new TTTextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rightTextView.setLayoutParams(params);
        rightTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        rightTextView.setText("完成");
        // getDimension already returns pixels, so the size is applied in PX units to avoid scaling
        // it a second time.
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_font_size_middle));
        rightTextView.setTextColor(getResources().getColor(R.color.color_e5e5e5));
        navigationBar.setRightView(rightTextView);
    }

    private void onSaveInfo() {
        // 验证输入
        if(StringUtil.isNullOrEmpty(editText.getText().toString())) {
            ToastUtil.showMessage(mContext, errorMessage.get(tag));
        } else {
            // 修改对应字段的值
            switch (tag) {
                case UpdateTag.mobile: {
                    userInfo.setMobile(editText.getText().toString());
                }
                break;

                case UpdateTag.nickname: {
                    userInfo.setNickname(editText.getText().toString());
                }
                break;
            }

            // Sends the model's nickname and gender, with null in the slot where UserInfoActivity
            // passes an uploaded image key.
            new UpdateMyInfoRequest(mContext, userInfo.getNickname(), null, userInfo.getGender(), new TTResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    TTSimpleResponse resp = new TTSimpleResponse(response);
                    if(resp.getStatusCode() == StatusCode.SC_OK) {
                        try {
                            // The cache is written before the broadcast because UserInfoActivity's
                            // receiver reloads from this cache.
                            TTApplication.putLoginUserToFileCache(mContext, userInfo);
                            Intent intent = new Intent("cc.jalrozo.thething.action.ACTION_USER_INFO_CHANGED");
                            sendBroadcast(intent);

                            ToastUtil.showMessage(mContext, "修改成功");
                            // Closes only on success. On a bad status or a caching error the
                            // screen stays open so the user can retry.
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showMessage(mContext, "数据修改失败");
                        }
                    } else {
                        ToastUtil.showMessage(mContext, resp.getStatusMessage());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showMessage(mContext, "数据修改失败");
                    // Prefixing "" turns a null localized message into the text "null" instead of
                    // passing null to the log.
                    Log.e("TAG", ""+error.getLocalizedMessage());
                }
            }).request();
        }
    }

    @Override
    protected void fillData() {
        String title = getIntent().getStringExtra("title");
        navigationBar.setTitle(title);
        userInfo = (UserInfoModel) getIntent().getSerializableExtra("data");
        tag =  getIntent().getIntExtra("tag", -1);
        switch (tag) {
            // originalValue must be set before setText. setText fires the watcher, which then sees
            // equal text and keeps the button grey.
            case UpdateTag.mobile: {
                originalValue = userInfo.getMobile();
                editText.setText(userInfo.getMobile());
                // setFilters replaces any earlier filters. Mobile input is capped at 11 characters
                // and nicknames at 20.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            }
            break;

            case UpdateTag.nickname: {
                originalValue = userInfo.getNickname();
                editText.setText(userInfo.getNickname());
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            }
            break;
        }
    }

    /**
     * Values passed as the "tag" extra by UserInfoActivity and used here to pick the field, the
     * prompt and the length cap.
     */
    public interface UpdateTag {
        int nickname = 1;
        int mobile = 2;
        int jalrozoAccount = 3;
    }

}

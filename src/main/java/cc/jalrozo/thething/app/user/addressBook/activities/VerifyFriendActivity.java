/*
 * Collects a verification message and sends a friend request for the user passed in as "data".
 * fillData prefills the message from a string resource with the logged-in user's nickname and puts
 * the cursor at its end. The "发送" item in the navigation bar fires AddFriendRequest. On SC_OK it
 * returns the friend, with type set to 3, together with the caller's index and groupIdx; any other
 * status or a network error shows a toast and keeps the screen open.
 */
package cc.jalrozo.thething.app.user.addressBook.activities;

import android.content.Intent;
import android.text.Selection;
import android.text.Spannable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.base.TTSimpleResponse;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.common.widget.TTTextView;
import cc.jalrozo.thething.app.user.addressBook.request.AddFriendRequest;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 加为好友申请验证
 */
public class VerifyFriendActivity extends TTBaseActivity {
    private NavigationBar navigationBar;
    private EditText verifyMessage;
    private UserInfoModel friend;
   /**
    * Both indexes are read from the intent and returned unchanged so the caller can find its row;
    * they are -1 when the caller did not supply them.
    */
   private int index;
    private int groupIdx;
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_add_friend;
    }

    @Override
    protected void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setTitle("朋友验证");
        TTTextView rightTextView = new TTTextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rightTextView.setLayoutParams(params);
        rightTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        rightTextView.setText("发送");
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_font_size_middle));
        rightTextView.setTextColor(getResources().getColor(R.color.color_ff4d6a));
        navigationBar.setRightView(rightTextView);
        LinearLayout parent = (LinearLayout) rightTextView.getParent();
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click sends a new request; friend and verifyMessage are read at click
                // time, so fillData must have set friend by then.
                new AddFriendRequest(mContext, friend.getUserId(), verifyMessage.getText().toString(), new TTResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        TTSimpleResponse resp = new TTSimpleResponse(response);
                        if (resp.getStatusCode() == StatusCode.SC_OK) {
                            // The type is changed on this deserialized copy only, and the copy is
                            // what goes back in the result intent.
                            friend.setType(3);
                            Intent intent = new Intent();
                            intent.putExtra("index", index);
                            intent.putExtra("data", friend);
                            intent.putExtra("groupIdx",groupIdx);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // For a non-OK status the server's own message is shown and the
                            // activity stays open so the user can retry.
                            ToastUtil.showMessage(mContext, resp.getStatusMessage());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showMessage(mContext,"朋友验证请求发送失败");
                    }
                }).request();
            }
        });
        // The listener above reads this field only when clicked, so looking it up after wiring the
        // listener is fine.
        verifyMessage = (EditText) findViewById(R.id.verify_message);
    }

    @Override
    protected void fillData() {
        friend = (UserInfoModel) getIntent().getSerializableExtra("data");
        index = getIntent().getIntExtra("index",-1);
        groupIdx = getIntent().getIntExtra("groupIdx",-1);
        // The resource takes the logged-in user's nickname as its format argument.
        verifyMessage.setText(getString(R.string.add_friend_verify_message, TTApplication.getLoginUser(mContext).getNickname()));
        CharSequence text = verifyMessage.getText();
        // Placing the selection at the text's end puts the cursor after the prefilled message, so
        // typing appends to it.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable)text;
            Selection.setSelection(spanText, text.length());
        }
    }
}

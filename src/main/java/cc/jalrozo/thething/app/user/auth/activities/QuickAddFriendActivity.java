/*
 * Offers the phone's contacts who are already users as friends to add after login. fillData reads
 * the contact book, uploads it with UploadAddressBookRequest and fills the grid from the reply
 * through listener. The "完成" item in the navigation bar sends the selected users' ids in one
 * BatchAddFriendRequest and opens MainActivity on success, or opens it directly when nothing is
 * selected.
 */
package cc.jalrozo.thething.app.user.auth.activities;

import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.base.TTSimpleResponse;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.ContactBookQueryHandler;
import cc.jalrozo.thething.app.common.utils.DialogUtils;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.common.widget.TTTextView;
import cc.jalrozo.thething.app.startup.activities.MainActivity;
import cc.jalrozo.thething.app.user.addressBook.request.BatchAddFriendRequest;
import cc.jalrozo.thething.app.user.addressBook.request.UploadAddressBookRequest;
import cc.jalrozo.thething.app.user.addressBook.response.AddressBookListResponse;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import cc.jalrozo.thething.app.user.me.adapter.QuickAddFriendAdapter;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 快速添加好友
 */
public class QuickAddFriendActivity extends TTBaseActivity {

    private NavigationBar navigationBar;

    private GridView gridView;
    private QuickAddFriendAdapter adapter;

    /**
     * Handles the reply to the contact upload started in fillData.
     */
    private TTResponseListener listener = new TTResponseListener() {
        @Override
        public void onResponse(JSONObject response) {
            AddressBookListResponse resp = new AddressBookListResponse(response);
            if (resp.getStatusCode() == StatusCode.SC_OK) {
                List<UserInfoModel> result = resp.getData();
                for(UserInfoModel user : result){
                    // Skips entries with user id 0 and entries of type 2, so only the rest can be
                    // chosen.
                    if(user.getUserId() != 0 && user.getType() != 2){
                        // Appended to the adapter's current list, which is not cleared first.
                        adapter.getData().add(user);
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.showMessage(mContext, resp.getStatusMessage());
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            ToastUtil.showMessage(mContext, "获取数据失败");
        }
    };

    /**
     * Created in initViews and first used in fillData.
     */
    private ContactBookQueryHandler queryContactHandler;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_quick_add_friend;
    }

    @Override
    protected void initViews() {
        queryContactHandler = new ContactBookQueryHandler();
        navigationBar = (NavigationBar)findViewById(R.id.navigation_bar);
        navigationBar.setTitle("添加好友");
        // Must run after navigationBar is assigned, since it calls setRightView on it.
        setupNavigationBarRightItem();

        gridView = (GridView)findViewById(R.id.grid_view);
        adapter = new QuickAddFriendAdapter(mContext);
        gridView.setAdapter(adapter);
    }

    private void setupNavigationBarRightItem() {
        TTTextView rightTextView = new TTTextView(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rightTextView.setLayoutParams(layoutParams);
        rightTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        rightTextView.setText("完成");
        // getDimension returns pixels, so the size is applied in px units rather than sp.
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_font_size_middle));
        rightTextView.setTextColor(getResources().getColor(R.color.color_ff4d6a));
        navigationBar.setRightView(rightTextView);
        ((LinearLayout) rightTextView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection nothing is sent and the screen goes straight to MainActivity.
                if(adapter.getSelectedUsers().size() == 0){
                    toMain();
                }else {
                    // Shown before the request; both the response and the error path dismiss it.
                    DialogUtils.showProgressDialog(mActivity);
                    // Only user ids are sent, one per selected user.
                    List<Long> uids = new ArrayList<>();
                    for(UserInfoModel user : adapter.getSelectedUsers()){
                        uids.add(user.getUserId());
                    }
                    new BatchAddFriendRequest(mContext, uids, new TTResponseListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            DialogUtils.dismissProgressDialog();
                            TTSimpleResponse resp = new TTSimpleResponse(response);
                            if(resp.getStatusCode() == StatusCode.SC_OK){
                                toMain();
                            }else {
                                ToastUtil.showMessage(mContext, resp.getStatusMessage());
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DialogUtils.dismissProgressDialog();
                            ToastUtil.showMessage(mContext, "请求发送失败");
                            Log.e("TAG", "" + error.getLocalizedMessage());
                        }
                    }).request();
                }
            }
        });

        // Passes null as the back view of the navigation bar.
        navigationBar.setBackView(null);
    }

    private void toMain() {
        startActivity(new Intent(mContext, MainActivity.class));
    }

    @Override
    protected void fillData() {
        // The contact list arrives through the onComplete callback.
        queryContactHandler.queryContactList(mContext, new ContactBookQueryHandler.Listener() {
            @Override
            public void onComplete(List<UserInfoModel> contactUserList) {
                // An empty contact book triggers no upload, so the grid stays empty.
                if(contactUserList.size() > 0){
                    UploadAddressBookRequest request = new UploadAddressBookRequest(mContext, contactUserList, listener);
                    request.request();
                }
            }
        });
    }
}

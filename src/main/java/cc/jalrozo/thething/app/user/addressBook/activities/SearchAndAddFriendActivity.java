/*
 * Lets the user type a phone number and look up the matching registered user, showing the result
 * in a list whose rows open that user's profile. searchUser sends the number to the server as a
 * one-entry address book upload and fills the adapter from the AddressBookListResponse.
 * onActivityResult updates the type of one row when a screen started with request code 1000
 * returns a changed user.
 */
package cc.jalrozo.thething.app.user.addressBook.activities;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.SoftInputUtils;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.user.addressBook.adapter.SearchAndAddFriendAdapter;
import cc.jalrozo.thething.app.user.addressBook.request.UploadAddressBookRequest;
import cc.jalrozo.thething.app.user.addressBook.response.AddressBookListResponse;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import cc.jalrozo.thething.app.user.me.activities.PersonalHomeActivity;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索手机号加好友
 */
public class SearchAndAddFriendActivity extends TTBaseActivity{

    /**
     * Shows at most one user at a time, because searchUser keeps only one result.
     */
    private SearchAndAddFriendAdapter adapter;

    private TextView tipTextView;
    private EditText searchEdt;
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_search_and_add_friend;
    }

    @Override
    protected void initViews() {
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setTitle("添加好友");
        ListView listView = (ListView) findViewById(R.id.list_view);
        adapter = new SearchAndAddFriendAdapter(mContext);
        listView.setAdapter(adapter);
        tipTextView = (TextView) findViewById(R.id.tip_text);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                UserInfoModel user = (UserInfoModel) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(mContext,PersonalHomeActivity.class);
                intent.putExtra("data",user.getUserId());
                startActivity(intent);
            }
        });

        searchEdt = (EditText) findViewById(R.id.mobile);
        searchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean result = false;
                // IME_NULL covers the Enter key when no IME action is delivered, so both the
                // search key and Enter start a search; returning true marks the event as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    SoftInputUtils.hideSoftInput(mContext,searchEdt);
                    searchUser();
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * Wraps the trimmed input as the mobile number of a single contact with a blank contact name,
     * so the address book request returns the registered user, if any, for that number.
     */
    private void searchUser(){
        List<UserInfoModel> userInfoModelList = new ArrayList<>(1);
        UserInfoModel userInfoModel = new UserInfoModel(null);
        userInfoModel.setContactName("");
        userInfoModel.setMobile(searchEdt.getText().toString().trim());
        userInfoModelList.add(userInfoModel);
        new UploadAddressBookRequest(mContext, userInfoModelList, new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                AddressBookListResponse resp = new AddressBookListResponse(response);
                if (resp.getStatusCode() == StatusCode.SC_OK){
                    // A new search replaces whatever the last one showed.
                    adapter.getData().clear();
                    adapter.notifyDataSetChanged();
                    if (resp.getData() != null && resp.getData().size() > 0){
                        for (UserInfoModel userInfoModel : resp.getData()) {
                            // Each result whose type is not 4 clears the list before being added,
                            // so only the last such result remains; for result types [1, 4, 2] the
                            // third result is shown, and if every result is type 4 the list stays
                            // empty and the empty-result message below is shown.
                            if (userInfoModel.getType() != 4){
                                // The tip text appears only when at least one result is kept.
                                tipTextView.setVisibility(View.VISIBLE);
                                adapter.getData().clear();
                                adapter.getData().add(userInfoModel);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        if (adapter.getData().size() == 0) {
                            ToastUtil.showMessage(mContext, "未搜索到结果");
                        }
                    }else {
                        ToastUtil.showMessage(mContext, "未搜索到结果");
                    }

                }else {
                    // A non-OK status shows the server's own message instead of the empty-result
                    // text.
                    ToastUtil.showMessage(mContext,resp.getStatusMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", "" + error.getLocalizedMessage());
                ToastUtil.showMessage(mContext,"请求失败");
            }
        }).request();
    }

    /**
     * Only an OK result for request code 1000 is handled; the returned "index" picks the row to
     * update, and the default of -1 means no row is changed. Only the type is copied, so for index
     * 0 the first row keeps its other fields and takes the returned user's type.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                UserInfoModel userInfoModel = (UserInfoModel) data.getSerializableExtra("data");
                int index = data.getIntExtra("index",-1);
                if (index != -1) {
                    UserInfoModel user = adapter.getData().get(index);
                    user.setType(userInfoModel.getType());
                    adapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

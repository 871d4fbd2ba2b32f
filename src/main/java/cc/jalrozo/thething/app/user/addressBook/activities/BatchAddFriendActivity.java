/*
 * Shows a grid of users handed over in the starting intent, all of them preselected, and sends a
 * single batch friend request for those still selected. initViews creates the adapter and the
 * finish item, and fillData then fills that adapter, so fillData must run after initViews.
 * Pressing the item gathers the selected user ids, shows a progress dialog and sends the request.
 * On success the screen returns RESULT_OK to its caller and closes. A server error or network
 * failure shows a toast and keeps the screen open so the user can retry.
 */
package cc.jalrozo.thething.app.user.addressBook.activities;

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
import cc.jalrozo.thething.app.common.utils.DialogUtils;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.common.widget.TTTextView;
import cc.jalrozo.thething.app.user.addressBook.request.BatchAddFriendRequest;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import cc.jalrozo.thething.app.user.me.adapter.QuickAddFriendAdapter;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 批量添加好友
 */
public class BatchAddFriendActivity extends TTBaseActivity {

    private NavigationBar navigationBar;
    private GridView gridView;

    /**
     * Holds both the users shown and the set of selected users; the click handler reads only the
     * selection.
     */
    private QuickAddFriendAdapter adapter;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_quick_add_friend;
    }

    @Override
    protected void initViews() {
        navigationBar = ((NavigationBar) findViewById(R.id.navigation_bar));
        navigationBar.setTitle("添加好友");

        setupNavigationBarRightItem();

        gridView = ((GridView) findViewById(R.id.grid_view));

        adapter = new QuickAddFriendAdapter(mContext);
        gridView.setAdapter(adapter);
    }

    private void setupNavigationBarRightItem() {
        TTTextView textView = new TTTextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        textView.setText("完成");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_font_size_middle));
        textView.setTextColor(getResources().getColor(R.color.color_ff4d6a));
        navigationBar.setRightView(textView);

        ((LinearLayout) textView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty selection stops here, before any dialog is shown or request is sent.
                if (adapter.getSelectedUsers().size() == 0) {
                    ToastUtil.showMessage(mContext, "请选择添加的用户");
                    return;
                }

                DialogUtils.showProgressDialog(mActivity);

                // Only user ids are sent; for example, two selected users give a two-element list
                // of their ids.
                List<Long> uidList = new ArrayList<>();
                for (UserInfoModel model : adapter.getSelectedUsers())
                    uidList.add(model.getUserId());

                new BatchAddFriendRequest(mContext, uidList, new TTResponseListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is dismissed first on both the success and the error path, so
                        // it never outlives the request.
                        DialogUtils.dismissProgressDialog();

                        TTSimpleResponse simpleResponse = new TTSimpleResponse(response);
                        if (simpleResponse.getStatusCode() == StatusCode.SC_OK) {
                            // RESULT_OK lets the launching screen know that the friends were
                            // added.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showMessage(mContext, simpleResponse.getStatusMessage());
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
        });
    }

    @Override
    protected void fillData() {
        // Expects the "data" extra to hold a list of UserInfoModel; if the extra is missing, data
        // is null and addAll throws.
        List<UserInfoModel> data = (List<UserInfoModel>) getIntent().getSerializableExtra("data");
        adapter.getData().addAll(data);
        // 添加好友时全部选中
        adapter.getSelectedUsers().addAll(data);
        // Invalidating rather than only notifying makes the grid rebuild every cell, so the
        // preselected state is drawn.
        adapter.notifyDataSetInvalidated();
    }
}

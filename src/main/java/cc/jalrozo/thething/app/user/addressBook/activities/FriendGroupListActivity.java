/*
 * Shows the user's friend groups in a list loaded from the server, with a navigation bar item that
 * opens SelectedFriendActivity with action 1 to create a group. Tapping a row opens
 * GroupDetailsActivity with that group and action 2. A broadcast receiver, registered in initViews
 * and unregistered in onDestroy, re-runs fillData whenever the reload-group action is sent, so
 * other screens can refresh this list. fillData shows a progress dialog and replaces the adapter
 * contents on success.
 */
package cc.jalrozo.thething.app.user.addressBook.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.DialogUtils;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.common.widget.TTTextView;
import cc.jalrozo.thething.app.user.addressBook.adapter.FriendGroupListAdapter;
import cc.jalrozo.thething.app.user.addressBook.model.FriendGroupModel;
import cc.jalrozo.thething.app.user.addressBook.request.FriendGroupListRequest;
import cc.jalrozo.thething.app.user.addressBook.response.FriendGroupListResponse;
import com.android.volley.VolleyError;


import org.json.JSONObject;

public class FriendGroupListActivity extends TTBaseActivity {
    private NavigationBar navigationBar;
    private ListView listView;
    private FriendGroupListAdapter adapter;

    /**
     * Refetches the list on the reload action; the filter registered in initViews admits only that
     * action, and the equals check repeats the test.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("cc.jalrozo.theting.action.ACTION_RELOAD_GROUP_DATA")) {
                fillData();
            }
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_friend_group_list;
    }

    @Override
    protected void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setTitle("朋友分组");
        setNavigationBarRightItem();
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new FriendGroupListAdapter(mContext);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FriendGroupModel model = (FriendGroupModel) parent.getItemAtPosition(position);
                Intent intent = new Intent(mContext, GroupDetailsActivity.class);
                // The model is put into the extra directly, which compiles only because
                // FriendGroupModel is Serializable or Parcelable.
                intent.putExtra("data", model);
                intent.putExtra("action", 2);
                startActivity(intent);
            }
        });

        // The receiver is registered here and removed in onDestroy, so it stays active for the
        // activity's whole lifetime.
        registerReceiver(receiver, new IntentFilter("cc.jalrozo.theting.action.ACTION_RELOAD_GROUP_DATA"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void setNavigationBarRightItem() {
        TTTextView text = new TTTextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        text.setLayoutParams(params);
        text.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        text.setText("新建");
        text.setTextColor(getResources().getColor(R.color.color_ff4d6a));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_font_size_middle));
        navigationBar.setRightView(text);

        ((LinearLayout) text.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelectedFriendActivity.class);
                intent.putExtra("action", 1);//Add new group
                startActivity(intent);
            }
        });
    }

    @Override
    protected void fillData() {
        // The dialog is dismissed on both the success and error paths of the callback.
        DialogUtils.showProgressDialog(mActivity);
        FriendGroupListRequest request = new FriendGroupListRequest(mContext, new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                DialogUtils.dismissProgressDialog();
                FriendGroupListResponse resp = new FriendGroupListResponse(response);
                if(resp.getStatusCode() == StatusCode.SC_OK) {
                    // Clearing before addAll replaces the list, so a reload triggered by the
                    // broadcast does not duplicate groups.
                    adapter.getData().clear();
                    adapter.getData().addAll(resp.getData());
                    adapter.notifyDataSetChanged();
                }else{
                    // On a non-OK status the previous list stays on screen and only the server
                    // message is shown.
                    ToastUtil.showMessage(mContext, resp.getStatusMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
                ToastUtil.showMessage(mContext, "获取数据失败");
            }
        });
        request.request();
    }
}

/*
 * Shows the messages related to the logged-in user in a list that refreshes on pull-down and loads
 * more on pull-up. Both gestures call fillData, which sends the user id and the lastMessage
 * cursor. The reply replaces the list when the cursor is null and is appended otherwise, and the
 * cursor then moves to the last message received.
 */
package cc.jalrozo.thething.app.user.me.activities;

import android.util.Log;
import android.widget.ListView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.message.adapter.MsgRelatedToMeListAdapter;
import cc.jalrozo.thething.app.message.model.MessageModel;
import cc.jalrozo.thething.app.message.response.MessageListResponse;
import cc.jalrozo.thething.app.user.me.request.MyMessageRequest;
import com.android.volley.VolleyError;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;

public class MyMessageActivity extends TTBaseActivity {

    private NavigationBar navigationBar;

    private PullToRefreshListView listView;

    private MsgRelatedToMeListAdapter adapter;

    /**
     * Paging cursor shared by the refresh handlers and fillData. Null means the next reply starts
     * the list over.
     */
    private MessageModel lastMessage;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_my_message;
    }

    @Override
    protected void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setTitle("我的消息");

        adapter = new MsgRelatedToMeListAdapter(mContext);

        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        // BOTH enables pull-down for a refresh and pull-up for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                lastMessage = null;
                fillData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Keeps the cursor, so this request asks for the messages after the last one
                // already shown.
                fillData();
            }
        });

    }

    @Override
    protected void fillData() {
        new MyMessageRequest(mContext, TTApplication.getLoginUserId(mContext), lastMessage, new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                listView.onRefreshComplete();
                MessageListResponse messageListResponse = new MessageListResponse(response);
                // The list is cleared before the empty check, so a pull-down that returns no
                // messages leaves the list empty.
                if (lastMessage == null)
                adapter.getData().clear();
                    // An empty page shows the no-more-data toast and leaves the cursor as it was,
                    // so another pull-up sends the same request again.
                    if (messageListResponse.getData().size() == 0) {
                        ToastUtil.showMessage(mContext, "无更多数据!");
                    }else {
                        // The last message of this page becomes the cursor for the next pull-up.
                        MessageModel messageModel = messageListResponse.getData().get(messageListResponse.getData().size() - 1);
                        adapter.getData().addAll(messageListResponse.getData());
                        if (lastMessage == null || !lastMessage.equals(messageModel))
                        lastMessage = messageModel;
                    }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the spinner stops and the error is logged; the list and the
                // cursor are left unchanged.
                listView.onRefreshComplete();
                Log.e("TAG", error.getLocalizedMessage() + "");
            }
        }).request();
    }
}

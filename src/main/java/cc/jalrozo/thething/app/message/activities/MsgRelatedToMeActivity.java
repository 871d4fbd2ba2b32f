/*
 * Shows the messages that concern the current user, parsed from a JSON string cached in shared
 * preferences under "message_list". fillData parses the string into MessageModel items and sorts
 * them newest first. It saves the newest createTime as "last_create_time", empties the cache and
 * gives the list to the adapter. It then broadcasts that messages were read.
 */
package cc.jalrozo.thething.app.message.activities;

import android.content.Intent;
import android.widget.ListView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.utils.SharedUtil;
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.message.adapter.MsgRelatedToMeListAdapter;
import cc.jalrozo.thething.app.message.model.MessageModel;
import cc.jalrozo.thething.app.message.response.MessageListResponse;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgRelatedToMeActivity extends TTBaseActivity {

    private NavigationBar navigationBar;
    private MsgRelatedToMeListAdapter adapter;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_msg_related_to_me;
    }

    @Override
    protected void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setTitle("新消息");

        ListView listView = (ListView) findViewById(R.id.list_view);
        adapter = new MsgRelatedToMeListAdapter(mContext);
        listView.setAdapter(adapter);

    }

    @Override
    protected void fillData() {
        String messagesJson = SharedUtil.getString(mContext, "message_list");
        if(!StringUtil.isNullOrEmpty(messagesJson)) {
            try {
                JSONObject jsonObject = new JSONObject(messagesJson);
                MessageListResponse response = new MessageListResponse(jsonObject);

                List<MessageModel> list = response.getData();
                // Sorts by createTime, newest first. For times 5 and 9, compare(5, 9) returns 1,
                // so 9 comes first and list.get(0) is the newest item.
                Collections.sort(list ,new Comparator<MessageModel>() {
                    @Override
                    public int compare(MessageModel s1, MessageModel s2) {
                        return (s1.getCreateTime() == s2.getCreateTime()) ? 0 : (s1.getCreateTime() > s2.getCreateTime()) ? -1 : 1;
                    }
                });
                // An empty list skips this, so the last_create_time stored earlier stays as it
                // was.
                if(list.size() > 0) {
                    SharedUtil.putLong(mContext, "last_create_time", list.get(0).getCreateTime());
                }

                // With the cache emptied, a later fillData finds no JSON and does not refill the
                // adapter.
                SharedUtil.putString(mContext, "message_list", "");
                adapter.getData().clear();
                adapter.getData().addAll(list);
                adapter.notifyDataSetChanged();

            } catch( JSONException e) {
                e.printStackTrace();
            }
        }

        // Sent on every call, whether the cache was empty, parsed or threw a JSONException.
        Intent intent = new Intent("cc.jalrozo.thething.action.ACTION_MESSAGE_ALREADY_READ");
        sendBroadcast(intent);

    }
}

/*
 * Shows the logged-in user's stored reminder messages, newest first, in a tab of MainActivity, and
 * marks them read. The list loads from the ReminderMessage table on first fill, each time the
 * fragment is shown again, and on each ACTION_NEW_MESSAGE broadcast. Marking read writes every
 * shown row back in one transaction and then sends that same broadcast. The broadcast also reaches
 * this fragment's own receiver, which reloads the list.
 */
package cc.jalrozo.thething.app.message.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.common.base.TTBaseFragment;
import cc.jalrozo.thething.app.db.DaoFactory;
import cc.jalrozo.thething.app.db.dao.ReminderMessageDao;
import cc.jalrozo.thething.app.db.entities.ReminderMessage;
import cc.jalrozo.thething.app.message.adapter.MessageListAdapter;
import cc.jalrozo.thething.app.post.activities.PostDetailActivity;
import cc.jalrozo.thething.app.post.model.PostModel;
import cc.jalrozo.thething.app.startup.activities.MainActivity;

import java.util.List;

public class MessageFragment extends TTBaseFragment {

    private ListView listView;
    private MessageListAdapter adapter;

    private ReminderMessageDao messageDao;
    private MainActivity mainActivity;

    /**
     * Registration in initViews and removal in onDestroyView must stay paired, because
     * unregistering a receiver that was never registered throws.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("cc.jalrozo.thething.action.ACTION_NEW_MESSAGE")) {
                loadMessageList();
            }
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initViews(View view) {
        messageDao = DaoFactory.getReminderMessageDao(mContext);

        // The host must be a MainActivity; any other host makes this cast throw
        // ClassCastException.
        mainActivity = (MainActivity) (mContext);
        listView = (ListView) view.findViewById(R.id.list_view);
        adapter = new MessageListAdapter(mContext);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row opens the post detail screen with a PostModel that carries only
                // the post id.
                ReminderMessage message = (ReminderMessage) parent.getItemAtPosition(position);
                PostModel postModel = new PostModel(null);
                postModel.setPostId(message.getPostId());

                Intent intent = new Intent(mContext, PostDetailActivity.class);
                intent.putExtra("data", postModel);
                startActivity(intent);
            }
        });

        resetNavigation();

        mContext.registerReceiver(receiver, new IntentFilter("cc.jalrozo.thething.action.ACTION_NEW_MESSAGE"));
    }

    @Override
    protected void fillData() {
        // Loading comes first so that markMessageAsRead marks the rows just read from the
        // database.
        loadMessageList();

        markMessageAsRead();
    }

    private void loadMessageList() {
        // Only rows whose ReceiverId is the logged-in user are read, sorted by CreateTime
        // descending. The adapter's list is then replaced rather than appended to.
        List<ReminderMessage> messages = messageDao.queryBuilder()
                .where(ReminderMessageDao.Properties.ReceiverId.eq(TTApplication.getLoginUserId(mContext)))
                .orderDesc(ReminderMessageDao.Properties.CreateTime)
                .list();

        adapter.getData().clear();
        adapter.getData().addAll(messages);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if(!hidden) {
            // resetNavigation already marks the rows loaded earlier. The second markMessageAsRead
            // after loading covers rows stored since then.
            resetNavigation();

            loadMessageList();

            markMessageAsRead();
        }
    }

    private void resetNavigation() {
        mainActivity.getNavigationBar().restoreTitleView();
        mainActivity.getNavigationBar().setTitle("消息");
        // The bar belongs to MainActivity, so its title, back view and right view are reset each
        // time this tab is shown.
        mainActivity.getNavigationBar().setBackView(null);
        mainActivity.getNavigationBar().setRightView(null);

        markMessageAsRead();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mContext.unregisterReceiver(receiver);
    }

    private void markMessageAsRead() {
        // Every row the adapter holds is marked, whether or not it was already read, and the whole
        // list is written in one transaction.
        for(ReminderMessage message : adapter.getData()) {
            message.setIsRead(true);
        }
        messageDao.updateInTx(adapter.getData());

        // The broadcast also triggers this fragment's own receiver, so each mark is followed by a
        // reload from the database.
        mContext.sendBroadcast(new Intent("cc.jalrozo.thething.action.ACTION_NEW_MESSAGE"));
    }
}

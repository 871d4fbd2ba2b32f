/*
 * Shows a pull-to-refresh list of posts, loaded page by page through PostWithHelpRequest, with the
 * last loaded post kept as the paging cursor. The first load, a pull, or a broadcast of the
 * new-post action resets the cursor, and the list is cleared when the reply arrives. Reaching the
 * last item asks for the page after that cursor. Tapping a post opens PostDetailActivity for a
 * result, and onActivityResult then patches or removes the tapped row in place. A header and a
 * floating snack bar show the count of messages related to the user, and both open
 * MsgRelatedToMeActivity.
 */
package cc.jalrozo.thething.app.post.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.message.activities.MsgRelatedToMeActivity;
import cc.jalrozo.thething.app.post.activities.PostDetailActivity;
import cc.jalrozo.thething.app.post.adapter.PostListAdapter;
import cc.jalrozo.thething.app.post.model.PostModel;
import cc.jalrozo.thething.app.post.request.PostWithHelpRequest;
import cc.jalrozo.thething.app.post.response.PostListResponse;
import com.android.volley.VolleyError;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;

/**
 * Description:有期望的帖子
 */
public class PostWithHelpFragment extends PostFragment {

    /**
     * Tags detail requests so that onActivityResult handles only results coming back from
     * PostDetailActivity.
     */
    private static final int REQUEST_CODE = 1;

    private PullToRefreshListView postListView;
    /**
     * Chooses how the next reply is applied: true clears the adapter first and false appends. It
     * starts true so that the load from initViews replaces the list.
     */
    private boolean isRefresh = true;
    /**
     * Paging cursor passed to each request, where null asks for the first page. It is set to the
     * last post of each non-empty page.
     */
    private PostModel lastPost;
    private PostListAdapter adapter;
    /** Installed in initViews; an empty page removes it and the next refresh puts it back. */
    private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener;

    private Handler handler = new Handler();

    /**
     * Adapter index of the post last opened for details; onActivityResult uses it to find the row
     * to update or remove.
     */
    private int clickItemPosition;

    /**
     * Header holding messageLabel, added to the list only while showHeaderViewIf has a nonzero
     * message count.
     */
    private View headerView;
    private TextView messageLabel;
    /**
     * Floating copy of the message count, shown while the header has scrolled out of view.
     */
    private TextView messageSnackBar;

    @Override
    protected int getLayoutResource() {
        return R.layout.post_with_help_fragment;
    }

    @Override
    protected void initViews(View rootView) {

        postListView = (PullToRefreshListView) rootView.findViewById(R.id.post_list);

        adapter = new PostListAdapter(mContext);
        postListView.setAdapter(adapter);
        headerView = LayoutInflater.from(mContext).inflate(R.layout.new_message_related_to_me_view, null, false);
        messageSnackBar = (TextView)rootView.findViewById(R.id.messageToast);
        // Clicking the snack bar reuses the header label's click, so both open the same message
        // screen.
        messageSnackBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageLabel.performClick();
            }
        });
        messageLabel = (TextView)headerView.findViewById(R.id.message_label);
        messageLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MsgRelatedToMeActivity.class);
                startActivity(intent);
            }
        });

        // A pull resets the cursor, so loadData fetches the first page and the reply replaces the
        // list.
        postListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                lastPost = null;
                loadData();
            }
        });

        // The listener is kept in a field so loadData can detach and later reattach the same
        // instance.
        postListView.setOnLastItemVisibleListener(lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Appends the page that follows lastPost.
                isRefresh = false;
                loadData();
            }
        });

        adapter.setOnItemClickListener(new PostListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, PostModel postModel, boolean showKeyboard) {
                // Closes any open action layout before leaving for the detail screen.
                adapter.hiddenActionLayout();
                if (null != postModel) {
                    // Remembers the row, then passes the post and whether to open the keyboard;
                    // the result comes back under REQUEST_CODE.
                    clickItemPosition = position;
                    Intent intent = new Intent(mContext, PostDetailActivity.class);
                    intent.putExtra("data", postModel);
                    intent.putExtra("showKeyboard", showKeyboard);
                    ((TTBaseActivity)mContext).startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });

        postListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == SCROLL_STATE_IDLE){
                    adapter.hiddenActionLayout();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The snack bar is toggled only while the header count is not one, and
                // showHeaderViewIf adds headerView when the count is one. This ties the snack bar
                // to the header being present. Positions 0 and 1 count as the header still being
                // in view.
                if (postListView.getRefreshableView().getHeaderViewsCount() != 1) {
                    if (view.getFirstVisiblePosition() <= 1){
                        if (messageSnackBar.getVisibility() == View.VISIBLE) {
                            messageSnackBar.setVisibility(View.GONE);
                        }
                    } else {
                        if (messageSnackBar.getVisibility() == View.GONE) {
                            messageSnackBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        // Any broadcast with this action reloads the first page, as a pull would; the receiver is
        // unregistered in onDestroyView.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cc.jalrozo.thething.action.ACTION_NEW_POST_WITH_HELP");
        mContext.registerReceiver(receiver, intentFilter);

        loadData();

    }

    /**
     * Sends one page request keyed by lastPost. The reply is applied according to isRefresh as it
     * stands when the reply arrives, not when the request was sent.
     */
    private void loadData(){
        PostWithHelpRequest request = new PostWithHelpRequest(mContext, lastPost, new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                // Stops the pull indicator whether or not the status is OK.
                postListView.onRefreshComplete();
                PostListResponse postListResponse = new PostListResponse(response);
                if(postListResponse.getStatusCode() == StatusCode.SC_OK){
                    if (isRefresh) {
                        // Clearing happens only on success, so a refresh that fails keeps the old
                        // rows.
                        adapter.getData().clear();
                        // Reattaches the last-item listener in case an earlier empty page removed
                        // it.
                        postListView.setOnLastItemVisibleListener(lastItemVisibleListener);
                    }
                    // An empty page means no more posts, so scrolling to the end stops asking for
                    // more until the next refresh. For example, pages of 20, 20 and 0 posts leave
                    // 40 rows and no listener.
                    if(postListResponse.getData().size() == 0){
                        postListView.setOnLastItemVisibleListener(null);
                    }else {
                        // The last post of the page becomes the cursor for the next request.
                        PostModel post = postListResponse.getData().get(postListResponse.getData().size()-1);
                        adapter.getData().addAll(postListResponse.getData());
                        if (lastPost == null || !lastPost.equals(post)) {
                            lastPost = post;
                        }
                    }

                    adapter.notifyDataSetChanged();
                }else{
                    ToastUtil.showMessage(mContext, postListResponse.getStatusMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", "" + error.getLocalizedMessage());
                // A failure also stops the pull indicator and leaves the rows and the cursor
                // untouched.
                postListView.onRefreshComplete();
                ToastUtil.showMessage(mContext, "获取数据失败!");
            }
        });

        request.request();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the detail screen is handled here; anything else goes
        // straight to the superclass.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The detail screen sends back its copy of the post under the same "data" key used to
            // open it.
            PostModel post = (PostModel) data.getSerializableExtra("data");
            if (post == null || clickItemPosition == -1) {
                return;
            }
            // A deleted post drops its row. Otherwise the existing row object stays in place and
            // takes the returned counts, praise, answer, favourite, preview, brand and model
            // fields.
            if(post.isDelete()){
                adapter.getData().remove(clickItemPosition);

            }else {
                PostModel postModel = adapter.getData().get(clickItemPosition);
                postModel.setCommentCount(post.getCommentCount());
                postModel.setPraisedUserList(post.getPraisedUserList());
                postModel.setPraised(post.isPraised());
                postModel.setFixed(post.isFixed());
                postModel.setAnswerContent(post.getAnswerContent());

                postModel.setAnswerId(post.getAnswerId());
                postModel.setAnswerType(post.getAnswerType());
                postModel.setAnswerUserNickname(post.getAnswerUserNickname());
                postModel.setPostPreviewModel(post.getPostPreviewModel());
                postModel.setFavorited(post.isFavorited());
                postModel.setFixed(post.isFixed());
                postModel.setBrand(post.getBrand());
                postModel.setModel(post.getModel());
                postModel.setAnswerContent(post.getAnswerContent());
                postModel.setAnswerModel(post.getAnswerModel());
            }
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("cc.jalrozo.thething.action.ACTION_NEW_POST_WITH_HELP")) {
                isRefresh = true;
                lastPost = null;
                loadData();
            }
        }
    };

    /**
     * Starts a refresh if the list is already at the top. Otherwise it smooth-scrolls upward and,
     * after HomeFragment.listViewScrollToTopIntervalMS, jumps to position 0 if the scroll has not
     * reached it; this branch does not call setRefreshing.
     */
    public void refreshingIf() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (postListView.getRefreshableView().getFirstVisiblePosition() == 0) {
                    postListView.setRefreshing(true);
                } else {
                    postListView.getRefreshableView().smoothScrollToPosition(0);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (postListView.getRefreshableView().getFirstVisiblePosition() != 0) {
                                postListView.getRefreshableView().setSelection(0);
                            }
                        }
                    }, HomeFragment.listViewScrollToTopIntervalMS);
                }
            }
        });
    }


    /**
     * Zero removes the header and hides the snack bar. A nonzero count adds the header when the
     * list holds one header, removing it first so it is not added twice, then writes the count
     * into both views. The method does nothing while the fragment is not attached, since getString
     * needs an attached fragment.
     */
    @Override
    public void showHeaderViewIf(int messageCount) {
        if (isAdded()) {
            if (messageCount == 0) {
                postListView.getRefreshableView().removeHeaderView(headerView);
                messageSnackBar.setVisibility(View.GONE);
            } else {
                if (postListView.getRefreshableView().getHeaderViewsCount() == 1) {
                    postListView.getRefreshableView().removeHeaderView(headerView);
                    // Passing false makes the header not selectable, so list item clicks skip it.
                    postListView.getRefreshableView().addHeaderView(headerView, null, false);
                }
                messageLabel.setText(getString(R.string.new_message_relate_to_me, messageCount));
                messageSnackBar.setText(getString(R.string.new_message_relate_to_me, messageCount));
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call in initViews, so each created view registers once
        // and is unregistered here.
        mContext.unregisterReceiver(receiver);
    }
}

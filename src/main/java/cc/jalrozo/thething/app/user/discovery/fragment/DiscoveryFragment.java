/*
 * Shows the discover list with pull-to-refresh and loads it a page at a time through
 * DiscoverListRequest. lastDiscoverModel acts as the paging cursor: null asks for the first page,
 * otherwise it is the last item loaded so far. The refresh and list-end listeners share
 * requestCount and isLoading with the response callbacks, which drops stale replies and avoids
 * repeated loads at the end of the list. The host MainActivity's navigation bar is set up for this
 * screen when the views are created and again whenever the fragment is shown after being hidden.
 */
package cc.jalrozo.thething.app.user.discovery.fragment;

import android.util.Log;
import android.view.View;
import android.widget.ListView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseFragment;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.startup.activities.MainActivity;
import cc.jalrozo.thething.app.user.discovery.adapter.DiscoverListAdapter;
import cc.jalrozo.thething.app.user.discovery.model.DiscoverModel;
import cc.jalrozo.thething.app.user.discovery.request.DiscoverListRequest;
import cc.jalrozo.thething.app.user.discovery.response.DiscoverListResponse;
import com.android.volley.VolleyError;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class DiscoveryFragment extends TTBaseFragment {
    private PullToRefreshListView discoverList;
    private DiscoverListAdapter adapter;

    private MainActivity mainActivity;

    /**
     * A null cursor means the next reply replaces the list rather than being added to it.
     */
    private DiscoverModel lastDiscoverModel;

    /** Counts the requests sent; only the reply to the latest one is applied. */
    private int requestCount;

    /** True while a request is in flight, so reaching the end again does not send another. */
    private boolean isLoading;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_discover;
    }

    @Override
    protected void initViews(View view) {
        // The cast requires this fragment to be hosted by MainActivity, whose navigation bar
        // resetNavigation changes.
        mainActivity =(MainActivity)getActivity();

        resetNavigation();

        discoverList =(PullToRefreshListView)view.findViewById(R.id.discover_list);
        adapter =new DiscoverListAdapter(mContext);
        discoverList.setAdapter(adapter);
        discoverList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing the cursor makes the request ask for the first page again, and its
                // reply clears the existing rows before adding the new ones.
                lastDiscoverModel =null;
                fillData();
            }
        });
        discoverList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!isLoading)
                    fillData();
            }
        });
    }

    @Override
    protected void fillData() {
        // For example, a load-more sends request 3, and then a pull to refresh sends request 4.
        // When request 3's reply arrives it sees 3 != 4 and is ignored, so an old page is not
        // appended after the refresh. isLoading stays true until request 4 answers.
        final int sent = ++requestCount;
        isLoading = true;
        DiscoverListRequest request=new DiscoverListRequest(mContext, lastDiscoverModel, new TTResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                // A reply overtaken by a newer request (a pull to refresh) is dropped.
                if (sent != requestCount)
                    return;
                isLoading = false;
                // Stops the refresh indicator for pull-to-refresh and for end-of-list loads alike.
                discoverList.onRefreshComplete();

                DiscoverListResponse response=new DiscoverListResponse(json);
                if(response.getStatusCode()==HttpStatus.SC_OK)
                {
                    if (lastDiscoverModel==null)
                        adapter.getData().clear();
                    // An empty page leaves the list and cursor unchanged and limits the list to
                    // pulling from the top.
                    if (response.getData().size()==0)
                        discoverList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    else
                    {
                        // The last item of this page becomes the cursor for the next end-of-list
                        // load.
                        DiscoverModel discoverModel=response.getData().get(response.getData().size()-1);
                        if (lastDiscoverModel==null||!lastDiscoverModel.equals(discoverModel))
                            lastDiscoverModel=discoverModel;
                        adapter.getData().addAll(response.getData());
                    }

                    adapter.notifyDataSetChanged();
                }
                else
                {
                    // Any status other than 200 shows the server's message and leaves the rows
                    // unchanged.
                    ToastUtil.showMessage(mContext,response.getStatusMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError){
                if (sent != requestCount)
                    return;
                isLoading = false;
                discoverList.onRefreshComplete();
                ToastUtil.showMessage(mContext,"获取数据失败");
                // Appending "" turns a null error message into text before it is logged.
                Log.e("TAG",volleyError.getLocalizedMessage()+"");
            }
        });

        // The request is sent only after its callbacks are in place. isLoading is already true
        // here, so the list end cannot start a second load meanwhile.
        request.request() ;
    }


    private void resetNavigation()
    {
        mainActivity.getNavigationBar().restoreTitleView();
        mainActivity.getNavigationBar().setTitle("发现");
        mainActivity.getNavigationBar().setBackView(null);
        mainActivity.getNavigationBar().setRightView(null);
    }

    /**
     * Each time the fragment becomes visible again, this reapplies its title and clears the back
     * and right views of the shared navigation bar.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden)
            resetNavigation();
    }
}

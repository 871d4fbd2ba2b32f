/*
 * Shows a user's friends in a five-column grid inside PersonalHomeActivity, paged with the last
 * friend shown as cursor. fillData only stores the user id; onResume clears the cursor and the
 * items and loads the first page, so the grid is rebuilt each time the fragment resumes, and
 * loadData relies on userId already being set. Later pages load through the listener installed in
 * onHiddenChanged, with the same in-flight blocking and end-of-data rules as the activities tab.
 * Tapping a friend opens PersonalHomeActivity for that friend, and resetFragmentLayout estimates
 * the grid height from its row count.
 */
package cc.jalrozo.thething.app.user.me.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseFragment;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.MeasureGridView;
import cc.jalrozo.thething.app.user.me.activities.PersonalHomeActivity;
import cc.jalrozo.thething.app.user.me.adapter.UserFriendListAdapter;
import cc.jalrozo.thething.app.user.me.model.UserFriendModel;
import cc.jalrozo.thething.app.user.me.request.UserFriendListRequest;
import cc.jalrozo.thething.app.user.me.response.UserFriendListResponse;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class UserFriendsFragment extends TTBaseFragment {
    private MeasureGridView gridView ;
    private UserFriendListAdapter adapter ;
    private LinearLayout fragmentLayout ;

    private long userId ;
    private PersonalHomeActivity activity ;
    /**
     * Paging cursor, the last friend of the newest appended page; null means request the first
     * page.
     */
    private UserFriendModel lastFriend ;
    /**
     * True once a page brings nothing new; onHiddenChanged then leaves the paging listener unset.
     */
    private boolean isNoMoreData = false ;

    /**
     * 图片宽度
     */
    private int itemImageWidth = 0 ;


    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_user_friends;
    }

    @Override
    protected void initViews(View view) {
        // Screen width minus 60dp of spacing, split across five columns; e.g. 1080px wide with
        // dip2px(60) = 180 gives 900 / 5 = 180px, later added to each row as the image height.
        itemImageWidth = ( ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(60) ) / 5 ;

        // mContext is cast, so the fragment only works inside PersonalHomeActivity.
        activity = (PersonalHomeActivity) mContext ;
        fragmentLayout = (LinearLayout) view.findViewById(R.id.layout) ;
        gridView = (MeasureGridView) view.findViewById(R.id.grid_view) ;
        adapter = new UserFriendListAdapter(mContext) ;
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                UserFriendModel user = (UserFriendModel) adapterView.getItemAtPosition(position) ;
                Intent intent = new Intent(mContext , PersonalHomeActivity.class);
                // Opens the same activity for the tapped friend, with the friend's id under
                // "data".
                intent.putExtra("data" , user.getUserId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void fillData() {
        // Only stores the id; loading starts in onResume.
        userId = getArguments().getLong("data");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset before loading so the rebuilt grid starts at the first page and holds no
        // duplicates from earlier visits.
        lastFriend = null ;
        adapter.getData().clear();
        loadData() ;
    }

    private void loadData() {
        // Blocks load-more triggers until this request answers; both callbacks re-enable them.
        activity.setCanLoadMore(false);
        new UserFriendListRequest(mContext, userId,lastFriend , new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                UserFriendListResponse resp = new UserFriendListResponse(response);
                if (resp.getStatusCode() == StatusCode.SC_OK) {
                    if (resp.getData().size()==0) {
                        isNoMoreData = true ;
                        // Only the shown tab owns the paging listener; a hidden tab leaves it alone.
                        if (!isHidden())
                            activity.setOnLastItemVisibleListener(null);
                        resetFragmentLayout() ;
                    } else {
                        UserFriendModel newLastFriend = resp.getData().get(resp.getData().size()-1) ;
                        // A page ending on the current cursor counts as no new data: nothing is
                        // appended and paging stops.
                        if (lastFriend != null && lastFriend.equals(newLastFriend)) {
                            isNoMoreData = true ;
                            if (!isHidden())
                                activity.setOnLastItemVisibleListener(null);
                        } else {
                            isNoMoreData = false ;
                            adapter.getData().addAll(resp.getData());
                            adapter.notifyDataSetChanged();
                            // The cursor advances only after the friends are appended.
                            lastFriend = newLastFriend ;
                            resetFragmentLayout() ;
                        }
                    }
                } else {
                    ToastUtil.showMessage(mContext , resp.getStatusMessage());
                }
                activity.setCanLoadMore(true);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showMessage(mContext , "获取数据失败");
                // An error leaves lastFriend unchanged, so the next trigger asks for the same page
                // again.
                activity.setCanLoadMore(true);
            }
        }).request();
    }

    private void resetFragmentLayout() {
        // The cast assumes fragmentLayout sits inside a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentLayout.getLayoutParams() ;
        int totalHeight = 0 ;
        ListAdapter adapter = gridView.getAdapter();
        // The adapter is set in initViews; without one the container just takes the screen height.
        if (adapter == null) {
            params.height = ScreenUtil.getScreenHeight() ;
        } else {
            final int columns = 5 ;
            int verticalBorderHeight = ScreenUtil.dip2px(10) ;
            // Rounded up, and 0 rows for no friends (-1 / 5 + 1 gave a row to measure with no item).
            int rowNum = (adapter.getCount() + columns - 1) / columns;
            // Example: 12 friends give rowNum = (12 + 4) / 5 = 3, and each row's height is the
            // measured height of the item at that row index plus itemImageWidth.
            for (int i = 0 ; i < rowNum ; i ++ ) {
                View listItem = adapter.getView(i, null, gridView);
                listItem.measure(0,0);
                totalHeight += listItem.getMeasuredHeight() + itemImageWidth ;
            }
            // Adds one gap per space between rows and the bottom padding; e.g. three rows of 200px
            // with a gap of 30px give 600 + 60 + padding.
            params.height = totalHeight+ verticalBorderHeight*(rowNum -1 )+ gridView.getPaddingBottom() ;
            // The container is never shorter than the screen.
            if (params.height < ScreenUtil.getScreenHeight()) {
                params.height = ScreenUtil.getScreenHeight() ;
            }
        }
        fragmentLayout.setLayoutParams(params);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A shown tab that still has data takes paging back from whichever tab held it.
        if (!hidden && !isNoMoreData) {
            activity.setCanLoadMore(true);
            activity.setOnLastItemVisibleListener(onLastItemVisibleListener);
        }
    }
    /**
     * Installed on the activity by onHiddenChanged; each trigger loads the page after lastFriend.
     */
    public PersonalHomeActivity.OnLastItemVisibleListener onLastItemVisibleListener = new PersonalHomeActivity.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            loadData() ;
        }
    };
}

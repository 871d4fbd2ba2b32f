/*
 * Lists a user's post activities inside PersonalHomeActivity and pages through them with a cursor,
 * the last item already shown. fillData reads the user id from the arguments and loads the first
 * page; later pages load when the activity fires onLastItemVisible on the listener this tab
 * installs in onHiddenChanged. Each request blocks further load-more triggers and releases them on
 * every outcome. An empty page, or one ending on the current cursor, marks the end of the data.
 * Items get a "MM-dd" day label only on the first item of each day, and after each page the
 * container height is adjusted to the list.
 */
package cc.jalrozo.thething.app.user.me.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseFragment;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.DateUtil;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.MeasureListView;
import cc.jalrozo.thething.app.post.activities.PostDetailActivity;
import cc.jalrozo.thething.app.post.model.PostModel;
import cc.jalrozo.thething.app.user.me.activities.PersonalHomeActivity;
import cc.jalrozo.thething.app.user.me.adapter.UserActivitiesListAdapter;
import cc.jalrozo.thething.app.user.me.model.UserActivityModel;
import cc.jalrozo.thething.app.user.me.request.UserActivitiesListRequest;
import cc.jalrozo.thething.app.user.me.response.UserActivityResponse;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class UserActivitiesFragment extends TTBaseFragment  {
    private MeasureListView listView ;
    private UserActivitiesListAdapter adapter ;
    private LinearLayout fragmentLayout ;

    private PersonalHomeActivity activity ;
    private Calendar now ;
    private long userId ;
    /**
     * Day labels already handed out across all loaded pages, so each "MM-dd" label appears once,
     * on the first item of that day.
     */
    private List<String> formattedCreateTimeList ;
    private Calendar createTime ;
    /**
     * Paging cursor: the last item of the newest appended page, null before the first load, and
     * passed to the request as the position to continue from.
     */
    private UserActivityModel lastPost;
    /**
     * Set once a page brings nothing new; onHiddenChanged then stops re-installing the paging
     * listener.
     */
    private boolean isNoMoreData = false ;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_user_activities;
    }

    @Override
    protected void initViews(View view) {
        formattedCreateTimeList = new ArrayList<String>();
        now = Calendar.getInstance() ;
        now.setTime(new Date());
        createTime = Calendar.getInstance() ;
        // mContext is cast, so the fragment only works inside PersonalHomeActivity.
        activity = (PersonalHomeActivity) mContext ;
        fragmentLayout = (LinearLayout) view.findViewById(R.id.layout) ;
        listView = (MeasureListView) view.findViewById(R.id.post_list) ;
        adapter = new UserActivitiesListAdapter(mContext) ;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                UserActivityModel userActivity = (UserActivityModel )adapterView.getItemAtPosition(position);
                Intent intent = new Intent(mContext , PostDetailActivity.class);
                // A bare PostModel with only the post id set is what the detail screen receives
                // under "data".
                PostModel post = new PostModel(null);
                post.setPostId(userActivity.getPostId());
                intent.putExtra("data", post);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void fillData() {
        // Bundle.getLong yields 0 when the "data" key is absent.
        userId = getArguments().getLong("data");
        loadData() ;
    }
    private void loadData() {
        // Stops the activity from firing more load-more triggers while this request is in flight,
        // so scrolling does not send duplicate requests for the same cursor; every response path
        // re-enables it.
        activity.setCanLoadMore(false);
        new UserActivitiesListRequest(mContext, userId, lastPost, new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                UserActivityResponse resp = new UserActivityResponse(response);
                if (resp.getStatusCode() == StatusCode.SC_OK) {
                    if (resp.getData().size()==0) {
                        isNoMoreData = true ;
                        // Only the shown tab owns the paging listener; a hidden tab leaves it alone.
                        if (!isHidden())
                            activity.setOnLastItemVisibleListener(null);
                        resetFragmentLayout() ;
                    } else {
                        UserActivityModel newLastPost = resp.getData().get(resp.getData().size() -1);
                        // A page whose last item equals the current cursor counts as no new data:
                        // nothing is appended and paging stops.
                        if (lastPost != null && lastPost.equals(newLastPost)) {
                            if (!isHidden())
                                activity.setOnLastItemVisibleListener(null);
                            isNoMoreData = true ;
                        } else {
                            isNoMoreData = false ;
                            initDatasource(resp) ;
                            // The cursor advances only after the items are appended.
                            lastPost = newLastPost ;
                            resetFragmentLayout() ;
                        }
                    }
                } else {
                    ToastUtil.showMessage(mContext , resp.getStatusMessage());
                }
                // Re-enabled after both success and a non-OK status, so the status path can retry.
                activity.setCanLoadMore(true);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showMessage(mContext , "获取数据失败");
                // A network error changes neither lastPost nor isNoMoreData, so the next trigger
                // retries the same cursor.
                activity.setCanLoadMore(true);
            }
        }).request();
    }
    /**
     * Uses MATCH_PARENT when the list is at least as tall as the current height and the full
     * screen height otherwise; Math.abs copes with negative constants, e.g. a height of
     * MATCH_PARENT (-1) becomes 1, so any list with measured height 1 or more keeps MATCH_PARENT.
     */
    private void resetFragmentLayout() {
        listView.invalidate();
        // The cast assumes fragmentLayout sits inside a RelativeLayout.
        RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams)fragmentLayout.getLayoutParams() ;
        if (listView.getMeasuredHeight() >= Math.abs(params.height )) {
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT ;
            fragmentLayout.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , ScreenUtil.getScreenHeight()) ;
            fragmentLayout.setLayoutParams(newParams);
        }
    }

    /**
     * Installed on the activity by onHiddenChanged; each trigger loads the page after lastPost.
     */
    public PersonalHomeActivity.OnLastItemVisibleListener onLastItemVisibleListener = new PersonalHomeActivity.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            loadData() ;
        }
    };
    private void initDatasource(UserActivityResponse resp) {
        for (UserActivityModel model : resp.getData()) {
           // Example: two posts made on the same day, even if they come in different pages, give
           // the label to the first and an empty label to the second.
           String text = DateUtil.getInstance().format(model.getCreateTime() , "MM-dd") ;
            if (!formattedCreateTimeList.contains(text)) {
                formattedCreateTimeList.add(text) ;
                model.setFormattedCreateTime(text);
            } else {
                model.setFormattedCreateTime("");
            }
        }
        // Items are only ever appended, so the list grows across pages and is never reset here.
        adapter.getData().addAll(resp.getData());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Because a hidden tab never clears the listener, showing a tab that still has data makes
        // it the owner of paging again.
        if (!hidden && !isNoMoreData) {
            activity.setCanLoadMore(true);
            activity.setOnLastItemVisibleListener(onLastItemVisibleListener);
        }
    }
}

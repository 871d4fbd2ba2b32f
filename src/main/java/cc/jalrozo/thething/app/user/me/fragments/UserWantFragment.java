/*
 * Shows the posts a user wants in a two-column staggered list inside PersonalHomeActivity, paged
 * by page number. fillData reads the user id and requests page pageIdx; the paging listener raises
 * pageIdx and calls fillData again, so one method serves both the first and later pages. A failed
 * request lowers pageIdx back so the next trigger asks for the same page. After each page,
 * resetFragmentLayout works out the list height by walking each item into its column.
 */
package cc.jalrozo.thething.app.user.me.fragments;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseFragment;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.post.activities.PostDetailActivity;
import cc.jalrozo.thething.app.post.model.PostModel;
import cc.jalrozo.thething.app.user.me.activities.PersonalHomeActivity;
import cc.jalrozo.thething.app.user.me.adapter.UserWantListAdapter;
import cc.jalrozo.thething.app.user.me.model.UserWantModel;
import cc.jalrozo.thething.app.user.me.request.UserWantListRequest;
import cc.jalrozo.thething.app.user.me.response.UserWantListResponse;
import cc.jalrozo.thething.thirdparts.pinterestLikeAdapterView.MultiColumnListView;
import cc.jalrozo.thething.thirdparts.pinterestLikeAdapterView.internal.PLA_AdapterView;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class UserWantFragment extends TTBaseFragment {
    private MultiColumnListView listView ;
    private UserWantListAdapter adapter ;
    private LinearLayout fragmentLayout ;


    /**
     * 1-based number of the page last requested; raised before each next-page request and lowered
     * again when that request fails.
     */
    private int pageIdx = 1;
    private long userId ;
    private PersonalHomeActivity activity ;
    /**
     * True after an empty page; onHiddenChanged then stops installing the paging listener.
     */
    private boolean isNoMoreData = false ;
    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_user_want;
    }

    @Override
    protected void initViews(View view) {
        // mContext is cast, so the fragment only works inside PersonalHomeActivity.
        activity = (PersonalHomeActivity) mContext ;
        fragmentLayout = (LinearLayout) view.findViewById(R.id.fragment_layout) ;
        listView = (MultiColumnListView) view.findViewById(R.id.list) ;
        adapter = new UserWantListAdapter(mContext) ;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                UserWantModel want = (UserWantModel) parent.getItemAtPosition(position) ;
                Intent intent = new Intent(mContext , PostDetailActivity.class);
                // A bare PostModel with only the post id set is what the detail screen receives
                // under "data".
                PostModel post = new PostModel(null);
                post.setPostId(want.getPostId());
                intent.putExtra("data" , post);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void fillData() {
        // Blocks load-more triggers while the request runs; every response path re-enables them.
        activity.setCanLoadMore(false);
        // Read again on each call; Bundle.getLong yields 0 when the key is absent.
        userId = getArguments().getLong("data");
        new UserWantListRequest(mContext, userId, pageIdx, new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                UserWantListResponse resp = new UserWantListResponse(response);
                if (resp.getStatusCode() == StatusCode.SC_OK) {
                    if (resp.getData().size() == 0) {
                        isNoMoreData = true ;
                        // Only the shown tab owns the paging listener; a hidden tab leaves it alone.
                        if (!isHidden())
                            activity.setOnLastItemVisibleListener(null);
                        resetFragmentLayout() ;
                    } else {
                        // Pages are appended in order, so the list holds pages 1 to pageIdx.
                        adapter.getData().addAll(resp.getData());
                        adapter.notifyDataSetChanged();
                        isNoMoreData = false ;
                        resetFragmentLayout() ;
                    }
                } else {
                    isNoMoreData = false ;
                    // The failed page is uncounted; e.g. a failing page 3 sets pageIdx back to 2,
                    // and the next trigger raises it to 3 and retries.
                    pageIdx -- ;
                    ToastUtil.showMessage(mContext , resp.getStatusMessage());
                }
                activity.setCanLoadMore(true);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", ""+error.getLocalizedMessage());
                // Same rollback as a non-OK status, so a network failure also retries the same
                // page.
                pageIdx --;
                ToastUtil.showMessage(mContext , "获取数据失败");
                activity.setCanLoadMore(true);
            }
        }).request();
    }

    private void resetFragmentLayout() {
        // Measured and laid out at full screen width before the column walk below, which reads
        // each column's left edge.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtil.getScreenWidth(), View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = Integer.MAX_VALUE;
        listView.measure(widthMeasureSpec, heightMeasureSpec);
        listView.layout(0, 0,  listView.getMeasuredWidth(), listView.getMeasuredHeight());

        // The cast assumes fragmentLayout sits inside a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentLayout.getLayoutParams() ;
        int leftHeight = 0 ;
        int rightHeight = 0 ;
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            params.height = ScreenUtil.getScreenHeight() ;
        } else {
            // Each item is measured and handed to getNextColumn; a column whose left edge is 0 is
            // counted as the left one and any other as the right.
            for (int i = 0 ; i < adapter.getCount() ; i ++ ) {
                View listItem = adapter.getView(i, null, listView);
                listItem.measure(0,0);
                MultiColumnListView.Column column = listView.getNextColumn(true, i);
                // Each item adds a divider to its own column; the taller column's last one is taken off below.
                if (column.getColumnLeft() == 0) {
                    leftHeight += listItem.getMeasuredHeight() + listView.getDividerHeight() ;
                } else {
                    rightHeight += listItem.getMeasuredHeight() + listView.getDividerHeight();
                }
            }
            // The taller column sets the height; e.g. left 500 + 20 + 300 + 20 = 840 and right 400
            // + 20 = 420 give 840 - 20 + bottom padding.
            if (leftHeight > rightHeight) {
                params.height = leftHeight - listView.getDividerHeight() + listView.getPaddingBottom() ;
            } else {
                params.height = rightHeight - listView.getDividerHeight() + listView.getPaddingBottom() ;
            }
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
     * Each trigger moves to the next page and reuses fillData to request it.
     */
    public PersonalHomeActivity.OnLastItemVisibleListener onLastItemVisibleListener = new PersonalHomeActivity.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            pageIdx ++  ;
            fillData();
        }
    };
}

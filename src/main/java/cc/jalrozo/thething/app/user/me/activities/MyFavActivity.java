/*
 * Lists the user's favorites with keyword search, pull-down refresh, paging at the end of the
 * list, and delete on long press. Search, pull-down and reaching the last item all go through
 * loadData, which reads the search box and the lastFavModel cursor. Its reply either replaces the
 * list (cursor null) or appends to it, then moves the cursor to the last item. A load counter
 * drops replies that a newer load has overtaken. The intent's "mode" extra decides what a tap
 * does: open the detail screen, or broadcast the chosen favorite back and close.
 */
package cc.jalrozo.thething.app.user.me.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.base.TTSimpleResponse;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.DialogUtils;
import cc.jalrozo.thething.app.common.utils.SoftInputUtils;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.common.widget.TTEditText;
import cc.jalrozo.thething.app.post.activities.FavDetailActivity;
import cc.jalrozo.thething.app.post.model.FavoriteModel;
import cc.jalrozo.thething.app.post.request.DeleteFavRequest;
import cc.jalrozo.thething.app.user.me.adapter.MyFavListAdapter;
import cc.jalrozo.thething.app.user.me.request.FavListRequest;
import cc.jalrozo.thething.app.user.me.response.FavListResponse;
import com.android.volley.VolleyError;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;

public class MyFavActivity extends TTBaseActivity {

    /**
     * Values for the "mode" intent extra read in fillData. selectedMode turns the screen into a
     * picker; any other value behaves as previewMode.
     */
    public interface Mode {
        int previewMode = 0;
        int selectedMode = 1;
    }

    private NavigationBar navigationBar;

    private TTEditText searchEdt;

    private PullToRefreshListView listView;

    private MyFavListAdapter adapter;

    private int currentMode;

    /**
     * Paging cursor sent with each load. Null asks for the first page and makes the reply replace
     * the list. Otherwise the reply is appended after this item.
     */
    private FavoriteModel lastFavModel;

    /** Counts the loads sent; only the reply to the latest one is applied. */
    private int loadCount;

    /** True while a load is in flight, so reaching the end again does not send another. */
    private boolean isLoading;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_my_fav;
    }

    @Override
    protected void initViews() {

        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setTitle("我的收藏");

        searchEdt = (TTEditText) findViewById(R.id.search_edit);

        listView = (PullToRefreshListView) findViewById(R.id.list_view);

        // Only pull-down is enabled. Further pages are fetched by the last-item-visible listener
        // that loadData installs.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new MyFavListAdapter(mContext);
        listView.setAdapter(adapter);

        searchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean result = false;
                // Only the keyboard's search action starts a query. The cursor is reset so the
                // results replace the current list, and loadData reads the query text from
                // searchEdt itself. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SoftInputUtils.hideSoftInput(mContext, searchEdt);
                    lastFavModel = null;
                    loadData();
                    result = true;
                }
                return result;

            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts over from the first page with the current search text, so the
                // list is replaced rather than extended.
                lastFavModel = null;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A two-step confirmation: the first dialog offers delete or cancel, and only the
                // delete item (index 0) opens the confirm dialog that calls deleteFav.
                final FavoriteModel favoriteModel = (FavoriteModel) adapterView.getItemAtPosition(position);
                new AlertDialog.Builder(mContext)
                        .setItems(new String[]{"删除", "取消"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (which == 0) {
                                    new AlertDialog.Builder(mContext)
                                            .setTitle("提示")
                                            .setMessage("确认删除?")
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    deleteFav(favoriteModel);
                                                }
                                            })
                                            .setNegativeButton(android.R.string.cancel, null)
                                            .create()
                                            .show();
                                }
                                // The item dialog is closed whichever item was chosen.
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
                return true;
            }
        });


    }

    /**
     * Deletes one favorite on the server by its post id behind a progress dialog, which is
     * dismissed on both the success and the error path. On SC_OK the same model object is removed
     * from the adapter's list and the list is redrawn. Otherwise the server's status message is
     * shown and the list is left as it was.
     */
    private void deleteFav(final FavoriteModel favoriteModel) {
        DialogUtils.showProgressDialog(this);
        new DeleteFavRequest(mContext, favoriteModel.getPostId(), new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                DialogUtils.dismissProgressDialog();
                TTSimpleResponse resp = new TTSimpleResponse(response);
                if (resp.getStatusCode() == StatusCode.SC_OK) {
                    adapter.getData().remove(favoriteModel);
                    adapter.notifyDataSetChanged();
                } else{
                    ToastUtil.showMessage(mContext, resp.getStatusMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
                ToastUtil.showMessage(mContext, "删除收藏失败");
            }
        }).request();
    }

    @Override
    protected void fillData() {
        // The mode defaults to preview when the extra is absent. In selected mode a tap sends the
        // chosen favorite in a broadcast and finishes, so the result reaches the caller only if a
        // receiver for that action is registered.
        currentMode = getIntent().getIntExtra("mode", Mode.previewMode);
        if (currentMode == Mode.selectedMode) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    FavoriteModel fav = (FavoriteModel) adapterView.getItemAtPosition(position);

                    Intent intent = new Intent("cc.jalrozo.thething.action.ACTION_MY_FAV_SELECTED");
                    intent.putExtra("data", fav);
                    sendBroadcast(intent);
                    finish();
                }
            });
        } else {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    FavoriteModel favModel = (FavoriteModel) adapterView.getItemAtPosition(position);
                    Intent intent = new Intent(mContext, FavDetailActivity.class);
                    intent.putExtra("data", favModel);
                    startActivity(intent);
                }
            });
        }
        // First load: lastFavModel is still null here, so this fetches the first page with the
        // current search text.
        loadData();
    }

    private void loadData() {
        // Each load takes a new number. For example, if page load 2 is in flight when a search
        // sends load 3, loadCount becomes 3; the reply to load 2 then fails the check and is
        // ignored, so an old page is never appended to the new results.
        final int load = ++loadCount;
        // isLoading stays true until the reply to the latest load arrives, which stops the
        // last-item listener from sending duplicates.
        isLoading = true;
        new FavListRequest(mContext, searchEdt.getText().toString(), lastFavModel, new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply overtaken by a newer load (a search or a pull-down) is dropped.
                if (load != loadCount)
                    return;
                isLoading = false;
                listView.onRefreshComplete();
                FavListResponse resp = new FavListResponse(response);
                if (resp.getStatusCode() == StatusCode.SC_OK) {
                    // An empty page clears the list only when it was the first page, so a search
                    // with no hits shows an empty list. In every empty case the last-item listener
                    // is removed, so scrolling to the end stops sending requests.
                    if (resp.getData().size() == 0) {
                        if (lastFavModel == null) {
                            adapter.getData().clear();
                            adapter.notifyDataSetChanged();
                        }
                        listView.setOnLastItemVisibleListener(null);
                    } else {
                        // A first page replaces the old items; a later page is appended after
                        // them.
                        if (lastFavModel == null)
                            adapter.getData().clear();
                        adapter.getData().addAll(resp.getData());
                        adapter.notifyDataSetChanged();
                        // The last item in the adapter becomes the cursor for the next page.
                        if (adapter.getData().size() > 0)
                            lastFavModel = adapter.getData().get(adapter.getData().size() - 1);
                        // The listener is set again after each non-empty page, which turns paging
                        // back on after a new search or refresh. It skips loading while a
                        // pull-down refresh is running or another load is in flight.
                        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                            @Override
                            public void onLastItemVisible() {
                                if (!listView.isRefreshing() && !isLoading) {
                                    loadData();
                                }
                            }
                        });
                    }
                } else {
                    // On a non-OK status only the message is shown: the list, the cursor and the
                    // paging listener keep their state.
                    ToastUtil.showMessage(mContext, resp.getStatusMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors from overtaken loads are ignored for the same reason as stale replies, so
                // they cannot stop the spinner or reset isLoading for the newer load.
                if (load != loadCount)
                    return;
                isLoading = false;
                listView.onRefreshComplete();
                ToastUtil.showMessage(mContext, "获取数据失败");
            }
        }).request();
    }
}

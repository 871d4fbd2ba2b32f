/*
 * Lets the user pick tags from a grid and submit them, and keeps both the full tag list and the
 * user's chosen tags in shared preferences under "cached_tag". initViews reads the
 * "sourceActivity" extra, builds the navigation bar items and attaches a MyTagsAdapter. fillData
 * then fills that adapter's selected list, from the "my_tag" cache or a request, and its full data
 * list, from the "all_tag" cache or a request. These two adapter lists are the state every handler
 * shares: the grid draws from them, and the right-hand item posts the selected list with
 * SubmitMyTagsRequest, rewrites "my_tag" and finishes the screen, first opening
 * QuickAddFriendActivity when the source is "RegisterInfoActivity".
 */
package cc.jalrozo.thething.app.user.me.activities;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.base.TTSimpleResponse;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.DialogUtils;
import cc.jalrozo.thething.app.common.utils.SharedUtil;
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.common.widget.TTTextView;
import cc.jalrozo.thething.app.post.model.TagModel;
import cc.jalrozo.thething.app.post.request.PostTagRequest;
import cc.jalrozo.thething.app.post.response.PostTagResponse;
import cc.jalrozo.thething.app.user.auth.activities.QuickAddFriendActivity;
import cc.jalrozo.thething.app.user.me.adapter.MyTagsAdapter;
import cc.jalrozo.thething.app.user.me.request.SubmitMyTagsRequest;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

/**
 * 标签选择Activity
 */
public class MyTagsActivity extends TTBaseActivity {

    /* 标签 Grid view */
    private GridView gridView;

    /* NavigationBar */
    private NavigationBar navigationBar;

    /* 本类Adapter的实例 */
    private MyTagsAdapter adapter;

    /* 从那个Activity里进到本Activity来 */
    private String sourceActivity;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_my_tags;
    }

    @Override
    protected void initViews() {
        // A null or empty extra means the plain editing layout, and any other value switches to
        // the layout with a "完成" label and a left text item. setNavigationRightItem reads this
        // field, so it must be set before that call.
        this.sourceActivity = getIntent().getStringExtra("sourceActivity");
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setTitle("标签");

        setNavigationRightItem();

        gridView = (GridView) findViewById(R.id.my_tag_grid);
        // loadMyTags and loadAllTag write straight into this adapter's selected and data lists,
        // and the click handlers read them back.
        this.adapter = new MyTagsAdapter(mContext);
        gridView.setAdapter(adapter);
    }

    private void setNavigationRightItem() {
        TTTextView rightTextView = new TTTextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rightTextView.setLayoutParams(params);
        rightTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // getDimension already returns a pixel value, so the size is given in COMPLEX_UNIT_PX to
        // keep it from being scaled a second time.
        rightTextView.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_font_size_middle));
        rightTextView.setTextColor(getResources().getColor(R.color.color_ff4d6a));
        // The view has to be attached before its click listener is set below, because the listener
        // goes on its parent, which is cast to LinearLayout.
        navigationBar.setRightView(rightTextView);

        // 根据是否有来源Activity区分一下
        if (StringUtil.isNullOrEmpty((sourceActivity))) {
            rightTextView.setText("保存");
        } else {
            rightTextView.setText("完成");

            // The existing back view is cleared and replaced by a text item, and the click
            // listener goes on that item's LinearLayout container.
            navigationBar.setBackView(null);

            TTTextView leftTextView = new TTTextView(mContext);
            LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            leftTextView.setLayoutParams(leftParams);
            leftTextView.setText("博爱");
            leftTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            leftTextView.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_font_size_middle));
            leftTextView.setTextColor(getResources().getColor(R.color.color_ff4d6a));
            navigationBar.setBackView(leftTextView);

            // 左上角的“博爱”单击后，就所有标签都选中即可
            ((LinearLayout) leftTextView.getParent()).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This marks every loaded tag as selected, each once. Tags that arrive
                            // after the click are not included.
                            adapter.getSelectedTags().clear();
                            adapter.getSelectedTags().addAll(adapter.getData());
                            adapter.notifyDataSetChanged();
                        }
                    }
            );
        }

        ((LinearLayout) rightTextView.getParent()).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 来自注册流程的话，没有选择标签也认为是全部选择
                        if (!StringUtil.isNullOrEmpty(sourceActivity)
                                && sourceActivity.equals("RegisterInfoActivity")) {
                            if (adapter.getSelectedTags().size() == 0) {
                                adapter.getSelectedTags().addAll(adapter.getData());
                            }
                        } else {
                            if (adapter.getSelectedTags().size() == 0) {
                                ToastUtil.showMessage(mContext, "请选择标签");
                                return;
                            }
                        }
                        // The progress dialog opened here is dismissed in both the response and
                        // the error callback.
                        DialogUtils.showProgressDialog(mActivity);
                        SubmitMyTagsRequest request = new SubmitMyTagsRequest(mContext, adapter.getSelectedTags(), new TTResponseListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                DialogUtils.dismissProgressDialog();
                                TTSimpleResponse resp = new TTSimpleResponse(response);
                                // A response that is not OK leaves the selection and the cache as
                                // they were and shows the server's message instead.
                                if (resp.getStatusCode() == StatusCode.SC_OK) {
                                    // 保存到Cache中，用于下次选择标签的时候使用
                                    try {
                                        // The cache entry is built in the same code/msg/array
                                        // shape that loadMyTags parses with PostTagResponse, so
                                        // the next visit preselects what was just submitted
                                        // without a request.
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("code", 200);
                                        jsonObject.put("msg", "");
                                        JSONArray array = new JSONArray();
                                        for (TagModel item : adapter.getSelectedTags()) {
                                            array.put(item.toJSONObject());
                                        }
                                        jsonObject.put("array", array);
                                        SharedUtil.putString(mContext, "cached_tag", "my_tag", jsonObject.toString());

                                        // 如果是从注册流程进来的，直接到快速添加好友界面
                                        if (!StringUtil.isNullOrEmpty(sourceActivity)
                                                && sourceActivity.equals("RegisterInfoActivity")) {
                                            Intent intent = new Intent(mContext, QuickAddFriendActivity.class);
                                            startActivity(intent);
                                        }

                                        // finish runs inside the try, so if building or storing
                                        // the cache entry throws, the screen stays open with the
                                        // dialog already dismissed and no message shown.
                                        finish();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    ToastUtil.showMessage(mContext, resp.getStatusMessage());
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                DialogUtils.dismissProgressDialog();
                                ToastUtil.showMessage(mContext, "保存标签失败");
                            }
                        });
                        request.request();
                    }
                }
        );
    }

    @Override
    protected void fillData() {
        // Order matters on the cache path: loadMyTags adds the selected tags without notifying the
        // adapter, and the grid shows them once loadAllTag calls notifyDataSetChanged.
        loadMyTags();

        loadAllTag();
    }

    /**
     * 加载当前用户的Tag
     */
    private void loadMyTags() {
        // A cached "my_tag" value is used as it is, and the server is asked only when the value is
        // null or empty. Unlike loadAllTag, a parse failure here does not fall back to the server
        // and leaves the selection empty.
        String tagsJSON = SharedUtil.getString(mContext, "cached_tag", "my_tag");
        if (!StringUtil.isNullOrEmpty(tagsJSON)) {
            try {
                PostTagResponse resp = new PostTagResponse(new JSONObject(tagsJSON));
                adapter.getSelectedTags().addAll(resp.getData());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else {
            // The whole response to this request is stored under "my_tag". It replaces the current
            // selection instead of adding to it.
            PostTagRequest request = new PostTagRequest(mContext, 2, new TTResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    DialogUtils.dismissProgressDialog();
                    PostTagResponse resp = new PostTagResponse(response);
                    if (resp.getStatusCode() == StatusCode.SC_OK) {
                        // 保存到Cache中
                        SharedUtil.putString(mContext, "cached_tag", "my_tag", response.toString());
                        adapter.getSelectedTags().clear();
                        adapter.getSelectedTags().addAll(resp.getData());
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showMessage(mContext, resp.getStatusMessage());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogUtils.dismissProgressDialog();
                    ToastUtil.showMessage(mContext, "获取标签失败");
                }
            });
            request.request();
        }
    }

    /**
     * 加载所有的标签
     */
    private void loadAllTag() {
        // Tags are appended to the adapter's data list without clearing it first.
        String allTagsJSON = SharedUtil.getString(mContext, "cached_tag", "all_tag");
        if (StringUtil.isNullOrEmpty(allTagsJSON)) {
            // A missing or empty cache entry goes to the server, which also fills the cache for
            // later visits.
            fetchTagsFromServer();
        } else {
            try {
                PostTagResponse resp = new PostTagResponse(new JSONObject(allTagsJSON));
                adapter.getData().addAll(resp.getData());
                adapter.notifyDataSetChanged();
            } catch (JSONException ex) {
                // A malformed cache entry is treated like a missing one and fetched again.
                ex.printStackTrace();
                // json解析错误等就需要从服务器加载了
                fetchTagsFromServer();
            }
        }
    }

    // 获取所有的标签
    private void fetchTagsFromServer() {
        // This dialog is dismissed in both callbacks, whether or not the request succeeds.
        DialogUtils.showProgressDialog(mActivity);
        PostTagRequest request = new PostTagRequest(mContext, 1, new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                DialogUtils.dismissProgressDialog();
                PostTagResponse resp = new PostTagResponse(response);
                // Only an OK response is cached under "all_tag", so after a failed fetch the cache
                // stays empty and the next visit asks the server again.
                if (resp.getStatusCode() == StatusCode.SC_OK) {
                    // 保存到Cache中
                    SharedUtil.putString(mContext, "cached_tag", "all_tag", response.toString());
                    // The list is appended to rather than replaced, the same as on the cache path.
                    adapter.getData().addAll(resp.getData());
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showMessage(mContext, resp.getStatusMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
                ToastUtil.showMessage(mContext, "获取标签失败");
            }
        });
        request.request();
    }
}

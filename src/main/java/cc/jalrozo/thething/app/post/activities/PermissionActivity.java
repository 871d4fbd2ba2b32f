/*
 * Lets the user choose who may see a post from four groups: public, private, chosen friends only,
 * and everyone except chosen friends. The choice goes back to the caller. fillData requests the
 * friend-group list. On success it builds the four expandable groups, restores the earlier choice
 * from the "type" and "data" extras, and expands the chosen group. Group clicks keep
 * selectedPermissionType and the checked flags in step. The confirm button in the navigation bar
 * sends the type and the adapter's selected groups back as the result. fillData needs initViews to
 * have run first, because the response handler fills the adapter and list created there.
 */
package cc.jalrozo.thething.app.post.activities;

import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.DialogUtils;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.common.widget.TTTextView;
import cc.jalrozo.thething.app.post.adapter.PermissionAdapter;
import cc.jalrozo.thething.app.user.addressBook.model.FriendGroupModel;
import cc.jalrozo.thething.app.user.addressBook.request.FriendGroupListRequest;
import cc.jalrozo.thething.app.user.addressBook.response.FriendGroupListResponse;
import com.android.volley.VolleyError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class PermissionActivity extends TTBaseActivity {

    private NavigationBar navigationBar;

    private ExpandableListView listView;

    private PermissionAdapter adapter;

    /**
     * Holds both the permission type returned as "type" and the position of the chosen group: 0
     * public, 1 private, 2 chosen friends, 3 denied. These match the order the groups are added to
     * the adapter.
     */
    private int selectedPermissionType;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_permisson;
    }

    @Override
    protected void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setTitle("谁可以看");
        setNavigationRightItem();
        listView = (ExpandableListView) findViewById(R.id.list_view);
        adapter = new PermissionAdapter(mContext);
        listView.setAdapter(adapter);

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Selected friend groups belong to one permission type, so moving to another group
                // drops them. Clicking the same group again keeps them.
                if (selectedPermissionType != groupPosition) {
                    adapter.getSelectedGroup().clear();
                }
                selectedPermissionType = groupPosition;
                // Marks only the clicked group as checked. For example, clicking position 2 leaves
                // groups 0, 1 and 3 unchecked.
                for (int i = 0; i < adapter.getData().size(); i++) {
                    adapter.getData().get(i).setDefaultChecked(i == groupPosition);
                }
                // Returning false lets the list do its own expand or collapse for the click.
                return false;
            }
        });

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every other group, so at most one group is open at a time.
                for (int i = 0; i < listView.getCount(); i++) {
                    if (i != groupPosition) {
                        listView.collapseGroup(i);
                    }
                }
            }
        });
    }

    private void setNavigationRightItem() {
        //设置标题右侧按钮
        TTTextView rightTextView = new TTTextView(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        rightTextView.setLayoutParams(layoutParams);
        rightTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        rightTextView.setText("确定");
        // getDimension already returns pixels, so the size is set in px units to avoid scaling it
        // a second time.
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_font_size_middle));
        rightTextView.setTextColor(getResources().getColor(R.color.color_ff4d6a));
        // The text view must be placed in the bar first. The click listener set next goes on its
        // parent, which exists only once the bar holds the view, and the cast expects that parent
        // to be a LinearLayout.
        navigationBar.setRightView(rightTextView);
        ((LinearLayout) rightTextView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 2 and 3 depend on chosen friend groups, so confirming either with an empty
                // selection shows a toast and keeps the screen open. Types 0 and 1 need no groups.
                switch (selectedPermissionType) {
                    case 2:
                    case 3:
                        if (adapter.getSelectedGroup().size() == 0) {
                            ToastUtil.showMessage(mContext, "请选择至少一个分组");
                            return;
                        }
                        break;
                }
                Intent intent = new Intent(mContext, PublishPostActivity.class);
                intent.putExtra("type", selectedPermissionType);
                // The selected list is cast to Serializable so it can travel as the extra, and the
                // caller receives it with RESULT_OK.
                intent.putExtra("data", (Serializable) adapter.getSelectedGroup());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void fillData() {
        initDatasource();
    }

    private void initDatasource() {
        FriendGroupListRequest request = new FriendGroupListRequest(mContext, new TTResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The progress dialog is dismissed on both the success path and the error path.
                DialogUtils.dismissProgressDialog();
                FriendGroupListResponse response = new FriendGroupListResponse(jsonObject);
                if (response.getStatusCode() == StatusCode.SC_OK) {
                    PermissionAdapter.ExpandableGroup<FriendGroupModel> publicGroup = new PermissionAdapter.ExpandableGroup<>();
                    publicGroup.setGroupName("公开");
                    publicGroup.setDescription("所有朋友可见");
                    publicGroup.setGroupIndicator(R.drawable.ic_like);

                    PermissionAdapter.ExpandableGroup<FriendGroupModel> privateGroup = new PermissionAdapter.ExpandableGroup<>();
                    privateGroup.setGroupName("私密");
                    privateGroup.setDescription("仅自己可见");
                    privateGroup.setGroupIndicator(R.drawable.ic_like);

                    PermissionAdapter.ExpandableGroup<FriendGroupModel> partGroup = new PermissionAdapter.ExpandableGroup<>();
                    partGroup.setGroupName("部分可见");
                    partGroup.setDescription("选中的朋友可见");
                    partGroup.setGroupIndicator(R.drawable.ic_like);
                    // The children list is created when absent and cleared otherwise, so the group
                    // starts empty either way.
                    if (partGroup.getChildren() == null) {
                        partGroup.setChildren(new ArrayList<FriendGroupModel>());
                    }
                    partGroup.getChildren().clear();
                    // Collections.copy needs a destination at least as long as the source, so the
                    // list is first filled with as many nulls as the response has entries. For
                    // example, 3 friend groups give a list of 3 nulls, which then holds the same 3
                    // model references.
                    List<FriendGroupModel> partOfFriendList = new ArrayList<>(Arrays.asList(new FriendGroupModel[response.getData().size()]));
                    Collections.copy(partOfFriendList, response.getData());
                    partGroup.getChildren().addAll(partOfFriendList);

                    PermissionAdapter.ExpandableGroup<FriendGroupModel> deniedGroup = new PermissionAdapter.ExpandableGroup<>();
                    deniedGroup.setGroupName("不给谁看");
                    deniedGroup.setDescription("选中的朋友不可见");
                    deniedGroup.setGroupIndicator(R.drawable.ic_like);
                    if (deniedGroup.getChildren() == null) {
                        deniedGroup.setChildren(new ArrayList<FriendGroupModel>());
                    }
                    deniedGroup.getChildren().clear();
                    // As with partGroup, the denied group gets its own list, though both lists
                    // point at the same FriendGroupModel objects.
                    List<FriendGroupModel> deniedFriendList = new ArrayList<>(Arrays.asList(new FriendGroupModel[response.getData().size()]));
                    Collections.copy(deniedFriendList, response.getData());
                    deniedGroup.getChildren().addAll(deniedFriendList);

                    //默认选中
                    selectedPermissionType = getIntent().getIntExtra("type", 0);
                    // Types 0 to 3 check the matching group. Any other value leaves every group
                    // unchecked.
                    switch (selectedPermissionType) {
                        case 0:
                            publicGroup.setDefaultChecked(true);
                            break;
                        case 1:
                            privateGroup.setDefaultChecked(true);
                            break;
                        case 2:
                            partGroup.setDefaultChecked(true);
                            break;
                        case 3:
                            deniedGroup.setDefaultChecked(true);
                            break;
                    }
                    // Restores the friend groups chosen earlier so the adapter shows them as
                    // selected.
                    List<FriendGroupModel> data = (List<FriendGroupModel>) getIntent().getSerializableExtra("data");
                    if (data != null) {
                        adapter.getSelectedGroup().addAll(data);
                    }
                    // Added in type order so each group's position equals its permission type.
                    adapter.getData().add(publicGroup);
                    adapter.getData().add(privateGroup);
                    adapter.getData().add(partGroup);
                    adapter.getData().add(deniedGroup);
                    adapter.notifyDataSetChanged();
                    // Opens the group of the restored type. The expand listener then collapses the
                    // others.
                    listView.expandGroup(selectedPermissionType);
                } else {
                    ToastUtil.showMessage(mContext, response.getStatusMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtils.dismissProgressDialog();
                ToastUtil.showMessage(mContext, "获取数据失败");
            }
        });
        request.request();
    }
}

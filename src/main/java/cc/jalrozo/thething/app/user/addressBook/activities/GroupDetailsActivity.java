/*
 * Shows one friend group as an editable name plus a grid of avatar tiles, either building a new
 * group from members passed in the intent or loading an existing group's members from the server.
 * The shared memberModelList holds the real members followed by two sentinel models for the add
 * and remove tiles. fillMember rebuilds the grid from that list, and refreshMember then shows or
 * hides each member's delete icon. Saving sends the name and member ids, and deleting removes the
 * group. Both then broadcast a reload action and finish.
 */
package cc.jalrozo.thething.app.user.addressBook.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.base.TTSimpleResponse;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.DialogUtils;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.CircleImageView;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.common.widget.TTEditText;
import cc.jalrozo.thething.app.common.widget.TTTextView;
import cc.jalrozo.thething.app.common.widget.roundedImageView.RoundedImageView;
import cc.jalrozo.thething.app.user.addressBook.model.FriendGroupModel;
import cc.jalrozo.thething.app.user.addressBook.request.CommitGroupRequest;
import cc.jalrozo.thething.app.user.addressBook.request.DeleteGroupRequest;
import cc.jalrozo.thething.app.user.addressBook.request.GroupDetailRequest;
import cc.jalrozo.thething.app.user.addressBook.response.AddressBookListResponse;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import com.android.volley.VolleyError;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 朋友分组详情
 */
public class GroupDetailsActivity extends TTBaseActivity implements View.OnClickListener {

    /**
     * Request code for the friend selector, matched again in onActivityResult.
     */
    private static final int REQUEST_CODE = 1000;

    /**
     * Sentinel user ids for the add and remove tiles; save, the selector hand-off and tile
     * building all skip or special-case these two values.
     */
    private static final int ADD_BUTTON = -1;
    private static final int REMOVE_BUTTON = -2;
    private NavigationBar navigationBar;
    private TTEditText groupName;
    private LinearLayout container;
    private Button deleteButton;
    /**
     * Real members plus the two sentinel models, which addAddAndRemoveButton appends after the
     * members whenever the grid is rebuilt.
     */
    private List<UserInfoModel> memberModelList;
    private DisplayImageOptions avatarOption;
    private UserInfoModel addModel;
    private UserInfoModel removeModel;
    /**
     * Set by tapping the remove tile; refreshMember reads it to decide whether member tiles show
     * delete icons and remove on tap.
     */
    private boolean isShowDeleteButton;
    /**
     * Tiles per row; fillMember starts a new row each time the index is a multiple of this.
     */
    private int imageCountOfRow = 5;
    private int tileWidth;
    private FriendGroupModel friendGroupModel;

    /**
     * Either Action.VIEW or Action.CREATE, read from the intent extra "action" in fillData.
     */
    private int action = Action.VIEW;
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_group_details;
    }

    @Override
    protected void initViews() {
        // Splits the screen width, less a 20dp margin, into five equal tiles; e.g. if dip2px(20)
        // gives 60 on a 1080 px screen, each tile is (1080 - 60) / 5 = 204 px wide.
        tileWidth = (ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(20)) / imageCountOfRow;
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        setNavigationBarRightItem();
        groupName = (TTEditText) findViewById(R.id.group_name);
        container = (LinearLayout) findViewById(R.id.container);
        deleteButton = (Button) findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(this);
        avatarOption = ImageLoaderOptionFactory.getAvatarOptions();
    }

    /**
     * Sets the title and a right-hand save label whose container handles the save tap: it checks
     * the name, posts the group and closes on success.
     */
    private void setNavigationBarRightItem() {
        navigationBar.setTitle("朋友分组");
        TTTextView text = new TTTextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        text.setLayoutParams(params);
        text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        text.setText("保存");
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen
                .default_font_size_small));
        text.setTextColor(getResources().getColor(R.color.color_ff4d6a));
        navigationBar.setRightView(text);
        ((LinearLayout) text.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name stops the save with a toast before any request or progress dialog.
                if (StringUtil.isNullOrEmpty(groupName.getText().toString())){
                    ToastUtil.showMessage(mContext, "请添加分组名称");
                }else{
                    DialogUtils.showProgressDialog(mActivity);
                    // Sentinel entries are skipped, so only real user ids, as strings, are sent;
                    // the list always holds both sentinels by the time the grid is tappable, so
                    // members becomes a list, empty when no real member remains.
                    List<String> members=null;
                    if (memberModelList.size()>0){
                        members = new ArrayList<String>();
                        for (UserInfoModel userInfoModel:memberModelList
                             ) {
                            if(userInfoModel.getUserId() == ADD_BUTTON ||
                                    userInfoModel.getUserId() == REMOVE_BUTTON){
                                continue;
                            }
                            members.add(String.valueOf(userInfoModel.getUserId()));
                        }
                    }
                     // friendGroupModel is only set in the view branch of fillData, so in create
                     // mode this passes null.
                     new CommitGroupRequest(mContext, friendGroupModel, groupName.getText().toString(),
                           members
                            , new TTResponseListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            DialogUtils.dismissProgressDialog();
                            TTSimpleResponse resp = new TTSimpleResponse(response);
                            if (resp.getStatusCode() == StatusCode.SC_OK) {
                                // Tells other screens to reload group data before this one closes;
                                // the delete flow sends the same action.
                                sendBroadcast(new Intent("cc.jalrozo.theting.action.ACTION_RELOAD_GROUP_DATA"));
                                finish();
                            } else {
                                ToastUtil.showMessage(mContext, resp.getStatusMessage());
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DialogUtils.dismissProgressDialog();
                            ToastUtil.showMessage(mContext, "保存失败,请重试");
                        }
                    }).request();
                }
            }
        });
    }


    @Override
    protected void fillData() {
        // Sentinel models are made before any member list arrives, so the grid can always show add
        // and remove tiles.
        addModel = new UserInfoModel(null);
        addModel.setUserId(ADD_BUTTON);
        removeModel = new UserInfoModel(null);
        removeModel.setUserId(REMOVE_BUTTON);
        memberModelList = new ArrayList<UserInfoModel>();
        // The fresh list holds only the sentinels until a member list replaces it.
        addAddAndRemoveButton();
        // Defaults to VIEW when the caller passes no action.
        action  = getIntent().getIntExtra("action",Action.VIEW);
        if (action == Action.CREATE){
            deleteButton.setVisibility(View.GONE);
            // In create mode the starting members come from the "data" extra and no server call is
            // made; the delete button is hidden because there is no saved group yet.
            memberModelList = (List<UserInfoModel>) getIntent().getSerializableExtra("data");
            fillMember();
        }else{
            deleteButton.setVisibility(View.VISIBLE);
            // In view mode "data" is the existing group, whose id drives both the member fetch and
            // the delete request.
            friendGroupModel = (FriendGroupModel) getIntent().getSerializableExtra("data");
            groupName.setText(friendGroupModel.getName());
            // The grid is drawn only when the reply arrives; until then memberModelList holds only
            // the sentinels and nothing is laid out.
            new GroupDetailRequest(mContext,
                    friendGroupModel.getId(), new TTResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    AddressBookListResponse resp = new AddressBookListResponse(response);
                    if (resp.getStatusCode() == StatusCode.SC_OK) {
                        // The server's list replaces the current one, and fillMember appends the
                        // sentinels again.
                        memberModelList = resp.getData();
                        fillMember();
                    } else {
                        ToastUtil.showMessage(mContext, resp.getStatusMessage());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showMessage(mContext, "获取分组用户信息失败!");
                }
            }).request();
        }
    }


    /**
     * Rebuilds the whole grid from memberModelList: clears the container, appends the sentinels
     * after the members, then lays items into rows of imageCountOfRow. E.g. 4 members plus 2
     * sentinels gives 6 items, so rows start at i = 0 and i = 5, and the second row holds only the
     * remove tile. New tiles start with hidden delete icons, so callers in delete mode follow this
     * with refreshMember.
     */
    private void fillMember() {
        // No list (no "data" extra, no data in the reply, none from the selector) is no members.
        if (memberModelList == null)
            memberModelList = new ArrayList<UserInfoModel>();
        container.removeAllViews();
        // Because sentinels are appended only when absent, they stay after every real member,
        // which refreshMember relies on.
        addAddAndRemoveButton();
        if (memberModelList != null) {
            if (memberModelList.size() > 0) {
                container.removeAllViews();
                LinearLayout subContainer = null;
                for (int i = 0; i < memberModelList.size(); i++) {
                    if (i % imageCountOfRow == 0) {
                        subContainer = createSubContainer();
                    }
                    addImageViewToRowContainer(memberModelList.get(i), subContainer);
                }
            }
        }

    }

    /**
     * contains uses UserInfoModel.equals, so each sentinel is added at most once per list.
     */
    private void addAddAndRemoveButton() {
        if (!memberModelList.contains(addModel)) {
            memberModelList.add(addModel);
        }
        if (!memberModelList.contains(removeModel)) {
            memberModelList.add(removeModel);
        }
    }

    /**
     * Walks every row and tile, showing delete icons and arming remove-on-tap when
     * isShowDeleteButton is set, or hiding them and clearing the tap handler otherwise. A tile's
     * tag is its delete icon, and that icon's tag is its member model.
     */
    private void refreshMember(){
        for (int i = 0; i <  container.getChildCount(); i++) {
            LinearLayout subContainer = (LinearLayout) container.getChildAt(i);
            for (int j = 0; j < subContainer.getChildCount(); j++) {
                View view = subContainer.getChildAt(j);
                if (view instanceof FrameLayout) {
                    FrameLayout tile = (FrameLayout) view;
                    final ImageView deleteButton = (ImageView) tile.getTag();
                    if (deleteButton == null){
                        return; //添加和删除按钮没有删除图标,它们排在成员之后
                    }
                    // The new tap handler replaces the one set in addImageViewToRowContainer for
                    // this tile.
                    if (isShowDeleteButton) {
                        deleteButton.setVisibility(View.VISIBLE);
                        tile.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removing a member rebuilds the grid, and the following
                                // refreshMember re-arms the fresh tiles, since delete mode is
                                // still on.
                                UserInfoModel model = (UserInfoModel) deleteButton.getTag();
                                memberModelList.remove(model);
                                fillMember();
                                refreshMember();
                            }
                        });
                    } else {
                        deleteButton.setVisibility(View.INVISIBLE);
                        tile.setOnClickListener(null);
                    }
                }
            }
        }
    }

    /**
     * Builds one tile and appends it to the given row; only the two sentinel tiles react to taps
     * here, while member tiles act only once refreshMember arms them.
     */
    private void addImageViewToRowContainer(final UserInfoModel memberModel, LinearLayout subContainer) {
        FrameLayout memberLayout= createMemberInfo(memberModel);
        memberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add tile passes the current real members, without sentinels, to the
                // selector; its result replaces the list in onActivityResult.
                if (memberModel.getUserId() == ADD_BUTTON){
                    ArrayList<UserInfoModel> currentMembers = new ArrayList<UserInfoModel>(); //所有的已经在分组中用户列表
                    for (UserInfoModel u :
                            memberModelList) {
                        if(u.getUserId() == ADD_BUTTON
                                || u.getUserId() == REMOVE_BUTTON){
                            continue;
                        }
                        currentMembers.add(u);
                    }
                    Intent intent = new Intent(mContext, SelectedFriendActivity.class);
                    intent.putExtra("data", currentMembers);
                    startActivityForResult(intent, REQUEST_CODE);
                }else if (memberModel.getUserId() == REMOVE_BUTTON){
                    // The remove tile only turns delete mode on; the actual removal happens when a
                    // member tile is tapped.
                    isShowDeleteButton = true;
                    refreshMember();
                }
            }
        });
        subContainer.addView(memberLayout);
    }


    /**
     * Makes one row and attaches it to the container at once, so rows appear in creation order;
     * LinearLayout's default horizontal orientation places tiles side by side.
     */
    private LinearLayout createSubContainer() {
        LinearLayout rowContainer = new LinearLayout(mContext);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rowContainer.setLayoutParams(rowParams);
        // The row is attached before it is filled, so fillMember's later addView calls show up
        // without further attaching.
        container.addView(rowContainer);
        return rowContainer;
    }

    /**
     * Builds a tile of avatar, name label and hidden delete icon; sentinel tiles get only their
     * icon image.
     */
    private FrameLayout createMemberInfo(UserInfoModel member){
        FrameLayout frameLayout = new FrameLayout(mContext);
        // The extra 20dp of height below the square area leaves room for the bottom-aligned name.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(tileWidth, tileWidth + ScreenUtil.dip2px(20));
        frameLayout.setLayoutParams(layoutParams);

        RoundedImageView imageView = new RoundedImageView(mContext);
        // The image is 2dp narrower than the tile and top-centered, with 2dp padding and 4dp
        // rounded corners.
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(tileWidth - ScreenUtil.dip2px(2),
                tileWidth - ScreenUtil.dip2px(2));
        imageView.setPadding(ScreenUtil.dip2px(2), ScreenUtil.dip2px(2), ScreenUtil.dip2px(2), ScreenUtil.dip2px(2));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageParams.gravity = Gravity.TOP | Gravity.CENTER;
        imageView.setCornerRadius(ScreenUtil.dip2px(4));
        imageView.setLayoutParams(imageParams);
        if (member.getUserId() == ADD_BUTTON){
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_member));
        }else if (member.getUserId() == REMOVE_BUTTON){
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_remove_member));
        }else{
            // Real members load their avatar asynchronously at tile size with the shared avatar
            // options.
            ImageLoader.getInstance().displayImage(member.getAvatar(), new ImageViewAware(imageView), avatarOption, new ImageSize(tileWidth, tileWidth), null, null);
        }
        TTTextView memberName = new TTTextView(mContext);
        memberName.setText(member.getNickname());
        memberName.setSingleLine();
        memberName.setEllipsize(TextUtils.TruncateAt.END);
        memberName.setTextColor(getResources().getColor(R.color.color_4c4c4c));
        memberName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen
                .default_font_size_small));
        memberName.setPadding(ScreenUtil.dip2px(2), 0,ScreenUtil.dip2px(2),
                ScreenUtil.dip2px(2));
        memberName.setGravity(Gravity.BOTTOM| Gravity.CENTER);
        FrameLayout.LayoutParams memberParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        memberParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        memberName.setLayoutParams(memberParams);

        // The delete icon carries its member as a tag so the tap handler in refreshMember knows
        // which model to remove.
        CircleImageView deleteImage = new CircleImageView(mContext);
        deleteImage.setTag(member);
        deleteImage.setBackgroundResource(R.drawable.ic_delete);
        FrameLayout.LayoutParams deleteParam = new FrameLayout.LayoutParams(ScreenUtil.dip2px(20),
                ScreenUtil.dip2px(20));
        deleteParam.gravity = Gravity.LEFT | Gravity.TOP;
        deleteImage.setLayoutParams(deleteParam);
        deleteImage.setVisibility(View.INVISIBLE);
        frameLayout.addView(imageView);
        // Only member tiles get the delete icon as their tag; a null tag is how refreshMember
        // detects it has reached the sentinel tiles.
        if (member.getUserId() != ADD_BUTTON && member.getUserId() != REMOVE_BUTTON){
            frameLayout.setTag(deleteImage);
            frameLayout.addView(memberName);
            frameLayout.addView(deleteImage);
        }
        return frameLayout;
    }

    /**
     * Takes the member list chosen in the selector, rebuilds the grid and reapplies the current
     * delete mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK){
            // The returned list replaces the current one entirely, sentinels included, and
            // fillMember adds them back.
            memberModelList = (List<UserInfoModel>) data.getSerializableExtra("data");
            fillMember();
            refreshMember();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles only the delete button, which fillData shows in view mode, the only mode where
     * friendGroupModel is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.delete_button:
                DialogUtils.showProgressDialog(mActivity);
                // Success broadcasts the same reload action as save and closes; any failure leaves
                // the screen open with a toast.
                new DeleteGroupRequest(mContext, friendGroupModel.getId(), new TTResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DialogUtils.dismissProgressDialog();
                        TTSimpleResponse resp = new TTSimpleResponse(response);
                        if(resp.getStatusCode() == StatusCode.SC_OK){
                            sendBroadcast(new Intent("cc.jalrozo.theting.action.ACTION_RELOAD_GROUP_DATA"));
                            finish();
                        }else{
                            ToastUtil.showMessage(mContext, resp.getStatusMessage());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtils.dismissProgressDialog();
                        ToastUtil.showMessage(mContext, "删除分组失败,请重试");
                    }
                }).request();
                break;
        }
    }

    /**
     * Values for the intent's "action" extra; anything other than CREATE is handled as viewing an
     * existing group.
     */
    public interface Action{
        int VIEW = 2;
        int CREATE = 1;
    }
}

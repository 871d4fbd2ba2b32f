/*
 * Builds the screen where a user writes a post, attaches photos, picks friends to remind and sets
 * who may see it, then packs everything into a NewPostModel for PostTagActivity. The photo grid's
 * adapter list is the one store of chosen images; an add tile with a sentinel id sits at its end
 * while more photos are allowed. Photos arrive from the launching intent, the album and camera
 * results, and a local broadcast, and each path rewrites that list. Friend and permission choices
 * come back through onActivityResult, and the draft text is read from shared preferences on start
 * and written back in onDestroy.
 */
package cc.jalrozo.thething.app.post.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.utils.CameraUtils;
import cc.jalrozo.thething.app.common.utils.SharedUtil;
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.common.widget.TTTextView;
import cc.jalrozo.thething.app.post.adapter.PublishAvatarGridAdapter;
import cc.jalrozo.thething.app.post.adapter.PublishImageGridAdapter;
import cc.jalrozo.thething.app.post.model.NewPostModel;
import cc.jalrozo.thething.app.post.model.PhotoAlbumItemModel;
import cc.jalrozo.thething.app.post.model.PostModel;
import cc.jalrozo.thething.app.user.addressBook.activities.SelectedFriendActivity;
import cc.jalrozo.thething.app.user.addressBook.model.FriendGroupModel;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PublishPostActivity extends TTBaseActivity implements View.OnClickListener {

    /**提醒选择好友*/
    private static final int FROM_FRIEND = 10001;

    /**权限选择*/
    private static final int FROM_PERMISSION = 10002;

    /**摄像头*/
    private static final int FROM_CAMERA = 10003;  //摄像头

    /**
     * Visibility choices sent to PermissionActivity as the "type" extra and read back from its
     * result; onActivityResult picks the label text for groupName from them.
     */
    public interface PermissionType {
        int TYPE_PUBLIC = 0;     //公开
        int TYPE_PRIVATE = 1;    //私密
        int TYPE_PART_OF = 2;    //部分可见
        int TYPE_DENIED = 3;     //不给谁看
    }

    /**
     * Its text is required before moving on, and for non-help posts it is saved as a draft when
     * the activity is destroyed.
     */
    private EditText postContent; //发表的内容
    /**图片选择控件*/
    private GridView imageContainer;

    /**帖子类型*/
    private int postType;

    /**提醒的好友头像容器*/
    private GridView remindAvatarContainer;

    /**从相册选择*/
    private static final int FROM_ALBUM = 1000;

    /**特殊常量，代表添加按钮*/
    public static final int ADD_IMAGE_BUTTON = -100;

    /**图片适配器*/
    private PublishImageGridAdapter adapter;

    /**提醒好友头像适配器*/
    private PublishAvatarGridAdapter avatarAdapter;

    /**显示选中权限组的文字框*/
    private TextView groupName;

    /**添加按钮*/
    private PhotoAlbumItemModel addButton;

    /**
     * 提醒列表选择的人
     */
    private List<UserInfoModel> remindUserList;

    private NavigationBar navigationBar;

    //手机品牌
    private String brand;

    //手机型号
    private String model;

    //是否提醒通讯录好友
    private CheckBox callCloudFriendCheckbox;

    //根据手机品牌型号提示好友的
    private LinearLayout callCloudFriendLayout;

    /**
     * Starts the camera and later resolves the captured photo's Uri in the FROM_CAMERA branch.
     */
    private CameraUtils cameraUtils;

    public PublishPostActivity() {
        this.remindUserList = new ArrayList<UserInfoModel>(10);
    }

    /**
     * 权限选择所选的内容
     */
    private int selectPermissionType = PermissionType.TYPE_PUBLIC;

    /**
     * Friend group
     */
    private List<FriendGroupModel> selectedGroup;

    @Override
    protected int getLayoutResource() {

        return R.layout.activity_publish_post;
    }

    @Override
    protected void initViews() {
        cameraUtils = new CameraUtils(this);
        // Registered once here and unregistered in onDestroy. From API 33 the receiver is marked
        // not exported, so only broadcasts from inside the app reach it.
        IntentFilter photoChangedFilter = new IntentFilter("cc.jalrozo.theting.action.ACTION_PHOTO_CHANGED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, photoChangedFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, photoChangedFilter);
        }
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        setNavigationBarRightItem();

        callCloudFriendLayout = (LinearLayout) findViewById(R.id.call_cloud_friend_layout);

        postContent = (EditText) findViewById(R.id.post_content);
        imageContainer = (GridView) findViewById(R.id.image_container);
        remindAvatarContainer = (GridView) findViewById(R.id.remind_avatar_container);
        groupName = (TextView) findViewById(R.id.group_name);
        callCloudFriendCheckbox = (CheckBox) findViewById(R.id.checkbox);

        adapter = new PublishImageGridAdapter(mContext);
        // The add tile has an empty path, which the submit handler relies on to leave it out of
        // the joined image paths.
        addButton = new PhotoAlbumItemModel(ADD_IMAGE_BUTTON, "", false);
        adapter.getData().add(addButton);
        imageContainer.setAdapter(adapter);

        avatarAdapter = new PublishAvatarGridAdapter(mContext);
        remindAvatarContainer.setAdapter(avatarAdapter);

        findViewById(R.id.remind_layout).setOnClickListener(this);
        findViewById(R.id.permission_layout).setOnClickListener(this);

        imageContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                PhotoAlbumItemModel data = (PhotoAlbumItemModel) adapterView.getItemAtPosition(position);
                // A real photo opens the preview in edit mode. A null item or the add tile opens
                // the camera or album chooser instead.
                if (data != null && data.getId() != ADD_IMAGE_BUTTON) {
                    List<PhotoAlbumItemModel> modelList = adapter.getData();
                    // Takes the add tile out of the adapter's own list so the preview gets only
                    // photos. The tile is last, so each photo keeps its grid position and "index"
                    // still points at the tapped one.
                    if (modelList.contains(addButton)) {
                        modelList.remove(addButton);
                    }
                    Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
                    intent.putExtra("index", position);
                    intent.putExtra("data", (Serializable) modelList);
                    intent.putExtra("mode", PhotoPreviewActivity.Mode.EDIT_MODE);

                    startActivity(intent);
                } else {
                    new AlertDialog.Builder(mContext)
                            .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    switch (which) {
                                        case 0:
                                            //拍照
                                            cameraUtils.forwardToCamera(FROM_CAMERA);
                                            break;
                                        case 1:
                                            Intent intent = new Intent(mContext, PhotoAlbumActivity.class);
                                            // Passes the item count less the one slot taken by the
                                            // add tile, so the album knows how many photos are
                                            // already chosen.
                                            intent.putExtra("count", adapter.getCount() - 1);
                                            startActivityForResult(intent, FROM_ALBUM);
                                            break;
                                    }
                                }
                            }).create().show();
                }
            }
        });

        actionDownInRange = false;
        actionUpInRange = false;
        // Treats a press as a tap only when both the down and the up events land inside the avatar
        // grid. Returning true consumes every touch, so the grid's own item clicks never fire and
        // a tap anywhere on it opens friend selection.
        remindAvatarContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        actionDownInRange = inRangeOfView(remindAvatarContainer, motionEvent);
                        break;
                    case MotionEvent.ACTION_UP:
                        actionUpInRange = inRangeOfView(remindAvatarContainer, motionEvent);
                        if (actionDownInRange && actionUpInRange) {
                            forwardToSelectFriend();
                        }
                        break;
                }
                return true;
            }
        });
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries the full new photo list, which replaces the grid contents
            // rather than adding to them. The add tile is appended again only while the count is
            // below the album maximum.
            if (intent.getAction().equals("cc.jalrozo.theting.action.ACTION_PHOTO_CHANGED")) {
                List<PhotoAlbumItemModel> data = (List<PhotoAlbumItemModel>) intent.getSerializableExtra("data");
                adapter.getData().clear();
                adapter.getData().addAll(data);

                if (data.size() < PhotoAlbumActivity.DEFAULT_MAX_PHOTO) {
                    adapter.getData().add(addButton);
                } else {
                    adapter.getData().remove(addButton);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Navigation bar right item
     */
    private void setNavigationBarRightItem() {
        TTTextView rightTextView = new TTTextView(mContext);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rightTextView.setLayoutParams(params);
        rightTextView.setGravity(Gravity.RIGHT | Gravity.CENTER);
        rightTextView.setText("下一步");
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_font_size_middle));
        rightTextView.setTextColor(getResources().getColor(R.color.color_ff4d6a));

        // The listener goes on the parent layout that setRightView placed the text in, so the
        // whole right area is clickable. It has to run after setRightView, because before that the
        // view has no parent.
        navigationBar.setRightView(rightTextView);
        ((LinearLayout)rightTextView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtil.isNullOrEmpty(postContent.getText().toString())) {
                    ToastUtil.showMessage(mContext, "请填写内容");
                    return;
                }
                // For every type except help posts at least one photo is required, and a list of
                // size one is taken to hold only the add tile.
                if (postType != PostModel.PostType.TYPE_HELP && adapter.getData().size() == 1) {
                    ToastUtil.showMessage(mContext, "请添加图片");
                    return;
                }
                NewPostModel newPostModel = new NewPostModel();
                newPostModel.setPostType(postType);
                newPostModel.setBrand(brand);
                newPostModel.setModel(model);
                newPostModel.setIsCallCloudFriend(callCloudFriendCheckbox.isChecked() ? 1 : 0);
                newPostModel.setPostContent(postContent.getText().toString());

                //传递图片路径
                if (adapter.getData().size() > 1) {
                    StringBuilder sb = new StringBuilder();
                    for(PhotoAlbumItemModel item : adapter.getData()) {
                        if (!StringUtil.isNullOrEmpty(item.getAbsolutePath())) {
                            sb.append(item.getAbsolutePath()).append(",");
                        }
                    }
                    sb.delete(sb.length() - 1, sb.length());
                    newPostModel.setPostImages(sb.toString());
                }

                //可见用户
                if (selectedGroup != null && selectedGroup.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for(FriendGroupModel selectedModel : selectedGroup) {
                        sb.append(selectedModel.getId()).append(",");
                    }
                    sb.delete(sb.length() - 1, sb.length());
                    newPostModel.setGroupIds(sb.toString());
                }

                //提醒好友
                if (avatarAdapter.getData().size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for(UserInfoModel user : avatarAdapter.getData()) {
                        sb.append(user.getUserId()).append(",");
                    }
                    sb.delete(sb.length() - 1, sb.length());
                    newPostModel.setReminderUids(sb.toString());
                }

                Intent intent = new Intent(mContext, PostTagActivity.class);
                intent.putExtra("data", newPostModel);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void fillData() {
        // Brand and model are only copied into NewPostModel, but callCloudFriendLayout is shown
        // only for help posts.
        brand = getIntent().getStringExtra("brand");
        model = getIntent().getStringExtra("model");

        // A missing postType falls back to a help post.
        postType = getIntent().getIntExtra("postType", PostModel.PostType.TYPE_HELP);
        // The cached draft is restored for every type, even though only non-help types save one in
        // onDestroy.
        String cacheContent = SharedUtil.getString(mContext, "publish_post_cache", "content");
        postContent.setText(cacheContent);
        // The hint array is read at postType minus one, so type 1 maps to entry 0. The array needs
        // an entry for every type this screen can receive.
        postContent.setHint(getResources().getStringArray(R.array.publish_post_content_hint)[postType - 1]);

        // 仅类型1显示通讯录好友提醒
        if (postType == PostModel.PostType.TYPE_HELP) {
            callCloudFriendLayout.setVisibility(View.VISIBLE);
        } else {
            callCloudFriendLayout.setVisibility(View.GONE);
        }

        // Photos passed in by the caller go through the same refresh as album and camera results,
        // so the add tile stays in the right place.
        List<PhotoAlbumItemModel> data = (List<PhotoAlbumItemModel>) getIntent().getSerializableExtra("data");
        if (data != null && data.size() > 0) {
            refreshImageDataWithAlbumAndCamera(data);
        }
        navigationBar.setTitle(PostModel.postTypeValue.get(postType));
    }

    /**
     * Compares raw screen coordinates with the view's on-screen bounds, edges included. For a view
     * at (100, 200) that is 300 wide and 150 tall, a touch at (400, 350) counts as inside and one
     * at (401, 350) does not.
     */
    private boolean inRangeOfView(View view, MotionEvent ev){
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if(ev.getRawX() < x || ev.getRawX() > (x + view.getWidth())
                || ev.getRawY() < y || ev.getRawY() > (y + view.getHeight())){
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Written by the avatar grid's touch listener: the down result is kept so that the up event
     * can check both ends of the gesture.
     */
    private boolean actionDownInRange;
    private boolean actionUpInRange;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initViews. Without it the receiver stays
        // registered after the activity is gone.
        unregisterReceiver(receiver);
        if (postType != PostModel.PostType.TYPE_HELP) {
            SharedUtil.putString(mContext, "publish_post_cache", "content", postContent.getText().toString());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.permission_layout:
                forwardToPermission();
                break;
            case R.id.remind_layout:
                forwardToSelectFriend();
                break;
        }
    }

    private void forwardToPermission () {
        Intent intent = new Intent(mContext, PermissionActivity.class);
        // Sends the current group list and type so PermissionActivity can show them as already
        // selected. The list is null before the first permission result.
        intent.putExtra("data", (Serializable)selectedGroup);
        intent.putExtra("type", selectPermissionType);
        startActivityForResult(intent, FROM_PERMISSION);
    }

    private void forwardToSelectFriend() {
        Intent intent = new Intent(mContext, SelectedFriendActivity.class);
        // Sends the users already in the avatar grid as the current selection. The result replaces
        // them rather than adding to them.
        intent.putExtra("data", (Serializable) avatarAdapter.getData());
        startActivityForResult(intent, FROM_FRIEND);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled screen leaves all choices as they
        // were. The super call runs either way.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FROM_ALBUM:
                    refreshImageDataWithAlbumAndCamera((List<PhotoAlbumItemModel>) data.getSerializableExtra("data"));
                    break;
                case FROM_FRIEND:
                    // The returned list is the complete new selection, so the old avatars are
                    // cleared first.
                    avatarAdapter.getData().clear();
                    List<UserInfoModel> friends = (List<UserInfoModel>) data.getSerializableExtra("data");
                    avatarAdapter.getData().addAll(friends);
                    avatarAdapter.notifyDataSetChanged();
                    break;
                case FROM_PERMISSION:
                    selectPermissionType = data.getIntExtra("type", PermissionType.TYPE_PUBLIC);
                    selectedGroup = (List<FriendGroupModel>) data.getSerializableExtra("data");
                    // Builds the label from the chosen groups' names, separated by spaces. Groups
                    // A and B give "A B" for partial visibility, and for the denied type the same
                    // names follow a fixed prefix.
                    if (selectPermissionType == PermissionType.TYPE_PUBLIC) {
                        groupName.setText("公开");
                    } else if (selectPermissionType == PermissionType.TYPE_PRIVATE) {
                        groupName.setText("私密");
                    } else if (selectPermissionType == PermissionType.TYPE_PART_OF) {
                        StringBuilder sb = new StringBuilder();
                        for(FriendGroupModel model : selectedGroup) {
                            sb.append(model.getName()).append(" ");
                        }
                        sb.delete(sb.length() - 1, sb.length());
                        groupName.setText(sb.toString());
                    } else if (selectPermissionType == PermissionType.TYPE_DENIED) {
                        StringBuilder sb = new StringBuilder("除去 ");
                        for(FriendGroupModel model : selectedGroup) {
                            sb.append(model.getName()).append(" ");
                        }
                        sb.delete(sb.length() - 1, sb.length());
                        groupName.setText(sb.toString());
                    }
                    break;

                case FROM_CAMERA://摄像头
                    try {
                        // The camera helper may throw FileNotFoundException or return null. Either
                        // way the same failure toast is shown and the grid is left unchanged.
                        Uri url = cameraUtils.onActivityResult();
                        if (url != null) {
                            Cursor cursor = getContentResolver().query(url, null, null, null, null);
                            cursor.moveToFirst();
                            // Reads the first row of a query with no projection, taking column 0
                            // as the id and column 1 as the file path.
                            int id = cursor.getInt(0);
                            String path = cursor.getString(1);
                            cursor.close();
                            PhotoAlbumItemModel photoAlbumItemModel = new PhotoAlbumItemModel(id, path, false);
                            List<PhotoAlbumItemModel> photoAlbumItemModels = new ArrayList<>(1);
                            photoAlbumItemModels.add(photoAlbumItemModel);
                            refreshImageDataWithAlbumAndCamera(photoAlbumItemModels);
                        } else {
                            ToastUtil.showMessage(mContext, "获取拍照照片失败");
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ToastUtil.showMessage(mContext, "获取拍照照片失败");
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Appends the new photos after the ones already shown, with duplicates kept, then puts the add
     * tile back at the end only while the total is below the album maximum. With three photos
     * shown and two picked, the list becomes the five photos followed by the tile, unless five
     * already reaches the limit.
     */
    private void refreshImageDataWithAlbumAndCamera(List<PhotoAlbumItemModel> data) {
        // Removing the tile first keeps it from ending up between old and new photos.
        adapter.getData().remove(addButton);
        if (data != null && data.size() > 0) {
            adapter.getData().addAll(data);
        }
        if (adapter.getData().size() >= PhotoAlbumActivity.DEFAULT_MAX_PHOTO) {
            adapter.getData().remove(addButton);
        } else {
            adapter.getData().add(addButton);
        }
        adapter.notifyDataSetChanged();
    }
}

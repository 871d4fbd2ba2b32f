/*
 * Shows the logged-in user's profile and routes each row to an edit. fillData reloads the user
 * from the application's file cache and fills the views. A receiver registered in initViews and
 * removed in onDestroy calls fillData whenever the user-info-changed action is broadcast. The
 * nickname row opens UpdateUserInfoActivity, and the gender row picks a value in a dialog and
 * submits it directly. The avatar row picks camera or album. onActivityResult then resolves a file
 * path, uploadImage gets a token and uploads the file with the Qiniu UploadManager, and
 * updateUserInfo sends the resulting key along with nickname and gender. On success the model is
 * cached, the views are refreshed and the change is broadcast.
 */
package cc.jalrozo.thething.app.user.me.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.base.TTSimpleResponse;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.common.factory.UploadFactory;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.CameraUtils;
import cc.jalrozo.thething.app.common.utils.DialogUtils;
import cc.jalrozo.thething.app.common.utils.ImageFileNameGenerator;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.post.request.ImageTokenRequest;
import cc.jalrozo.thething.app.post.response.ImageTokenResponse;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import cc.jalrozo.thething.app.user.me.request.UpdateMyInfoRequest;
import com.android.volley.VolleyError;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends TTBaseActivity implements View.OnClickListener {
    private NavigationBar navigationBar;
    private ImageView avatar;
    private TextView nickname;
    private TextView mobile;
    private TextView jalrozoAccount;
    private TextView gender;
    private TextView location;
    private DisplayImageOptions options;
    private UserInfoModel userInfo;

    /**
     * Request codes passed to CameraUtils. They come back in onActivityResult to tell a camera
     * result from an album pick.
     */
    private static final int OPEN_CAMERA = 1000;
    private static final int OPEN_ALBUM = 1001;
    private CameraUtils cameraUtils;

    /**
     * Fires for broadcasts from UpdateUserInfoActivity and also for this activity's own
     * sendBroadcastForReloadUserInfo. After its own update, the screen is therefore filled twice
     * from the same cached data.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("cc.jalrozo.thething.action.ACTION_USER_INFO_CHANGED")) {
                fillData();
            }
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initViews() {
        options = ImageLoaderOptionFactory.getAvatarOptions();
        cameraUtils = new CameraUtils(this);
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setTitle("个人信息");
        avatar = (ImageView) findViewById(R.id.avatar);
        nickname = (TextView) findViewById(R.id.nickname);
        jalrozoAccount = (TextView) findViewById(R.id.jalrozo_account);
        mobile = (TextView) findViewById(R.id.mobile);
        gender = (TextView) findViewById(R.id.gender);
        location = (TextView) findViewById(R.id.location);

        findViewById(R.id.avatar_layout).setOnClickListener(this);
        findViewById(R.id.nickname_layout).setOnClickListener(this);
        findViewById(R.id.jalrozo_account_layout).setOnClickListener(this);
        findViewById(R.id.mobile_layout).setOnClickListener(this);
        findViewById(R.id.gender_layout).setOnClickListener(this);
        findViewById(R.id.location_layout).setOnClickListener(this);
        // Registered once per instance and unregistered in onDestroy. The two calls must stay
        // paired.
        registerReceiver(receiver, new IntentFilter("cc.jalrozo.thething.action.ACTION_USER_INFO_CHANGED"));
    }

    @Override
    protected void fillData() {
        super.fillData();
        // Always rereads the cached login user, so the screen shows whatever
        // putLoginUserToFileCache last stored.
        userInfo = TTApplication.getLoginUser(mContext);
        setComponentsValues();
    }

    private void setComponentsValues() {
        // Decodes the avatar at a 50dp square target size. The two null arguments mean no loading
        // or progress listeners.
        ImageLoader.getInstance().displayImage(
                userInfo.getAvatar(),
                new ImageViewAware(avatar),
                options,
                new ImageSize(ScreenUtil.dip2px(50.0F), ScreenUtil.dip2px(50.0F)),
                null,
                null);
        nickname.setText(userInfo.getNickname());
        mobile.setText(userInfo.getMobile());
        gender.setText(userInfo.getGenderString());
    }

    @Override
    public void onClick(View view) {
        // One intent is built for every click and carries the current model as "data". Only rows
        // that call startActivity use it. The avatar and gender rows act on their own.
        Intent intent = new Intent(mContext, UpdateUserInfoActivity.class);
        intent.putExtra("data", userInfo);

        switch (view.getId()) {
            case R.id.avatar_layout: {
                // Dialog index 0 opens the camera and index 1 the album. The request code set here
                // decides which branch handles the result.
                AlertDialog alertDialog = new AlertDialog.Builder(mContext).setItems(new String[]{"拍照", "从手机相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case 0: {
                                // 拍照
                                cameraUtils.forwardToCamera(OPEN_CAMERA);
                            }
                            break;

                            case 1: {
                                // 从手机相册中选择
                                cameraUtils.forwardToSystemAlbum(OPEN_ALBUM);
                            }
                            break;
                        }
                    }
                }).create();
                alertDialog.show();
            }
            break;

            case R.id.nickname_layout: {
                // The tag selects the nickname field in UpdateUserInfoActivity, and the title
                // becomes its navigation bar title.
                intent.putExtra("tag", UpdateUserInfoActivity.UpdateTag.nickname);
                intent.putExtra("title", "昵称");
                startActivity(intent);
            }
            break;

            case R.id.jalrozo_account_layout: {
                intent.putExtra("tag", UpdateUserInfoActivity.UpdateTag.jalrozoAccount);
                intent.putExtra("title", "鼹鼠识货代号");
            }
            break;

            case R.id.mobile_layout: {
                intent.putExtra("tag", UpdateUserInfoActivity.UpdateTag.mobile);
                intent.putExtra("title", "手机号码");
            }
            break;

            case R.id.gender_layout: {
                AlertDialog alertDialog = new AlertDialog.Builder(mContext).setItems(new String[]{"男", "女"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            // Maps the dialog index to the stored gender value: the first item
                            // ("男") gives 1 and the second gives 0.
                            case 0:
                                userInfo.setGender(1);
                                break;

                            case 1:
                                userInfo.setGender(0);
                                break;
                        }

                        // Submits right away with a null image key, the same as a nickname-only
                        // update.
                        updateUserInfo(null);
                    }
                }).create();
                alertDialog.show();
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed pickers are ignored. super.onActivityResult still runs for every
        // result.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case OPEN_CAMERA: {
                    try {
                        Uri imgUri = cameraUtils.onActivityResult();
                        if(imgUri != null) {
                            ContentResolver contentResolver = getContentResolver();
                            // The file path is asked for by name; no row or no path is reported
                            // as a failure below.
                            Cursor cursor = contentResolver.query(imgUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                            String path = null;
                            if (cursor != null) {
                                if (cursor.moveToFirst())
                                    path = cursor.getString(0);
                                cursor.close();
                            }
                            if (path == null)
                                throw new FileNotFoundException(imgUri.toString());
                            uploadImage(path);
                        } else {
                            ToastUtil.showMessage(mContext, "获取头像图片失败");
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ToastUtil.showMessage(mContext, "获取头像图片失败");
                    }
                }
                break;

                case OPEN_ALBUM: {
                    try {
                        // Path resolution for an album pick is left to CameraUtils. A failure
                        // there shows a message of its own.
                        String filePath = cameraUtils.onActivityResultForAlbum(data);
                        uploadImage(filePath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ToastUtil.showMessage(mContext, "无法获取到所选照片");
                    }
                }
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传图片
     * @param imagePath
     */
    private void uploadImage(final String imagePath) {
        // Two network steps. First a token request to the app's server, then the file upload with
        // that token. Only a successful upload reaches updateUserInfo.
        new ImageTokenRequest(mContext, new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                ImageTokenResponse resp = new ImageTokenResponse(response);
                if(resp.getStatusCode() == StatusCode.SC_OK) {
                    // 上传图片
                    String uploadToken = resp.getData().getToken();
                    UploadManager uploadManager = UploadFactory.getInstance().getUploadManager();
                    // The upload key is derived from the "avatar" prefix and the local path.
                    String fileName = ImageFileNameGenerator.generateFileName("avatar", imagePath);

                    // The last argument null selects the upload manager's default upload options.
                    uploadManager.put(imagePath, fileName, uploadToken, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
                            // key is the key returned by the upload. It is passed on as imageKey.
                            if(responseInfo.isOK()) {
                                // 上传图片成功，开始调用业务API更新用户的头像URL
                                updateUserInfo(key);
                            } else {
                                // Shows the upload library's error text as-is. The profile request
                                // is not sent.
                                ToastUtil.showMessage(mContext, responseInfo.error);
                            }
                        }
                    }, null);
                } else {
                    // Both token-failure paths dismiss the progress dialog before showing the
                    // message.
                    DialogUtils.dismissProgressDialog();
                    ToastUtil.showMessage(mContext, resp.getStatusMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
                ToastUtil.showMessage(mContext, "图片上传失败");
            }
        }).request();
    }

    private void updateUserInfo(final String imageKey) {
        // Shared by the gender and avatar flows. Nickname and gender always come from the
        // in-memory model, and imageKey is either the upload key or null.
        new UpdateMyInfoRequest(mContext, userInfo.getNickname(), imageKey, userInfo.getGender(), new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                TTSimpleResponse resp = new TTSimpleResponse(response);
                if(resp.getStatusCode() == StatusCode.SC_OK) {
                    // The avatar URL is taken from the server's "object" reply even when only
                    // gender changed. optString yields "" if the reply has no "avatar" key.
                    JSONObject jsonObject = response.optJSONObject("object");
                    userInfo.setAvatar(jsonObject.optString("avatar"));
                    try {
                        // Cache first, then redraw, then broadcast. Receivers that reload from the
                        // cache, including this activity's own, then see the new values.
                        TTApplication.putLoginUserToFileCache(mContext, userInfo);
                        setComponentsValues();
                        sendBroadcastForReloadUserInfo();
                        ToastUtil.showMessage(mContext, "修改成功");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showMessage(mContext, "数据修改失败");
                    }
                } else {
                    ToastUtil.showMessage(mContext, resp.getStatusMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs the error through the same "" prefix, so a null message is logged as the
                // text "null".
                ToastUtil.showMessage(mContext, "数据提交失败");
                Log.e("TAG", ""+error.getLocalizedMessage());
            }
        }).request();
    }

    private void sendBroadcastForReloadUserInfo() {
        Intent intent = new Intent("cc.jalrozo.thething.action.ACTION_USER_INFO_CHANGED");
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initViews.
        unregisterReceiver(receiver);
    }
}

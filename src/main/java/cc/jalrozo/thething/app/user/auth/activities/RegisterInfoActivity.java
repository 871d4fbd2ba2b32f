/*
 * Fills in the profile after sign-up: an avatar from the camera or album, a nickname and a gender.
 * The chosen image path is kept as the avatar ImageView's tag, and the gender code as the gender
 * TextView's tag ("1" or "0"). Confirm runs validate and then a chain of callbacks. An
 * ImageTokenRequest gets an upload token, the UploadManager sends the file with that token, and
 * RegisterInfoRequest submits the uploaded key, nickname and gender. On success the cached login
 * user is updated and MyTagsActivity opens. A progress dialog is shown at the start of the chain
 * and dismissed in each ending branch of the callbacks.
 */
package cc.jalrozo.thething.app.user.auth.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.post.request.ImageTokenRequest;
import cc.jalrozo.thething.app.post.response.ImageTokenResponse;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import cc.jalrozo.thething.app.user.auth.request.RegisterInfoRequest;
import cc.jalrozo.thething.app.user.me.activities.MyTagsActivity;
import com.android.volley.VolleyError;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterInfoActivity extends TTBaseActivity implements View.OnClickListener {
    private NavigationBar navigationBar;
    private ImageView avatarImage;
    private EditText nicknameEdt;
    private TextView genderTv;
    /**
     * Request codes that let onActivityResult tell a camera result from an album result.
     */
    private static final int OPEN_CAMERA = 1000;
    private static final int OPEN_ALBUM = 1001;
    private CameraUtils cameraUtils;
    /**
     * Display options for the avatar, used by both the camera and album previews.
     */
    private DisplayImageOptions options;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_register_info;
    }

    @Override
    protected void initViews() {
        options = ImageLoaderOptionFactory.getAvatarOptions();
        // The camera result is later read from this instance without the result intent, so the
        // same instance that launched the camera must handle it.
        cameraUtils = new CameraUtils(this);
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setTitle("填写资料");

        avatarImage = (ImageView) findViewById(R.id.avatar);
        avatarImage.setOnClickListener(this);
        nicknameEdt = (EditText) findViewById(R.id.nickname);
        genderTv = (TextView) findViewById(R.id.gender_text);
        genderTv.setOnClickListener(this);
        // The default tag "1" is the same code as the dialog's first item. Submitting without
        // opening the gender dialog therefore sends 1.
        genderTv.setTag("1");
        findViewById(R.id.confirm_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
                // Item index 0 opens the camera and index 1 opens the system album. Both return
                // through onActivityResult with their request code.
                new AlertDialog.Builder(mContext)
                        .setItems(new String[]{"拍照", "从手机相册选择"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                switch (which) {
                                    case 0:
                                        cameraUtils.forwardToCamera(OPEN_CAMERA);
                                        break;
                                    case 1:
                                        cameraUtils.forwardToSystemAlbum(OPEN_ALBUM);
                                        break;
                                }
                            }
                        }).create().show();
                break;
            case R.id.confirm_btn:
                if (validate()) {
                    // validate has just passed, so the tag is a non-empty path.
                    String imagePath = (String) avatarImage.getTag();
                    uploadImage(imagePath);
                }
                break;
            case R.id.gender_text:
                new AlertDialog.Builder(mContext)
                        .setItems(new String[]{"男", "女"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Each choice sets both the label and the tag, because only the
                                // tag is submitted. For example, choosing the second item sets
                                // "0", which Integer.valueOf turns into 0 at upload.
                                switch (which) {
                                    case 0:
                                        genderTv.setText("男");
                                        genderTv.setTag("1");
                                        break;
                                    case 1:
                                        genderTv.setText("女");
                                        genderTv.setTag("0");
                                        break;
                                }
                            }
                        }).create().show();
                break;
        }
    }

    private boolean validate() {
        // The avatar tag is set only after a picture has been loaded, so with no picture it is
        // null, becomes "", and fails the first check.
        String imagePath = avatarImage.getTag() == null ? "" : (String) avatarImage.getTag();
        boolean result = true;
        if (StringUtil.isNullOrEmpty(imagePath)) {
            ToastUtil.showMessage(mContext, "请添加头像");
            result = false;
        } else if (StringUtil.isNullOrEmpty(nicknameEdt.getText().toString())) {
            ToastUtil.showMessage(mContext, "请填写昵称");
            result = false;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK, such as a cancelled camera, leave the avatar unchanged.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case OPEN_CAMERA:
                    try {
                        Uri imageUri = cameraUtils.onActivityResult();
                        if (null != imageUri) {
                            // The local file path of the captured photo is asked for by name; no
                            // row or no path is reported as a failure below.
                            Cursor cursor = this.getContentResolver().query(imageUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                            String imagePath = null;
                            if (cursor != null) {
                                if (cursor.moveToFirst())
                                    imagePath = cursor.getString(0);
                                cursor.close();
                            }
                            if (imagePath == null)
                                throw new FileNotFoundException(imageUri.toString());
                            ImageLoader.getInstance().displayImage("file://" + imagePath, avatarImage, options);
                            avatarImage.setTag(imagePath);
                        } else {
                            ToastUtil.showMessage(mContext, "获取头像图片失败");
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ToastUtil.showMessage(mContext, "获取头像图片失败");
                    }
                    break;
                case OPEN_ALBUM:
                    try {
                        // The returned path is used as it is. A FileNotFoundException from the
                        // helper leaves the avatar unchanged and shows a prompt.
                        String imagePath = cameraUtils.onActivityResultForAlbum(data);
                        ImageLoader.getInstance().displayImage("file://" + imagePath, avatarImage, options);
                        avatarImage.setTag(imagePath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ToastUtil.showMessage(mContext, "无法获取到所选照片");
                    }
                    break;
            }
        }
        // super runs for every result, whether or not it was handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The steps run strictly in sequence: token, then file upload, then profile submit. Each
     * starts only inside the success branch of the step before it, so a failure at any step ends
     * the chain with a toast.
     */
    private void uploadImage(final String imagePath) {
        // The dialog stays up until one of the ending callbacks dismisses it.
        DialogUtils.showProgressDialog(this);
        new ImageTokenRequest(mContext, new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                ImageTokenResponse imageTokenResponse = new ImageTokenResponse(response);
                if (imageTokenResponse.getStatusCode() == StatusCode.SC_OK) {
                    String token = imageTokenResponse.getData().getToken();
                    // The remote file name comes from ImageFileNameGenerator with an "avatar"
                    // prefix and the local path. The trailing null leaves the upload options
                    // unset.
                    UploadFactory.getInstance().getUploadManager().put(imagePath, ImageFileNameGenerator.generateFileName("avatar", imagePath), token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
                            // Only a successful upload moves on to the profile submit. Otherwise
                            // the uploader's error text is shown.
                            if (responseInfo.isOK()) {
                                // The profile is sent with the key reported by the upload, which
                                // may differ from the requested name. The gender tag is turned
                                // back into an Integer here.
                                new RegisterInfoRequest(mContext, key, nicknameEdt.getText().toString(), Integer.valueOf(String.valueOf(genderTv.getTag())), new TTResponseListener() {
                                    @Override
                                    public void onResponse(JSONObject jsonObject) {
                                        DialogUtils.dismissProgressDialog();
                                        TTSimpleResponse simpleResponse = new TTSimpleResponse(jsonObject);
                                        if (simpleResponse.getStatusCode() == StatusCode.SC_OK) {
                                            try {
                                                // The cached login user is patched from the reply's
                                                // "object" fields avatar, nickname and sex, then
                                                // written back to the file cache.
                                                UserInfoModel user = TTApplication.getLoginUser(mContext);
                                                JSONObject userJson = jsonObject.optJSONObject("object");
                                                user.setAvatar(userJson.optString("avatar"));
                                                user.setNickname(userJson.optString("nickname"));
                                                user.setGender(userJson.optInt("sex"));
                                                TTApplication.putLoginUserToFileCache(mContext, user);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Navigation happens after the cache update, and also
                                            // after a JSONException in that update.
                                            toPostTagActivity();
                                        } else {
                                            ToastUtil.showMessage(mContext, simpleResponse.getStatusMessage());
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        DialogUtils.dismissProgressDialog();
                                        ToastUtil.showMessage(mContext, "数据提交失败");
                                        Log.e("TAG", volleyError.getLocalizedMessage() + "");
                                    }
                                }).request();
                            } else {
                                DialogUtils.dismissProgressDialog();
                                ToastUtil.showMessage(mContext, responseInfo.error);
                            }
                        }
                    }, null);
                } else {
                    DialogUtils.dismissProgressDialog();
                    ToastUtil.showMessage(mContext, imageTokenResponse.getStatusMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtils.dismissProgressDialog();
                ToastUtil.showMessage(mContext, "图片上传失败");
            }
        }).request();
    }

    private void toPostTagActivity() {
        Intent intent = new Intent(mContext, MyTagsActivity.class);
        // The intent carries this class's simple name, "RegisterInfoActivity", under the key
        // "sourceActivity".
        intent.putExtra("sourceActivity", this.getClass().getSimpleName());
        startActivity(intent);
    }
}

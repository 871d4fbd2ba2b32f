/*
 * Sets up process-wide services when the app starts, and keeps the logged-in user in the
 * "user_info_shared_file" store through SharedUtil. onCreate configures the image loader's
 * threads, disk cache and default display options, then starts Bugtags crash, screenshot and
 * user-step tracking. The static helpers read and write that store. putLoginUserToFileCache wraps
 * the user JSON in the same code/msg/object envelope that server responses use, so getLoginUser
 * can parse it back through LoginResponse like any other reply.
 */
package cc.jalrozo.thething.app;

import android.app.Application;
import android.content.Context;

import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.utils.SharedUtil;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import cc.jalrozo.thething.app.user.auth.response.LoginResponse;

import com.bugtags.library.Bugtags;
import com.bugtags.library.BugtagsOptions;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONException;
import org.json.JSONObject;

public class TTApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoader(getApplicationContext());
        BugtagsOptions options = new BugtagsOptions.Builder().
                crashWithScreenshot(true).
                trackingCrashLog(true).//是否收集崩溃日志
                trackingUserSteps(true).//是否收集用户操作步骤
                versionCode(1).
                versionName("1.0").
                build();
        // 0: no invocation event
        Bugtags.start("YOUR_BUGTAGS_APP_KEY", this, 0, options);
    }

    private void initImageLoader(Context context) {
        // Decoding threads run two steps below normal priority. LIFO makes the most recently
        // requested images load first. The MD5 generator hashes each image URI into its disk-cache
        // file name, and the cache is capped at 52,428,800 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(ImageLoaderOptionFactory.getImageWithDefaultOptions())
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public static String getLoginUserAvatar(Context context) {
        return SharedUtil.getString(context, "user_info_shared_file", "user_avatar");
    }

    public static long getLoginUserId(Context context) {
        return SharedUtil.getLong(context, "user_info_shared_file", "user_id");
    }

    public static String getLoginUserToken(Context context) {
        return SharedUtil.getString(context, "user_info_shared_file", "user_token");
    }

    public static String getLoginUserInfo(Context context) {
        return SharedUtil.getString(context, "user_info_shared_file", "user_info_json");
    }

    /**
     * Rebuilds the user from the JSON stored by putLoginUserToFileCache. Returns null if the stored
     * code is not 200 or the JSON cannot be parsed.
     */
    public static UserInfoModel getLoginUser(Context context) {
        UserInfoModel userInfoModel = null;
        String userInfoJson = getLoginUserInfo(context);
        try {
            LoginResponse loginResponse = new LoginResponse(new JSONObject(userInfoJson));
            if (loginResponse.getStatusCode() == StatusCode.SC_OK) {
                userInfoModel = loginResponse.getData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfoModel;
    }

    /**
     * The envelope JSON is written only when toJson returns non-null, but the id, token and avatar
     * keys are written in every case. The single-value getters above read those keys directly
     * rather than parsing the envelope.
     */
    public static void putLoginUserToFileCache(Context context, UserInfoModel loginUser) throws JSONException {
        JSONObject userJson = loginUser.toJson();
        if (userJson != null) {
            JSONObject loginJson = new JSONObject();
            // Storing SC_OK here is what lets the status check in getLoginUser pass when this JSON
            // is read back.
            loginJson.put("code", StatusCode.SC_OK);
            loginJson.put("msg", "");
            loginJson.put("object", userJson);

            SharedUtil.putString(context, "user_info_shared_file", "user_info_json", loginJson.toString());
        }
        SharedUtil.putLong(context, "user_info_shared_file", "user_id", loginUser.getUserId());
        SharedUtil.putString(context, "user_info_shared_file", "user_token", loginUser.getToken());
        SharedUtil.putString(context, "user_info_shared_file", "user_avatar", loginUser.getAvatar());
    }
}

/*
 * Reads an installed package's version and starts installing an apk file.
 */
package cc.jalrozo.thething.app.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class AppUtil {

    /**
     * versionCode of the installed package, or 0 when the package is not installed.
     */
    public static int getAppVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is reported as 0 rather than as an exception, so callers compare
            // against 0.
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Opens the system installer on the downloaded apk. A file Uri is allowed because the app
     * targets API 22.
     */
    public static void autoInstallApk(Context context, String apkFilePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkFilePath)), "application/vnd.android.package-archive");
        // NEW_TASK lets this start from any Context, not only an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

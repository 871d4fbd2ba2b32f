package cc.jalrozo.thething.app.startup.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.AppUtil;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.common.utils.SharedUtil;
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.startup.model.PackageInfoModel;
import cc.jalrozo.thething.app.startup.request.CheckVersionRequest;
import cc.jalrozo.thething.app.startup.response.CheckVersionResponse;
import com.android.volley.VolleyError;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class LaunchActivity extends TTBaseActivity {

    private ProgressDialog downloadDialog;

    @Override
    protected void initViews() {
        MobclickAgent.openActivityDurationTrack(false);
        ScreenUtil.init(this);
        setDownloadDialog();
    }

    @Override
    protected void fillData() {
        final int versionCode = AppUtil.getAppVersionCode(mContext, getPackageName());
        CheckVersionRequest request = new CheckVersionRequest(mContext, versionCode,
                new TTResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        CheckVersionResponse resp = new CheckVersionResponse(response);
                        if (resp.getStatusCode() == StatusCode.SC_OK) {
                            PackageInfoModel model = resp.getData();
                            if (model != null) {
                                showNewVersionDialog(model);
                            } else {
                                startTimer();
                            }
                        } else {
                            startTimer();
                        }

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        startTimer();
                    }
                }
        );
        request.request();
    }

    public void showNewVersionDialog(final PackageInfoModel packageInfo) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle("发现新版本，现在下载？")
                .setMessage(packageInfo.getInfo()).setCancelable(false)
                .create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        downloadNewVersion(packageInfo.getUrl());
                    }
                });
        if (!packageInfo.isForce()) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            startTimer();
                        }
                    });
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void downloadNewVersion(final String url) {
        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                downloadHandler.sendEmptyMessage(1);
                File file = null;
                InputStream inputStream = null;
                BufferedInputStream bufferedInputStream = null;
                FileOutputStream fileOutputStream = null;
                BufferedOutputStream bufferedOutputStream = null;
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(url);
                    HttpResponse response = client.execute(get);
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
                    }
                    HttpEntity httpEntity = response.getEntity();
                    long length = httpEntity.getContentLength();
                    inputStream = httpEntity.getContent();
                    if (inputStream != null) {
                        File rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        if (!rootDir.exists()) {
                            rootDir.mkdirs();
                        }
                        file = new File(rootDir, "TheThing.dl");
                        File apkFile = new File(rootDir, "TheThing.apk");
                        if (apkFile.exists()) {
                            apkFile.delete();
                        }
                        bufferedInputStream = new BufferedInputStream(inputStream);

                        fileOutputStream = new FileOutputStream(file);
                        bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                        byte[] buffer = new byte[1024];
                        long total = 0;
                        int count;
                        while ((count = bufferedInputStream.read(buffer)) != -1) {
                            bufferedOutputStream.write(buffer, 0, count);
                            total += count;
                            int percent = (int) (total / (double) length * 100);
                            if (length > 0) {
                                downloadDialog.setProgress(percent);
                            }
                        }
                        bufferedOutputStream.flush();
                        fileOutputStream.flush();
                        bufferedOutputStream.close();
                        bufferedInputStream.close();
                        client.getConnectionManager().shutdown();
                        file.renameTo(apkFile);
                        downloadHandler.sendMessage(downloadHandler.obtainMessage(8, apkFile.getAbsolutePath()));
                    }
                } catch (Exception e) {
                    if (bufferedOutputStream != null) {
                        try {
                            bufferedOutputStream.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (bufferedInputStream != null) {
                        try {
                            bufferedInputStream.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    downloadHandler.sendEmptyMessage(16);
                }
            }
        });
        downloadThread.start();
    }

    private void startTimer() {
        CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                String token = SharedUtil.getString(mContext, "user_info_shared_file", "user_token");
                if (StringUtil.isNullOrEmpty(token)) {
                    toLogin();
                } else {
                    toMain();
                }
                finish();
            }
        };
        countDownTimer.start();
    }

    private void setDownloadDialog() {
        downloadDialog = new ProgressDialog(mContext);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setMessage("正在下载...");
        downloadDialog.setIndeterminate(false);
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
    }

    // 1: show dialog, 2: set progress, 8: download complete, 16: download failed
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!downloadDialog.isShowing()) {
                        downloadDialog.show();
                    }
                    break;
                case 2:
                    if (downloadDialog.isShowing()) {
                        downloadDialog.setProgress((Integer) (msg.obj));
                    }
                    break;
                case 8:
                    if (downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                    AppUtil.autoInstallApk(mContext, (String) msg.obj);
                    break;
                case 16:
                    if (downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                    ToastUtil.showMessage(mContext, "新版本下载失败");
                    break;
            }
        }
    };

    private void toMain() {
        if (getIntent().getData() != null) {
            SharedUtil.putString(mContext, "user_shared_url", getIntent().getDataString());
        }
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
    }

    private void toLogin() {
        Intent intent = new Intent(mContext, WelcomeActivity.class);
        startActivity(intent);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_launch;
    }
}

/*
 * Collects share content through setters. show() opens a list dialog whose entries map by index to
 * PLATFORM_NAMES, and the tapped entry triggers share(). share() builds webpage-type parameters
 * from the stored fields and hands them to the ShareSDK platform with this object as listener. The
 * listener callbacks report success, error or cancel as toasts. They use the context saved in
 * show(), so show must run before any of them.
 */
package cc.jalrozo.thething.app.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cc.jalrozo.thething.app.common.utils.ToastUtil;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import java.util.HashMap;

/**
 * 一键分享: collects the content, shows a panel of platforms (WeChat, QQ) as a dialog, shares to
 * the one picked at once and toasts the result.
 */
public class OnekeyShare implements PlatformActionListener {

	/**
	 * Must keep the same length and order as PLATFORM_LABELS, since the index of a tapped label
	 * picks the platform name here.
	 */
	private static final String[] PLATFORM_NAMES = {Wechat.NAME, QQ.NAME};
	private static final String[] PLATFORM_LABELS = {"微信", "QQ"};

	private Context context;
	private String title;
	private String text;
	private String titleUrl;
	private String imageUrl;
	private String url;

	/** The panel shares at once, without an edit page, so silent is the only way it works. */
	public void setSilent(boolean silent) {
	}

	/** The platforms here have no authorisation step, so there is no SSO to turn off. */
	public void disableSSOWhenAuthorize() {
	}

	/** The panel is always shown as a dialog. */
	public void setDialogMode() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void show(Context context) {
		// Saved for share() and the listener callbacks, which use it for the platform lookup and
		// for their toasts.
		this.context = context;
		new AlertDialog.Builder(context)
				.setTitle("分享到")
				.setItems(PLATFORM_LABELS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(PLATFORM_NAMES[which]);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private void share(String name) {
		// Any name other than Wechat.NAME gets QQ parameters, which covers the two entries offered
		// by the dialog.
		Platform.ShareParams params = Wechat.NAME.equals(name) ? new Wechat.ShareParams() : new QQ.ShareParams();
		params.setTitle(title);
		params.setText(text);
		params.setTitleUrl(titleUrl);
		params.setImageUrl(imageUrl);
		params.setUrl(url);
		// Every share is sent as a webpage link, with the URLs as the target and the title, text
		// and image describing it.
		params.setShareType(Platform.SHARE_WEBPAGE);

		Platform platform = ShareSDK.getPlatform(context, name);
		// Registered on every share, so the result of the latest share reports back to this
		// instance.
		platform.setPlatformActionListener(this);
		platform.share(params);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		ToastUtil.showMessage(context, "分享成功");
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// The missing-client case gets its own message saying WeChat must be installed; every
		// other failure gets a generic failure toast.
		if (throwable instanceof WechatClientNotExistException) {
			ToastUtil.showMessage(context, "目前您的微信版本过低或未安装微信,需要安装微信才能使用");
		} else {
			ToastUtil.showMessage(context, "分享失败");
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		ToastUtil.showMessage(context, "已取消分享");
	}
}

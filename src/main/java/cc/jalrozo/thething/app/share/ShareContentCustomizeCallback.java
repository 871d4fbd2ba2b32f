/*
 * Lets callers adjust the share parameters for each target platform before sending.
 */
package cc.jalrozo.thething.app.share;

import cn.sharesdk.framework.Platform;

/** 分享内容自定义回调 */
public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}

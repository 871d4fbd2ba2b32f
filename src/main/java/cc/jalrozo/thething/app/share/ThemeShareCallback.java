/*
 * Receives each target platform mapped to its share parameters, then performs the share.
 */
package cc.jalrozo.thething.app.share;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public interface ThemeShareCallback {
	public void doShare(HashMap<Platform, HashMap<String, Object>> shareParamsMap);
}

/*
 * Fails every share, even with QQ installed, unlike ShareSDK.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

/**
 * A plain stand-in for ShareSDK's QQ platform, because ShareSDK can't be had here. The QQ client
 * is not on this machine, so a share reports an error saying so.
 */
public class QQ extends Platform {

    public static final String NAME = "QQ";

    @Override
    protected Throwable clientNotExist() {
        return new Throwable("QQ client is not installed");
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}

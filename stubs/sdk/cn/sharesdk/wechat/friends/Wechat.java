/*
 * Fails every share, even with WeChat installed, unlike ShareSDK.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

/**
 * A plain stand-in for ShareSDK's WeChat (friends) platform, because ShareSDK can't be had here.
 * The WeChat client is not on this machine, so a share reports WechatClientNotExistException.
 */
public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    protected Throwable clientNotExist() {
        return new WechatClientNotExistException();
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}

package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * A plain stand-in for ShareSDK's entry point, because ShareSDK can't be had here. There is no
 * service to start or stop; getPlatform hands out the WeChat and QQ stand-ins.
 */
public final class ShareSDK {

    private ShareSDK() {
    }

    /**
     * Empty here; ShareSDK's own initSDK sets the SDK up before platforms are used.
     */
    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    /** Returns the platform with that NAME, or null for one this stand-in does not have. */
    public static Platform getPlatform(Context context, String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        }
        if (QQ.NAME.equals(name)) {
            return new QQ();
        }
        return null;
    }
}

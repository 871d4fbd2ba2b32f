package cn.sharesdk.wechat.utils;

/**
 * A plain stand-in for ShareSDK's "WeChat client missing" error, because ShareSDK can't be had
 * here.
 */
public class WechatClientNotExistException extends Throwable {

    public WechatClientNotExistException() {
        super("WeChat client is not installed");
    }
}

/*
 * The Platform stub here only ever calls onError.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * A plain stand-in for ShareSDK's result listener, because ShareSDK can't be had here. A share
 * ends in exactly one of these calls, on the main thread.
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}

/*
 * Only these four constants exist here, while the SDK's class defines many more command codes and
 * extra keys.
 */
package com.igexin.sdk;

/**
 * A plain stand-in for the Getui push SDK's constants, because that SDK can't be had here. The
 * message broadcast carries CMD_ACTION: GET_MSG_DATA with the bytes under "payload", or
 * GET_CLIENTID with the id under "clientid".
 */
public class PushConsts {

    /**
     * The action of the broadcast that hands messages to the app's receiver. The real SDK ends it
     * with the app id from the push console, which does not exist here; the manifest's receiver
     * listens to this one.
     */
    public static final String ACTION_MESSAGE = "com.igexin.sdk.action.local";

    public static final String CMD_ACTION = "action";

    public static final int GET_MSG_DATA = 10001;

    public static final int GET_CLIENTID = 10002;
}

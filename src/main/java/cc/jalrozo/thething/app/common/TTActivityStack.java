package cc.jalrozo.thething.app.common;

import android.app.Activity;

import cc.jalrozo.thething.app.common.base.TTBaseActivity;

import java.util.LinkedList;

/**
 * Process-wide list of live TTBaseActivity instances in start order. Activities add themselves in
 * onCreate and remove themselves in onDestroy.
 */
public class TTActivityStack {

    private LinkedList<TTBaseActivity> mActivityList = new LinkedList<TTBaseActivity>();

    private TTActivityStack() {}

    private static TTActivityStack mInstance = null;

    public static TTActivityStack getInstance() {
        if (mInstance == null) {
            synchronized (TTActivityStack.class) {
                if (mInstance == null) {
                    mInstance = new TTActivityStack();
                }
            }
        }
        return mInstance;
    }

    public void push(TTBaseActivity ac) {
        mActivityList.add(ac);
    }

    /**
     * Finishes activities from the newest down, stopping at the first one whose class is activityClass; that
     * one stays open. If none matches, all are finished. Entries stay listed until each onDestroy
     * pops them.
     */
    public void popTo(Class activityClass) {
        if (!mActivityList.isEmpty()) {
            for (int i = mActivityList.size() - 1; i >= 0; i--) {
                Activity ac = mActivityList.get(i);
                if (ac.getClass() == activityClass) {
                    return;
                }
                ac.finish();
            }
        }
    }

    /**
     * Finishes every tracked activity, then empties the list at once.
     */
    public void finishAllActivity() {
        if (!mActivityList.isEmpty()) {
            for (TTBaseActivity ac : mActivityList) {
                if (ac != null) {
                    ac.finish();
                }
            }
            mActivityList.clear();
        }
    }

    public void pop(TTBaseActivity ac) {
        mActivityList.remove(ac);
    }

    public void clear(){
        mActivityList.clear();
    }

}

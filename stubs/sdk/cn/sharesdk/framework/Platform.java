/*
 * Share params are stored and never read; with no listener set, share does nothing, whereas
 * ShareSDK's own Platform still hands the share to the client app.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

/**
 * A plain stand-in for a ShareSDK platform, because ShareSDK can't be had here. Neither the
 * WeChat nor the QQ client can be reached from this machine, so a share ends as it does when the
 * client is not installed: the listener's onError, on the main thread, with the platform's
 * "client missing" error.
 */
public abstract class Platform {

    /** Share type: a web page (title, text, image and link). */
    public static final int SHARE_WEBPAGE = 4;

    /** The action code a share reports to the listener. */
    protected static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        final Throwable error = clientNotExist();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onError(Platform.this, ACTION_SHARE, error);
            }
        });
    }

    /** The error a share reports when this platform's client app is missing. */
    protected abstract Throwable clientNotExist();

    /**
     * What to share. The platforms' own ShareParams extend it.
     */
    public static class ShareParams {
        private String text;
        private String title;
        private String titleUrl;
        private String imageUrl;
        private String url;
        private int shareType;

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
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

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}

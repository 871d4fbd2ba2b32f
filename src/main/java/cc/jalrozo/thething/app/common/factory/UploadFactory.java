package cc.jalrozo.thething.app.common.factory;

import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

/**
 * Holds one UploadManager, created on the first getInstance() call and shared by every caller.
 */
public class UploadFactory {
    private static UploadFactory instance = null;
    private UploadManager manager;
    private Configuration configuration;
    private UploadFactory() {
        manager = new UploadManager();
    }
    public static UploadFactory getInstance() {
        if (instance == null)
            synchronized (UploadFactory.class) {
                if (instance == null)
                    instance = new UploadFactory();
            }
        return instance;
    }

    public UploadManager getUploadManager() {
        return manager;
    }
}

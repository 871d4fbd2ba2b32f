package cc.jalrozo.thething.app.common.factory;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

/**
 * Holds one UploadManager, created on the first getInstance() call and shared by every caller.
 * Uploads go to UPLOAD_HOST; dns(null) leaves name lookup to the system resolver.
 */
public class UploadFactory {
    private static UploadFactory instance = null;
    private UploadManager manager;
    private Configuration configuration;
    private static final String UPLOAD_HOST = "http://upload.qiniu.example";

    private UploadFactory() {
        ServiceAddress up = new ServiceAddress(UPLOAD_HOST);
        configuration = new Configuration.Builder()
                .zone(new Zone(up, up))
                .dns(null)
                .build();
        manager = new UploadManager(configuration);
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

/*
 * Lazily creates one process-wide database session, using double-checked locking on a volatile
 * field so the database is opened only once even when threads race.
 */
package cc.jalrozo.thething.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DaoMasterManager {

    private static volatile DaoMasterManager ourInstance = null;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    /**
     * Only the first caller's context is used to build the instance; contexts passed on later
     * calls are ignored.
     */
    public static DaoMasterManager getInstance(Context context) {
        if (ourInstance == null) {
            synchronized (DaoMasterManager.class) {
                if (ourInstance == null) {
                    ourInstance = new DaoMasterManager(context);
                }
            }
        }
        return ourInstance;
    }

    /**
     * Opens the writable database named message-db synchronously, so the first getInstance call
     * does disk work on its caller's thread.
     */
    private DaoMasterManager(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "message-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public DaoSession getSession() {
        return daoSession;
    }
}

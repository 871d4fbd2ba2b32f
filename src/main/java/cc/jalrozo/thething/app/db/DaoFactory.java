/*
 * Static shortcuts that each fetch one entity DAO from the single shared DaoSession held by
 * DaoMasterManager. Every getter goes through DaoMasterManager.getInstance, so the first call from
 * anywhere opens the database using that call's context, on the caller's thread. All returned DAOs
 * share that one session and its identity caches, so an entity loaded through one getter is the
 * same cached instance another caller sees. Contexts passed on later calls are ignored.
 */
package cc.jalrozo.thething.app.db;

import android.content.Context;

import cc.jalrozo.thething.app.db.dao.CommentDao;
import cc.jalrozo.thething.app.db.dao.ContactDao;
import cc.jalrozo.thething.app.db.dao.FriendMessageDao;
import cc.jalrozo.thething.app.db.dao.GroupDao;
import cc.jalrozo.thething.app.db.dao.PostDao;
import cc.jalrozo.thething.app.db.dao.PostQueueDao;
import cc.jalrozo.thething.app.db.dao.PraiseDao;
import cc.jalrozo.thething.app.db.dao.ReminderMessageDao;

public class DaoFactory {

    public static ReminderMessageDao getReminderMessageDao(Context context) {
        return DaoMasterManager.getInstance(context).getSession().getReminderMessageDao();
    }

    public static FriendMessageDao getFriendMessageDao(Context context) {
        return DaoMasterManager.getInstance(context).getSession().getFriendMessageDao();
    }

    public static PostDao getPostDao(Context context) {
        return DaoMasterManager.getInstance(context).getSession().getPostDao();
    }

    public static CommentDao getCommentDao(Context context) {
        return DaoMasterManager.getInstance(context).getSession().getCommentDao();
    }

    public static ContactDao getContactDao(Context context) {
        return DaoMasterManager.getInstance(context).getSession().getContactDao();
    }

    public static GroupDao getGroupDao(Context context) {
        return DaoMasterManager.getInstance(context).getSession().getGroupDao();
    }

    public static PostQueueDao getPostQueueDao(Context context) {
        return DaoMasterManager.getInstance(context).getSession().getPostQueueDao();
    }

    public static PraiseDao getPraiseDao(Context context) {
        return DaoMasterManager.getInstance(context).getSession().getPraiseDao();
    }
}

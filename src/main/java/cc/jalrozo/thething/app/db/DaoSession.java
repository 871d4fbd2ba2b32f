/*
 * Holds one DAO per entity type for a single database connection, each built from its own copy of
 * the schema config. The constructor clones the config for each DAO and gives each clone an
 * identity scope of the requested type. It then constructs the DAO on that clone and registers it
 * under its entity class, so the session's class-based entity methods can find it. clear empties
 * the eight identity caches, and the getters hand out the same DAO instances for the session's
 * lifetime.
 */
package cc.jalrozo.thething.app.db;

import android.database.sqlite.SQLiteDatabase;

import cc.jalrozo.thething.app.db.dao.CommentDao;
import cc.jalrozo.thething.app.db.dao.ContactDao;
import cc.jalrozo.thething.app.db.dao.FriendMessageDao;
import cc.jalrozo.thething.app.db.dao.GroupDao;
import cc.jalrozo.thething.app.db.dao.PostDao;
import cc.jalrozo.thething.app.db.dao.PostQueueDao;
import cc.jalrozo.thething.app.db.dao.PraiseDao;
import cc.jalrozo.thething.app.db.dao.ReminderMessageDao;
import cc.jalrozo.thething.app.db.entities.Comment;
import cc.jalrozo.thething.app.db.entities.Contact;
import cc.jalrozo.thething.app.db.entities.FriendMessage;
import cc.jalrozo.thething.app.db.entities.Group;
import cc.jalrozo.thething.app.db.entities.Post;
import cc.jalrozo.thething.app.db.entities.PostQueue;
import cc.jalrozo.thething.app.db.entities.Praise;
import cc.jalrozo.thething.app.db.entities.ReminderMessage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig friendMessageDaoConfig;
    private final DaoConfig reminderMessageDaoConfig;
    private final DaoConfig postDaoConfig;
    private final DaoConfig commentDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig groupDaoConfig;
    private final DaoConfig postQueueDaoConfig;
    private final DaoConfig praiseDaoConfig;

    private final FriendMessageDao friendMessageDao;
    private final ReminderMessageDao reminderMessageDao;
    private final PostDao postDao;
    private final CommentDao commentDao;
    private final ContactDao contactDao;
    private final GroupDao groupDao;
    private final PostQueueDao postQueueDao;
    private final PraiseDao praiseDao;

    /**
     * daoConfigMap must hold an entry for each of the eight DAO classes. A missing entry makes get
     * return null, and the clone call then throws a NullPointerException. Cloning keeps the
     * identity scope set up here private to this session instead of sharing it through the map's
     * config.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig>daoConfigMap) {
        super(db);

        friendMessageDaoConfig = daoConfigMap.get(FriendMessageDao.class).clone();
        friendMessageDaoConfig.initIdentityScope(type);

        reminderMessageDaoConfig = daoConfigMap.get(ReminderMessageDao.class).clone();
        reminderMessageDaoConfig.initIdentityScope(type);

        postDaoConfig = daoConfigMap.get(PostDao.class).clone();
        postDaoConfig.initIdentityScope(type);

        commentDaoConfig = daoConfigMap.get(CommentDao.class).clone();
        commentDaoConfig.initIdentityScope(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        groupDaoConfig = daoConfigMap.get(GroupDao.class).clone();
        groupDaoConfig.initIdentityScope(type);

        postQueueDaoConfig = daoConfigMap.get(PostQueueDao.class).clone();
        postQueueDaoConfig.initIdentityScope(type);

        praiseDaoConfig = daoConfigMap.get(PraiseDao.class).clone();
        praiseDaoConfig.initIdentityScope(type);

        friendMessageDao = new FriendMessageDao(friendMessageDaoConfig, this);
        reminderMessageDao = new ReminderMessageDao(reminderMessageDaoConfig, this);
        postDao = new PostDao(postDaoConfig, this);
        commentDao = new CommentDao(commentDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        groupDao = new GroupDao(groupDaoConfig, this);
        postQueueDao = new PostQueueDao(postQueueDaoConfig, this);
        praiseDao = new PraiseDao(praiseDaoConfig, this);

        // registerDao links an entity class to its DAO, and an entity class not registered here
        // cannot be handled by the session's class-based methods. Adding an entity therefore takes
        // a config field, a DAO field, a registration, a line in clear and a getter.
        registerDao(FriendMessage.class, friendMessageDao);
        registerDao(ReminderMessage.class, reminderMessageDao);
        registerDao(Post.class, postDao);
        registerDao(Comment.class, commentDao);
        registerDao(Contact.class, contactDao);
        registerDao(Group.class, groupDao);
        registerDao(PostQueue.class, postQueueDao);
        registerDao(Praise.class, praiseDao);
    }
    
    /**
     * Drops cached entity instances so later loads read fresh rows; the database itself is not
     * changed. Entities already handed out stay in memory but are no longer the instances that
     * queries return.
     */
    public void clear() {
        friendMessageDaoConfig.getIdentityScope().clear();
        reminderMessageDaoConfig.getIdentityScope().clear();
        postDaoConfig.getIdentityScope().clear();
        commentDaoConfig.getIdentityScope().clear();
        contactDaoConfig.getIdentityScope().clear();
        groupDaoConfig.getIdentityScope().clear();
        postQueueDaoConfig.getIdentityScope().clear();
        praiseDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the instance built in the constructor, so all callers share one DAO per
     * type.
     */
    public FriendMessageDao getFriendMessageDao() {
        return friendMessageDao;
    }

    public ReminderMessageDao getReminderMessageDao() {
        return reminderMessageDao;
    }

    public PostDao getPostDao() {
        return postDao;
    }

    public CommentDao getCommentDao() {
        return commentDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public GroupDao getGroupDao() {
        return groupDao;
    }

    public PostQueueDao getPostQueueDao() {
        return postQueueDao;
    }

    public PraiseDao getPraiseDao() {
        return praiseDao;
    }
}

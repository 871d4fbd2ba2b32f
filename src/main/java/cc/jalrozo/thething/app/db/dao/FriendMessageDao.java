/*
 * Maps FriendMessage objects to the nine-column FRIEND_MESSAGE table, keyed by the nullable Long
 * friendId, which SQLite uses as the rowid. Strings and createTime may be null and are bound only
 * when present. createTime is stored as epoch milliseconds and rebuilt as a Date, and isRead is
 * stored as 1 or 0. The Properties ordinals, the bind indices and the cursor offsets all follow
 * the same column order, so the three must change together.
 */
package cc.jalrozo.thething.app.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cc.jalrozo.thething.app.db.DaoSession;
import cc.jalrozo.thething.app.db.entities.FriendMessage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "FRIEND_MESSAGE".
 */
public class FriendMessageDao extends AbstractDao<FriendMessage, Long> {

    public static final String TABLENAME = "FRIEND_MESSAGE";

    /**
     * Properties of entity FriendMessage, for QueryBuilder conditions and column names.
     */
    public static class Properties {
        /**
         * friendId is the primary key, so the table holds at most one row per friendId.
         */
        public final static Property FriendId = new Property(0, Long.class, "friendId", true, "FRIEND_ID");
        public final static Property FriendType = new Property(1, int.class, "friendType", false, "FRIEND_TYPE");
        public final static Property Avatar = new Property(2, String.class, "avatar", false, "AVATAR");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property Nickname = new Property(4, String.class, "nickname", false, "NICKNAME");
        public final static Property State = new Property(5, int.class, "state", false, "STATE");
        /**
         * Typed as Date here but held in an INTEGER column.
         */
        public final static Property CreateTime = new Property(6, Date.class, "createTime", false, "CREATE_TIME");
        public final static Property IsRead = new Property(7, boolean.class, "isRead", false, "IS_READ");
        public final static Property ReceiverId = new Property(8, long.class, "receiverId", false, "RECEIVER_ID");
    }

    public FriendMessageDao(DaoConfig config) {
        super(config);
    }

    public FriendMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FRIEND_MESSAGE\" (" + //
                "\"FRIEND_ID\" INTEGER PRIMARY KEY ," + // 0: friendId
                "\"FRIEND_TYPE\" INTEGER NOT NULL ," + // 1: friendType
                "\"AVATAR\" TEXT ," + // 2: avatar
                "\"CONTENT\" TEXT ," + // 3: content
                "\"NICKNAME\" TEXT ," + // 4: nickname
                "\"STATE\" INTEGER NOT NULL ," + // 5: state
                "\"CREATE_TIME\" INTEGER ," + // 6: createTime
                "\"IS_READ\" INTEGER NOT NULL ," + // 7: isRead
                "\"RECEIVER_ID\" INTEGER NOT NULL );"); // 8: receiverId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIEND_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FriendMessage entity) {
        // Clearing matters because null fields below are skipped. For example, a message with no
        // createTime leaves parameter 7 NULL rather than the last message's time.
        stmt.clearBindings();

        Long friendId = entity.getFriendId();
        if (friendId != null) {
            stmt.bindLong(1, friendId);
        }

        // friendType and state are primitives bound unconditionally, which matches their NOT NULL
        // columns.
        stmt.bindLong(2, entity.getFriendType());

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(5, nickname);
        }

        stmt.bindLong(6, entity.getState());

        Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // getTime gives milliseconds since the epoch; for example, a Date one second past the
            // epoch is stored as 1000.
            stmt.bindLong(7, createTime.getTime());
        }

        // Stored as 1 for read and 0 for unread.
        stmt.bindLong(8, entity.getIsRead() ? 1L : 0L);

        stmt.bindLong(9, entity.getReceiverId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FriendMessage readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, 0 for a plain query on this
        // table, so offset + 6 is CREATE_TIME.
        FriendMessage entity = new FriendMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // friendId
            cursor.getInt(offset + 1), // friendType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // avatar
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nickname
            cursor.getInt(offset + 5), // state
            cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)), // createTime
            cursor.getShort(offset + 7) != 0, // isRead
            cursor.getLong(offset + 8) // receiverId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FriendMessage entity, int offset) {
        entity.setFriendId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFriendType(cursor.getInt(offset + 1));
        entity.setAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNickname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setState(cursor.getInt(offset + 5));
        // A stored 1000 comes back as a Date one second past the epoch, and NULL stays null.
        entity.setCreateTime(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
        // Any nonzero value counts as read.
        entity.setIsRead(cursor.getShort(offset + 7) != 0);
        entity.setReceiverId(cursor.getLong(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(FriendMessage entity, long rowId) {
        // A message inserted with a null friendId takes the rowid SQLite assigned to it.
        entity.setFriendId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FriendMessage entity) {
        if (entity != null) {
            return entity.getFriendId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}

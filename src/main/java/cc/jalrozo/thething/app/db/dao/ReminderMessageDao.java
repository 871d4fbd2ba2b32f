/*
 * Maps ReminderMessage objects to rows of REMINDER_MESSAGE for greenDAO. createTable lays out
 * fourteen columns, bindValues writes an entity into an insert or update statement, and the two
 * readEntity methods read a cursor row back. All of them share one column order, the ordinal of
 * each Properties entry: position n in the table is bind index n + 1 and cursor column offset + n.
 * Adding or moving a column therefore means changing Properties, createTable, bindValues, both
 * readEntity methods and the ReminderMessage constructor together. Nullable object fields map to
 * nullable columns, and primitive fields map to NOT NULL ones.
 */
package cc.jalrozo.thething.app.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cc.jalrozo.thething.app.db.DaoSession;
import cc.jalrozo.thething.app.db.entities.ReminderMessage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "REMINDER_MESSAGE".
 */
public class ReminderMessageDao extends AbstractDao<ReminderMessage, Long> {

    /**
     * Table name without quotes; createTable and dropTable add the quotes themselves.
     */
    public static final String TABLENAME = "REMINDER_MESSAGE";

    /**
     * Properties of entity ReminderMessage, for QueryBuilder conditions and column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the only property flagged as primary key (true); its column is named _id,
         * not ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Nickname = new Property(1, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar = new Property(2, String.class, "avatar", false, "AVATAR");
        public final static Property Cover = new Property(3, String.class, "cover", false, "COVER");
        public final static Property PostId = new Property(4, long.class, "postId", false, "POST_ID");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property UserId = new Property(6, long.class, "userId", false, "USER_ID");
        public final static Property MessageType = new Property(7, int.class, "messageType", false, "MESSAGE_TYPE");
        public final static Property PostContent = new Property(8, String.class, "postContent", false, "POST_CONTENT");
        public final static Property PostNickname = new Property(9, String.class, "postNickname", false, "POST_NICKNAME");
        public final static Property CommentType = new Property(10, int.class, "commentType", false, "COMMENT_TYPE");
        /**
         * A Date property over an INTEGER column, which holds epoch milliseconds.
         */
        public final static Property CreateTime = new Property(11, Date.class, "createTime", false, "CREATE_TIME");
        /**
         * A boolean property stored in an INTEGER column as 1 or 0.
         */
        public final static Property IsRead = new Property(12, boolean.class, "isRead", false, "IS_READ");
        public final static Property ReceiverId = new Property(13, long.class, "receiverId", false, "RECEIVER_ID");
    }

    public ReminderMessageDao(DaoConfig config) {
        super(config);
    }

    public ReminderMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"REMINDER_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NICKNAME\" TEXT ," + // 1: nickname
                "\"AVATAR\" TEXT ," + // 2: avatar
                "\"COVER\" TEXT ," + // 3: cover
                "\"POST_ID\" INTEGER NOT NULL ," + // 4: postId
                "\"CONTENT\" TEXT ," + // 5: content
                "\"USER_ID\" INTEGER NOT NULL ," + // 6: userId
                "\"MESSAGE_TYPE\" INTEGER NOT NULL ," + // 7: messageType
                "\"POST_CONTENT\" TEXT ," + // 8: postContent
                "\"POST_NICKNAME\" TEXT ," + // 9: postNickname
                "\"COMMENT_TYPE\" INTEGER NOT NULL ," + // 10: commentType
                "\"CREATE_TIME\" INTEGER ," + // 11: createTime
                "\"IS_READ\" INTEGER NOT NULL ," + // 12: isRead
                "\"RECEIVER_ID\" INTEGER NOT NULL );"); // 13: receiverId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REMINDER_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ReminderMessage entity) {
        // The statement is reused between entities, so earlier bindings are cleared first; every
        // nullable field below that is null is then skipped and goes in as SQL NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound and so inserts NULL into an INTEGER PRIMARY KEY, which
            // makes SQLite pick a new rowid; updateKeyAfterInsert copies that rowid back.
            stmt.bindLong(1, id);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(2, nickname);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }

        // Primitive fields are always bound, matching their NOT NULL columns; an unset postId goes
        // in as 0.
        stmt.bindLong(5, entity.getPostId());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }

        stmt.bindLong(7, entity.getUserId());

        stmt.bindLong(8, entity.getMessageType());

        String postContent = entity.getPostContent();
        if (postContent != null) {
            stmt.bindString(9, postContent);
        }

        String postNickname = entity.getPostNickname();
        if (postNickname != null) {
            stmt.bindString(10, postNickname);
        }

        stmt.bindLong(11, entity.getCommentType());

        Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // A Date is stored as its getTime() milliseconds: a createTime of 1000 ms binds 1000
            // at index 12 and reads back as new Date(1000).
            stmt.bindLong(12, createTime.getTime());
        }

        // true binds 1 and false binds 0; both readEntity methods treat any nonzero value as true.
        stmt.bindLong(13, entity.getIsRead() ? 1L : 0L);

        stmt.bindLong(14, entity.getReceiverId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so a wider row can carry
        // other columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ReminderMessage readEntity(Cursor cursor, int offset) {
        // Arguments follow the ReminderMessage constructor order, which is the column order; NOT
        // NULL columns are read without isNull checks.
        ReminderMessage entity = new ReminderMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nickname
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // avatar
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cover
            cursor.getLong(offset + 4), // postId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // content
            cursor.getLong(offset + 6), // userId
            cursor.getInt(offset + 7), // messageType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // postContent
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // postNickname
            cursor.getInt(offset + 10), // commentType
            cursor.isNull(offset + 11) ? null : new Date(cursor.getLong(offset + 11)), // createTime
            cursor.getShort(offset + 12) != 0, // isRead
            cursor.getLong(offset + 13) // receiverId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ReminderMessage entity, int offset) {
        // Refills an existing instance in place, column by column, in the same order as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNickname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCover(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPostId(cursor.getLong(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserId(cursor.getLong(offset + 6));
        entity.setMessageType(cursor.getInt(offset + 7));
        entity.setPostContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPostNickname(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCommentType(cursor.getInt(offset + 10));
        entity.setCreateTime(cursor.isNull(offset + 11) ? null : new Date(cursor.getLong(offset + 11)));
        entity.setIsRead(cursor.getShort(offset + 12) != 0);
        entity.setReceiverId(cursor.getLong(offset + 13));
    }

    @Override
    protected Long updateKeyAfterInsert(ReminderMessage entity, long rowId) {
        // Copies SQLite's new rowid into the entity, so getId is no longer null once the insert is
        // done.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ReminderMessage entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true tells greenDAO that rows of this table may be updated, not only inserted or
        // deleted.
        return true;
    }

}

/*
 * Maps Contact objects to the seven-column CONTACT table, keyed by the nullable Long uid, which
 * becomes the SQLite rowid. Primitive fields map to NOT NULL columns and are always bound, while
 * the String fields may be null and are bound only when set. The boolean isCloud is stored as the
 * integer 1 or 0. bindValues, readEntity and the Properties ordinals all rely on the same column
 * order.
 */
package cc.jalrozo.thething.app.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cc.jalrozo.thething.app.db.DaoSession;
import cc.jalrozo.thething.app.db.entities.Contact;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CONTACT".
 */
public class ContactDao extends AbstractDao<Contact, Long> {

    public static final String TABLENAME = "CONTACT";

    /**
     * Properties of entity Contact, for QueryBuilder conditions and column names.
     */
    public static class Properties {
        /**
         * Ordinals are the column positions that readEntity uses as offset plus ordinal and
         * bindValues uses as ordinal plus one. Reordering one without the others misreads rows.
         */
        public final static Property Uid = new Property(0, Long.class, "uid", true, "UID");
        public final static Property CurrentUID = new Property(1, long.class, "currentUID", false, "CURRENT_UID");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Mobile = new Property(4, String.class, "mobile", false, "MOBILE");
        public final static Property GroupId = new Property(5, long.class, "groupId", false, "GROUP_ID");
        public final static Property IsCloud = new Property(6, boolean.class, "isCloud", false, "IS_CLOUD");
    }

    public ContactDao(DaoConfig config) {
        super(config);
    }

    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT\" (" + //
                "\"UID\" INTEGER PRIMARY KEY ," + // 0: uid
                "\"CURRENT_UID\" INTEGER NOT NULL ," + // 1: currentUID
                "\"NICKNAME\" TEXT ," + // 2: nickname
                "\"AVATAR\" TEXT ," + // 3: avatar
                "\"MOBILE\" TEXT ," + // 4: mobile
                "\"GROUP_ID\" INTEGER NOT NULL ," + // 5: groupId
                "\"IS_CLOUD\" INTEGER NOT NULL );"); // 6: isCloud
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Contact entity) {
        // Clearing first matters because of the null fields skipped below. For example, a Contact
        // with no nickname leaves parameter 3 NULL instead of carrying the previous contact's
        // name.
        stmt.clearBindings();

        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(1, uid);
        }

        // currentUID is a primitive long, so it is always bound, which matches its NOT NULL
        // column.
        stmt.bindLong(2, entity.getCurrentUID());

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(5, mobile);
        }

        stmt.bindLong(6, entity.getGroupId());

        // isCloud true is stored as 1 and false as 0.
        stmt.bindLong(7, entity.getIsCloud() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        // Columns are read in declaration order starting at offset. The NOT NULL columns hold
        // primitives, so they are read without null checks.
        Contact entity = new Contact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // uid
            cursor.getLong(offset + 1), // currentUID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mobile
            cursor.getLong(offset + 5), // groupId
            cursor.getShort(offset + 6) != 0 // isCloud
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        // Refills an existing object in place, field by field, with the same conversions as the
        // constructing readEntity.
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCurrentUID(cursor.getLong(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMobile(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGroupId(cursor.getLong(offset + 5));
        // Any nonzero value reads as true, so the 1 written by bindValues becomes true again.
        entity.setIsCloud(cursor.getShort(offset + 6) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(Contact entity, long rowId) {
        // An inserted Contact with a null uid receives the rowid SQLite assigned, because UID is
        // INTEGER PRIMARY KEY.
        entity.setUid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Contact entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}

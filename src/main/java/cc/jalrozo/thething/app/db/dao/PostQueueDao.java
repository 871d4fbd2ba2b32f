/*
 * Reads and writes PostQueue objects in a POST_QUEUE table whose only column is the Long primary
 * key _id, which SQLite also uses as the rowid. bindValues fills parameter 1 from the id, and
 * readKey and readEntity take column offset + 0. updateKeyAfterInsert sets the id from the new
 * rowid, so an object inserted without an id ends up with one.
 */
package cc.jalrozo.thething.app.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cc.jalrozo.thething.app.db.DaoSession;
import cc.jalrozo.thething.app.db.entities.PostQueue;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "POST_QUEUE".
 */
public class PostQueueDao extends AbstractDao<PostQueue, Long> {

    public static final String TABLENAME = "POST_QUEUE";

    /**
     * Properties of entity PostQueue, for QueryBuilder conditions and column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public PostQueueDao(DaoConfig config) {
        super(config);
    }

    public PostQueueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true this does nothing when POST_QUEUE already exists; with false, the
        // existing table makes execSQL throw.
        db.execSQL("CREATE TABLE " + constraint + "\"POST_QUEUE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS is added only when asked for, so otherwise dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"POST_QUEUE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PostQueue entity) {
        // Clearing ensures that a null id reaches SQLite as NULL, which lets SQLite choose the
        // rowid.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PostQueue readEntity(Cursor cursor, int offset) {
        PostQueue entity = new PostQueue( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PostQueue entity, int offset) {
        // Overwrites the id of an object already in memory instead of building a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    protected Long updateKeyAfterInsert(PostQueue entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PostQueue entity) {
        if (entity != null) {
            // A null PostQueue yields a null key.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}

/*
 * Keeps Praise objects in a PRAISE table with a single INTEGER PRIMARY KEY column _id, mapped to
 * the Long id. Writing binds the id when present, and reading turns column offset + 0 back into
 * the id or a new Praise. After an insert, the rowid SQLite generated is copied into the object so
 * it can be updated or deleted later.
 */
package cc.jalrozo.thething.app.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cc.jalrozo.thething.app.db.DaoSession;
import cc.jalrozo.thething.app.db.entities.Praise;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PRAISE".
 */
public class PraiseDao extends AbstractDao<Praise, Long> {

    public static final String TABLENAME = "PRAISE";

    /**
     * Properties of entity Praise, for QueryBuilder conditions and column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the column position used as offset + 0 when reading and as bind index 1
         * when writing.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public PraiseDao(DaoConfig config) {
        super(config);
    }

    public PraiseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PRAISE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRAISE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Praise entity) {
        // Parameters left over from the last Praise are cleared, so a null id goes in as NULL and
        // SQLite assigns the next rowid.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the key be read from a cursor whose Praise columns begin past index 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Praise readEntity(Cursor cursor, int offset) {
        Praise entity = new Praise( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Praise entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    protected Long updateKeyAfterInsert(Praise entity, long rowId) {
        // For example, an insert that SQLite stores as rowid 7 leaves the Praise with id 7 and
        // returns 7 as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Praise entity) {
        if (entity != null) {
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

/*
 * Ties the eight entity DAOs to one SQLite database at schema version 1. Static helpers create or
 * drop every table, and the open helpers call them when Android creates or upgrades the file. A
 * DaoMaster built on the opened database hands out DaoSessions that share its per-DAO configs.
 * Adding an entity means adding it to createAllTables, dropAllTables and the constructor's
 * registrations.
 */
package cc.jalrozo.thething.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cc.jalrozo.thething.app.db.dao.CommentDao;
import cc.jalrozo.thething.app.db.dao.ContactDao;
import cc.jalrozo.thething.app.db.dao.FriendMessageDao;
import cc.jalrozo.thething.app.db.dao.GroupDao;
import cc.jalrozo.thething.app.db.dao.PostDao;
import cc.jalrozo.thething.app.db.dao.PostQueueDao;
import cc.jalrozo.thething.app.db.dao.PraiseDao;
import cc.jalrozo.thething.app.db.dao.ReminderMessageDao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs and creates or drops their tables.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed to SQLiteOpenHelper as the file's version. A stored file with a lower number makes
     * Android call onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates the underlying database tables using the DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // None of these tables declares a foreign key, so the order of these calls does not
        // matter.
        FriendMessageDao.createTable(db, ifNotExists);
        ReminderMessageDao.createTable(db, ifNotExists);
        PostDao.createTable(db, ifNotExists);
        CommentDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
        GroupDao.createTable(db, ifNotExists);
        PostQueueDao.createTable(db, ifNotExists);
        PraiseDao.createTable(db, ifNotExists);
    }

    /** Drops the underlying database tables using the DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL throw and stops the remaining drops.
        FriendMessageDao.dropTable(db, ifExists);
        ReminderMessageDao.dropTable(db, ifExists);
        PostDao.dropTable(db, ifExists);
        CommentDao.dropTable(db, ifExists);
        ContactDao.dropTable(db, ifExists);
        GroupDao.dropTable(db, ifExists);
        PostQueueDao.dropTable(db, ifExists);
        PraiseDao.dropTable(db, ifExists);
    }

    /**
     * Leaves SQLiteOpenHelper's abstract onUpgrade unimplemented, so every concrete helper must
     * decide how an older file is migrated.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // onCreate runs only for a new, empty file, so plain CREATE TABLE is used and an
            // existing table would be an error.
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade, so stored rows are lost when SCHEMA_VERSION rises. */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS tolerates tables missing from the older file, and onCreate then rebuilds
            // the current schema empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // DaoSession clones the config of each of these classes, so every DAO it builds must be
        // registered here.
        registerDaoClass(FriendMessageDao.class);
        registerDaoClass(ReminderMessageDao.class);
        registerDaoClass(PostDao.class);
        registerDaoClass(CommentDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(GroupDao.class);
        registerDaoClass(PostQueueDao.class);
        registerDaoClass(PraiseDao.class);
    }

    public DaoSession newSession() {
        // Session scope keeps one object per key for the life of the session, so two loads of the
        // same row return the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}

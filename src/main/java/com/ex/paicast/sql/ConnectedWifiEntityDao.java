/*
 * Maps ConnectedWifiEntity objects to rows of a three-column SQLite table through greenDAO's
 * AbstractDao. Properties gives each column's ordinal and name. createTable and dropTable manage
 * the schema. bindValues fills insert and update statements in the same column order that
 * readEntity reads rows back from cursor offsets. The id column is the row key, and after an
 * insert it is copied back from SQLite's row id.
 */
package com.ex.paicast.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ex.paicast.screenassistant.model.ConnectedWifiEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ConnectedWifiEntityDao extends AbstractDao<ConnectedWifiEntity, Long> {

    public static final String TABLENAME = "CONNECTED_WIFI_ENTITY";

    public static class Properties {
        /**
         * Each ordinal is that column's position: bindValues uses ordinal plus one as the 1-based
         * bind index, and readEntity reads the column at offset plus the ordinal.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Ssid = new Property(1, String.class, "ssid", false, "SSID");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
    }


    public ConnectedWifiEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ConnectedWifiEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, repeated calls leave an existing table untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY, SQLite assigns a row id when the id is bound as
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CONNECTED_WIFI_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SSID\" TEXT NOT NULL ," + // 1: ssid
                "\"PASSWORD\" TEXT);"); // 2: password
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONNECTED_WIFI_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ConnectedWifiEntity entity) {
        // clearBindings resets every parameter to NULL, so a skipped id or password binds as NULL
        // instead of keeping the previous entity's value on a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Unlike id and password, ssid is bound without a null check, which matches its NOT NULL
        // column.
        stmt.bindString(2, entity.getSsid());
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ConnectedWifiEntity entity) {
        // Same binding as the DatabaseStatement overload, for the platform SQLiteStatement type.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getSsid());
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity within the cursor row, so the key is at offset
        // plus zero.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ConnectedWifiEntity readEntity(Cursor cursor, int offset) {
        // Reads columns offset+0 to offset+2 in Properties order; ssid is read without an isNull
        // check because its column is NOT NULL.
        ConnectedWifiEntity entity = new ConnectedWifiEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // ssid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // password
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ConnectedWifiEntity entity, int offset) {
        // Fills an existing instance in place instead of allocating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSsid(cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ConnectedWifiEntity entity, long rowId) {
        // If an entity is inserted with a null id and SQLite returns row id 5, the entity's id
        // becomes 5 and 5 is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ConnectedWifiEntity entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override 
    public boolean hasKey(ConnectedWifiEntity entity) {
        // True only when the entity already holds a row key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run update operations on this table.
        return true;
    }
    
}

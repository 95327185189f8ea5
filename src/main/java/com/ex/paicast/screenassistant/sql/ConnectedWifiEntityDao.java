/*
 * Maps saved Wi-Fi entries, each an id, an SSID and an optional password, to the
 * CONNECTED_WIFI_ENTITY table through greenDAO. createTable and dropTable manage the schema. The
 * two bindValues overloads write an entity into an insert or update statement, and the readEntity
 * methods rebuild one from a cursor row. Column positions must agree everywhere: id, ssid and
 * password are columns 0, 1 and 2 when reading, and parameters 1, 2 and 3 when binding, because
 * statement parameters start at one.
 */
package com.ex.paicast.screenassistant.sql;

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

    /**
     * Properties of entity ConnectedWifiEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * These ordinals match the cursor column order used by readKey and readEntity; "_id" is
         * the stored name of the id column.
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
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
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
        // The statement is reused across entities, so old values are cleared first; otherwise a
        // null password would keep the previous entity's password instead of being stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so it is NULL, and SQLite then assigns a new rowid
        // to the INTEGER PRIMARY KEY column.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // ssid is bound with no null check, matching its NOT NULL column, so every entity must
        // carry one.
        stmt.bindString(2, entity.getSsid());
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ConnectedWifiEntity entity) {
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
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ConnectedWifiEntity readEntity(Cursor cursor, int offset) {
        ConnectedWifiEntity entity = new ConnectedWifiEntity( //参数顺序与表中字段顺序一致
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // ssid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // password
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ConnectedWifiEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSsid(cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ConnectedWifiEntity entity, long rowId) {
        // Copies the rowid SQLite assigned on insert back into the entity, so later updates and
        // deletes can find it by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ConnectedWifiEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(ConnectedWifiEntity entity) {
        // Unlike getKey, this dereferences entity directly, so it expects a non-null argument.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

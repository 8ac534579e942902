/*
 * Maps BluetoothLockBean objects to rows of the BLUETOOTH_LOCK_BEAN table for greenDAO: a primary
 * key id plus twenty-two nullable text columns. The property ordinals, the column order in
 * createTable, the bind parameter indexes and the cursor column offsets all follow one numbering.
 * That shared numbering lets the base class write entities through bindValues and rebuild them
 * through readEntity. After an insert, the row id is written back into the entity, and later
 * updates and deletes use it as the key.
 */
package com.fenlanor.bluetoothlock.dao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenlanor.bluetoothlock.model.BluetoothLockBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class BluetoothLockBeanDao extends AbstractDao<BluetoothLockBean, Long> {

    /**
     * Same table name as the literal used in createTable and dropTable.
     */
    public static final String TABLENAME = "BLUETOOTH_LOCK_BEAN";

    /**
     * Properties of entity BluetoothLockBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, mapped to column _id. The fourth argument true marks it as
         * the key; every other property passes false.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The ordinal fixes each property's position. Its cursor column is offset plus ordinal,
         * and its bind parameter is ordinal plus one, because SQL parameters count from 1.
         */
        public final static Property Lock_name = new Property(1, String.class, "lock_name", false, "LOCK_NAME");
        public final static Property Lock_alias = new Property(2, String.class, "lock_alias", false, "LOCK_ALIAS");
        public final static Property Lock_power = new Property(3, String.class, "lock_power", false, "LOCK_POWER");
        public final static Property Lock_mac = new Property(4, String.class, "lock_mac", false, "LOCK_MAC");
        public final static Property Lock_key = new Property(5, String.class, "lock_key", false, "LOCK_KEY");
        public final static Property Aes_key_str = new Property(6, String.class, "aes_key_str", false, "AES_KEY_STR");
        public final static Property Lock_version = new Property(7, String.class, "lock_version", false, "LOCK_VERSION");
        public final static Property Lock_admin_pwd = new Property(8, String.class, "lock_admin_pwd", false, "LOCK_ADMIN_PWD");
        public final static Property Lock_nokey_pwd = new Property(9, String.class, "lock_nokey_pwd", false, "LOCK_NOKEY_PWD");
        public final static Property Lock_delete_pwd = new Property(10, String.class, "lock_delete_pwd", false, "LOCK_DELETE_PWD");
        public final static Property Timestamp = new Property(11, String.class, "timestamp", false, "TIMESTAMP");
        public final static Property Special_value = new Property(12, String.class, "special_value", false, "SPECIAL_VALUE");
        public final static Property Mdoel_num = new Property(13, String.class, "mdoel_num", false, "MDOEL_NUM");
        public final static Property Hardware_vision = new Property(14, String.class, "hardware_vision", false, "HARDWARE_VISION");
        public final static Property Firmware_vision = new Property(15, String.class, "firmware_vision", false, "FIRMWARE_VISION");
        public final static Property Power_updated_at = new Property(16, String.class, "power_updated_at", false, "POWER_UPDATED_AT");
        public final static Property Uid = new Property(17, String.class, "uid", false, "UID");
        public final static Property Ul_type = new Property(18, String.class, "ul_type", false, "UL_TYPE");
        public final static Property Ul_stime = new Property(19, String.class, "ul_stime", false, "UL_STIME");
        public final static Property Ul_etime = new Property(20, String.class, "ul_etime", false, "UL_ETIME");
        public final static Property Is_manager = new Property(21, String.class, "is_manager", false, "IS_MANAGER");
        /**
         * Ordinal 22 is the last of 23 columns. Adding a property means extending createTable,
         * both bindValues methods and both readEntity methods with the next number.
         */
        public final static Property Lock_uid = new Property(22, String.class, "lock_uid", false, "LOCK_UID");
    }

    /**
     * Builds the DAO without a session.
     */
    public BluetoothLockBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * DaoSession uses this constructor, so the DAO belongs to that session and works with the
     * config it cloned.
     */
    public BluetoothLockBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS. Calling it on a
        // database that already has the table then does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, which SQLite treats as an alias for the rowid, so inserting
        // a NULL id makes SQLite assign the next row id. All other columns are TEXT without NOT
        // NULL, which matches the null checks in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"BLUETOOTH_LOCK_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LOCK_NAME\" TEXT," + // 1: lock_name
                "\"LOCK_ALIAS\" TEXT," + // 2: lock_alias
                "\"LOCK_POWER\" TEXT," + // 3: lock_power
                "\"LOCK_MAC\" TEXT," + // 4: lock_mac
                "\"LOCK_KEY\" TEXT," + // 5: lock_key
                "\"AES_KEY_STR\" TEXT," + // 6: aes_key_str
                "\"LOCK_VERSION\" TEXT," + // 7: lock_version
                "\"LOCK_ADMIN_PWD\" TEXT," + // 8: lock_admin_pwd
                "\"LOCK_NOKEY_PWD\" TEXT," + // 9: lock_nokey_pwd
                "\"LOCK_DELETE_PWD\" TEXT," + // 10: lock_delete_pwd
                "\"TIMESTAMP\" TEXT," + // 11: timestamp
                "\"SPECIAL_VALUE\" TEXT," + // 12: special_value
                "\"MDOEL_NUM\" TEXT," + // 13: mdoel_num
                "\"HARDWARE_VISION\" TEXT," + // 14: hardware_vision
                "\"FIRMWARE_VISION\" TEXT," + // 15: firmware_vision
                "\"POWER_UPDATED_AT\" TEXT," + // 16: power_updated_at
                "\"UID\" TEXT," + // 17: uid
                "\"UL_TYPE\" TEXT," + // 18: ul_type
                "\"UL_STIME\" TEXT," + // 19: ul_stime
                "\"UL_ETIME\" TEXT," + // 20: ul_etime
                "\"IS_MANAGER\" TEXT," + // 21: is_manager
                "\"LOCK_UID\" TEXT);"); // 22: lock_uid
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping an absent table raises no error. Without it, the call fails
        // when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLUETOOTH_LOCK_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * greenDAO calls this overload with its DatabaseStatement wrapper. The overload below does the
     * same work for an Android SQLiteStatement, so the two must keep the same order and indexes.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BluetoothLockBean entity) {
        // A compiled statement can be reused for many entities, so clearing first resets every
        // parameter to NULL. Without the reset, a null field would keep the value bound for the
        // previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound and so stays NULL, and SQLite then generates the key on
        // insert. A non-null id is written as that exact key.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Each remaining field binds to parameter ordinal plus one: lock_name has ordinal 1, so it
        // goes to parameter 2.
        String lock_name = entity.getLock_name();
        // Only non-null strings are bound; a null field stays NULL in the row.
        if (lock_name != null) {
            stmt.bindString(2, lock_name);
        }

        String lock_alias = entity.getLock_alias();
        if (lock_alias != null) {
            stmt.bindString(3, lock_alias);
        }

        String lock_power = entity.getLock_power();
        if (lock_power != null) {
            stmt.bindString(4, lock_power);
        }

        String lock_mac = entity.getLock_mac();
        if (lock_mac != null) {
            stmt.bindString(5, lock_mac);
        }

        String lock_key = entity.getLock_key();
        if (lock_key != null) {
            stmt.bindString(6, lock_key);
        }

        // For example, aes_key_str has ordinal 6 and binds to parameter 7. If it is null, the bind
        // is skipped and the column is stored as NULL.
        String aes_key_str = entity.getAes_key_str();
        if (aes_key_str != null) {
            stmt.bindString(7, aes_key_str);
        }

        String lock_version = entity.getLock_version();
        if (lock_version != null) {
            stmt.bindString(8, lock_version);
        }

        String lock_admin_pwd = entity.getLock_admin_pwd();
        if (lock_admin_pwd != null) {
            stmt.bindString(9, lock_admin_pwd);
        }

        String lock_nokey_pwd = entity.getLock_nokey_pwd();
        if (lock_nokey_pwd != null) {
            stmt.bindString(10, lock_nokey_pwd);
        }

        String lock_delete_pwd = entity.getLock_delete_pwd();
        if (lock_delete_pwd != null) {
            stmt.bindString(11, lock_delete_pwd);
        }

        String timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindString(12, timestamp);
        }

        String special_value = entity.getSpecial_value();
        if (special_value != null) {
            stmt.bindString(13, special_value);
        }

        String mdoel_num = entity.getMdoel_num();
        if (mdoel_num != null) {
            stmt.bindString(14, mdoel_num);
        }

        String hardware_vision = entity.getHardware_vision();
        if (hardware_vision != null) {
            stmt.bindString(15, hardware_vision);
        }

        String firmware_vision = entity.getFirmware_vision();
        if (firmware_vision != null) {
            stmt.bindString(16, firmware_vision);
        }

        String power_updated_at = entity.getPower_updated_at();
        if (power_updated_at != null) {
            stmt.bindString(17, power_updated_at);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(18, uid);
        }

        String ul_type = entity.getUl_type();
        if (ul_type != null) {
            stmt.bindString(19, ul_type);
        }

        String ul_stime = entity.getUl_stime();
        if (ul_stime != null) {
            stmt.bindString(20, ul_stime);
        }

        String ul_etime = entity.getUl_etime();
        if (ul_etime != null) {
            stmt.bindString(21, ul_etime);
        }

        String is_manager = entity.getIs_manager();
        if (is_manager != null) {
            stmt.bindString(22, is_manager);
        }

        // lock_uid, at ordinal 22, binds to the last parameter, 23.
        String lock_uid = entity.getLock_uid();
        if (lock_uid != null) {
            stmt.bindString(23, lock_uid);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BluetoothLockBean entity) {
        // Same mapping as the overload above, but for an Android SQLiteStatement. Any change to
        // one must be made to the other.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String lock_name = entity.getLock_name();
        if (lock_name != null) {
            stmt.bindString(2, lock_name);
        }

        String lock_alias = entity.getLock_alias();
        if (lock_alias != null) {
            stmt.bindString(3, lock_alias);
        }

        String lock_power = entity.getLock_power();
        if (lock_power != null) {
            stmt.bindString(4, lock_power);
        }

        String lock_mac = entity.getLock_mac();
        if (lock_mac != null) {
            stmt.bindString(5, lock_mac);
        }

        String lock_key = entity.getLock_key();
        if (lock_key != null) {
            stmt.bindString(6, lock_key);
        }

        String aes_key_str = entity.getAes_key_str();
        if (aes_key_str != null) {
            stmt.bindString(7, aes_key_str);
        }

        String lock_version = entity.getLock_version();
        if (lock_version != null) {
            stmt.bindString(8, lock_version);
        }

        String lock_admin_pwd = entity.getLock_admin_pwd();
        if (lock_admin_pwd != null) {
            stmt.bindString(9, lock_admin_pwd);
        }

        String lock_nokey_pwd = entity.getLock_nokey_pwd();
        if (lock_nokey_pwd != null) {
            stmt.bindString(10, lock_nokey_pwd);
        }

        String lock_delete_pwd = entity.getLock_delete_pwd();
        if (lock_delete_pwd != null) {
            stmt.bindString(11, lock_delete_pwd);
        }

        String timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindString(12, timestamp);
        }

        String special_value = entity.getSpecial_value();
        if (special_value != null) {
            stmt.bindString(13, special_value);
        }

        String mdoel_num = entity.getMdoel_num();
        if (mdoel_num != null) {
            stmt.bindString(14, mdoel_num);
        }

        String hardware_vision = entity.getHardware_vision();
        if (hardware_vision != null) {
            stmt.bindString(15, hardware_vision);
        }

        String firmware_vision = entity.getFirmware_vision();
        if (firmware_vision != null) {
            stmt.bindString(16, firmware_vision);
        }

        String power_updated_at = entity.getPower_updated_at();
        if (power_updated_at != null) {
            stmt.bindString(17, power_updated_at);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(18, uid);
        }

        String ul_type = entity.getUl_type();
        if (ul_type != null) {
            stmt.bindString(19, ul_type);
        }

        String ul_stime = entity.getUl_stime();
        if (ul_stime != null) {
            stmt.bindString(20, ul_stime);
        }

        String ul_etime = entity.getUl_etime();
        if (ul_etime != null) {
            stmt.bindString(21, ul_etime);
        }

        String is_manager = entity.getIs_manager();
        if (is_manager != null) {
            stmt.bindString(22, is_manager);
        }

        String lock_uid = entity.getLock_uid();
        if (lock_uid != null) {
            stmt.bindString(23, lock_uid);
        }
    }

    /**
     * Reads only the primary key, from column offset plus 0, and returns null when that column is
     * NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BluetoothLockBean readEntity(Cursor cursor, int offset) {
        // Builds a new entity through its all-argument constructor, reading columns offset through
        // offset plus 22 in ordinal order. The offset lets the same code read this table's columns
        // when they do not start at column 0 of the cursor. For example, with offset 5, lock_mac
        // (ordinal 4) is read from column 9. Each column, id included, is tested with isNull
        // first, so a NULL column becomes null instead of whatever getLong or getString returns.
        BluetoothLockBean entity = new BluetoothLockBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // lock_name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // lock_alias
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lock_power
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // lock_mac
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // lock_key
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // aes_key_str
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // lock_version
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // lock_admin_pwd
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // lock_nokey_pwd
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // lock_delete_pwd
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // timestamp
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // special_value
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // mdoel_num
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // hardware_vision
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // firmware_vision
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // power_updated_at
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // uid
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // ul_type
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // ul_stime
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // ul_etime
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // is_manager
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22) // lock_uid
        );
        return entity;
    }

    /**
     * Fills an existing entity in place instead of creating one. It overwrites all 23 fields and
     * sets a field to null wherever its column is NULL.
     */
    @Override
    public void readEntity(Cursor cursor, BluetoothLockBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLock_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLock_alias(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLock_power(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLock_mac(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLock_key(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAes_key_str(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLock_version(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLock_admin_pwd(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLock_nokey_pwd(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLock_delete_pwd(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTimestamp(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSpecial_value(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMdoel_num(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setHardware_vision(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setFirmware_vision(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setPower_updated_at(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setUid(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setUl_type(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setUl_stime(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setUl_etime(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setIs_manager(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        // lock_uid comes from column offset plus 22, the last of this entity's 23 columns.
        entity.setLock_uid(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
    }

    /**
     * Called after an insert with the row id SQLite assigned. Storing it in the entity makes later
     * update, delete and save calls target that row.
     */
    @Override
    protected final Long updateKeyAfterInsert(BluetoothLockBean entity, long rowId) {
        // The same row id is returned for the base class to use as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BluetoothLockBean entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BluetoothLockBean entity) {
        // An entity has a key exactly when its id is non-null, which is how save chooses between
        // update and insert. Unlike getKey, this method reads the entity directly, so it must not
        // be given null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells greenDAO that entities of this type may be modified in place, as readEntity with
        // an entity argument does.
        return true;
    }
}

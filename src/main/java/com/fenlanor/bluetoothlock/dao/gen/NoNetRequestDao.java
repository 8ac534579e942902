/*
 * Stores NoNetRequest rows through greenDAO: an id, then url, head, map and requesttype as text,
 * and requestnumber as an integer. The Properties ordinals 0 to 5 fix the column order. bindValues
 * uses parameter index = ordinal + 1, and readEntity uses column = offset + ordinal, so
 * createTable, both bind methods and both readers must follow the same order. Null strings are
 * left unbound, stored as NULL and read back as null.
 */
package com.fenlanor.bluetoothlock.dao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenlanor.bluetoothlock.model.NoNetRequest;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps NoNetRequest to table NO_NET_REQUEST, with a Long id as the key. The request count is a
 * primitive int, so its column is NOT NULL; the other columns are TEXT and may be null.
 */
public class NoNetRequestDao extends AbstractDao<NoNetRequest, Long> {

    public static final String TABLENAME = "NO_NET_REQUEST";

    /**
     * Properties of entity NoNetRequest.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * These ordinals are the positions every bind and read below relies on; a new column needs
         * the next ordinal and matching changes in all of them.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property Head = new Property(2, String.class, "head", false, "HEAD");
        public final static Property Map = new Property(3, String.class, "map", false, "MAP");
        public final static Property Requesttype = new Property(4, String.class, "requesttype", false, "REQUESTTYPE");
        /**
         * Being primitive, this value is always bound and is read without a null check.
         */
        public final static Property Requestnumber = new Property(5, int.class, "requestnumber", false, "REQUESTNUMBER");
    }

    public NoNetRequestDao(DaoConfig config) {
        super(config);
    }

    public NoNetRequestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns are declared in ordinal order, from 0 id to 5 requestnumber.
        db.execSQL("CREATE TABLE " + constraint + "\"NO_NET_REQUEST\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"HEAD\" TEXT," + // 2: head
                "\"MAP\" TEXT," + // 3: map
                "\"REQUESTTYPE\" TEXT," + // 4: requesttype
                "\"REQUESTNUMBER\" INTEGER NOT NULL );"); // 5: requestnumber
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NO_NET_REQUEST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NoNetRequest entity) {
        // Clearing first means a null string binds nothing and is stored as NULL, rather than
        // inheriting the previous entity's value. Parameter n holds ordinal n-1.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        String head = entity.getHead();
        if (head != null) {
            stmt.bindString(3, head);
        }

        String map = entity.getMap();
        if (map != null) {
            stmt.bindString(4, map);
        }

        String requesttype = entity.getRequesttype();
        if (requesttype != null) {
            stmt.bindString(5, requesttype);
        }
        // Bound unconditionally because an int cannot be null.
        stmt.bindLong(6, entity.getRequestnumber());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NoNetRequest entity) {
        // Mirror of the DatabaseStatement version for the platform statement type; the two must
        // stay in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        String head = entity.getHead();
        if (head != null) {
            stmt.bindString(3, head);
        }

        String map = entity.getMap();
        if (map != null) {
            stmt.bindString(4, map);
        }

        String requesttype = entity.getRequesttype();
        if (requesttype != null) {
            stmt.bindString(5, requesttype);
        }
        stmt.bindLong(6, entity.getRequestnumber());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The id is the entity's first column, at offset itself.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NoNetRequest readEntity(Cursor cursor, int offset) {
        // Uses the all-fields constructor, whose parameter order must match the columns. For
        // example, with offset 3, url is read from column 4 and requestnumber from column 8.
        NoNetRequest entity = new NoNetRequest( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // head
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // map
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // requesttype
                cursor.getInt(offset + 5) // requestnumber
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NoNetRequest entity, int offset) {
        // Overwrites every field of an existing object, setting strings to null where their
        // columns are NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHead(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMap(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRequesttype(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRequestnumber(cursor.getInt(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(NoNetRequest entity, long rowId) {
        // Writes the SQLite row id back into the entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NoNetRequest entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NoNetRequest entity) {
        // An entity with no id counts as not stored yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

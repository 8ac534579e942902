/*
 * Opens a local SQLite database file through greenDAO and offers list, save, update, delete, bulk
 * save and clear operations on its BluetoothLockBean table. The constructor builds the objects in
 * a fixed order: open helper, writable database, session, then DAO, since each step needs the one
 * before it. Every public method then hands its work to the one DAO this instance holds.
 */
package com.fenlanor.bluetoothlock.dao;

import android.content.Context;

import com.fenlanor.bluetoothlock.dao.gen.BluetoothLockBeanDao;
import com.fenlanor.bluetoothlock.dao.gen.DaoMaster;
import com.fenlanor.bluetoothlock.dao.gen.DaoSession;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;

import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

public class DbService_BluetooLock {
    private BluetoothLockBeanDao mBluetoothLockBeanDao;
    private QueryBuilder queryBuilder;
    private Database db;
    private DaoSession daoSession;
    private DaoMaster.DevOpenHelper helper;

    /**
     * All fields start as null, so every construction opens its own helper, database handle and
     * session on the same file.
     */
    public DbService_BluetooLock(Context context) {
        if (helper == null) {
            helper = new DaoMaster.DevOpenHelper(context, "bluetoothlock.db", null);
        }
        if (db == null) {
            db = helper.getWritableDb();
        }
        if (daoSession == null) {
            daoSession = new DaoMaster(db).newSession();
        }
        if (mBluetoothLockBeanDao == null) {
            mBluetoothLockBeanDao = daoSession.getBluetoothLockBeanDao();
            mBluetoothLockBeanDao.queryBuilder();
        }
    }

    /**
     * Builds a fresh query with no conditions on each call, so it returns every stored row. An
     * empty table gives an empty list.
     */
    public List<BluetoothLockBean> getBluetoothLockRequestList() {
        queryBuilder = mBluetoothLockBeanDao.queryBuilder();
        return queryBuilder.list();
    }


    /**
     * greenDAO's save inserts an entity that has no id and updates the row with that id when it
     * has one.
     */
    public void saveBluetoothLock(BluetoothLockBean item) {
        mBluetoothLockBeanDao.save(item);
    }

    public void deleteBluetoothLock(BluetoothLockBean item) {
        mBluetoothLockBeanDao.delete(item);
    }

    public void updateBluetoothLock(BluetoothLockBean item) {
        mBluetoothLockBeanDao.update(item);
    }


    /**
     * 批量保存蓝牙锁数据
     *
     * @param items
     */
    public void saveBluetoothLockBeanList(List<BluetoothLockBean> items) {
        // saveInTx applies save to each item inside one transaction.
        mBluetoothLockBeanDao.saveInTx(items);
    }


    /**
     * 清楚所有的 蓝牙锁数据
     */
    public void deleteAllBluetoothLock() {
        mBluetoothLockBeanDao.deleteAll();
    }


}

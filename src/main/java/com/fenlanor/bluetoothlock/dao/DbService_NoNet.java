/*
 * Keeps NoNetRequest records in their own database file through greenDAO and lets callers list,
 * add, update and remove them. The constructor builds the open helper, the writable database, the
 * session and then the DAO, in that order. Each method then hands its work to that DAO.
 */
package com.fenlanor.bluetoothlock.dao;

import android.content.Context;

import com.fenlanor.bluetoothlock.dao.gen.DaoMaster;
import com.fenlanor.bluetoothlock.dao.gen.DaoSession;
import com.fenlanor.bluetoothlock.dao.gen.NoNetRequestDao;
import com.fenlanor.bluetoothlock.model.NoNetRequest;

import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

public class DbService_NoNet {
    private NoNetRequestDao mNoNetRequest;
    private QueryBuilder queryBuilder;
    private Database db;
    private DaoSession daoSession;
    private DaoMaster.DevOpenHelper helper;

    /**
     * All fields are null when an instance is constructed, so each instance opens its own helper
     * and session on the same file.
     */
    public DbService_NoNet(Context context) {
        if (helper == null) {
            helper = new DaoMaster.DevOpenHelper(context, "nonetrequest.db", null);
        }
        if (db == null) {
            db = helper.getWritableDb();
        }
        if (daoSession == null) {
            daoSession = new DaoMaster(db).newSession();
        }
        if (mNoNetRequest == null) {
            mNoNetRequest = daoSession.getNoNetRequestDao();
            mNoNetRequest.queryBuilder();
        }
    }

    /**
     * The query has no conditions, so it returns every stored request. If none are stored, the
     * list is empty.
     */
    public List<NoNetRequest> getNoNetRequestList() {
        queryBuilder = mNoNetRequest.queryBuilder();
        return queryBuilder.list();
    }


    //添加无网络的请求
    public void saveNoNetRequest(NoNetRequest item) {
        // save inserts when the request has no id and otherwise updates the row with that id.
        mNoNetRequest.save(item);
    }

    //删除无网络的请求
    public void deleteNoNetRequest(NoNetRequest item) {
        mNoNetRequest.delete(item);
    }

    //修改无网络的请求
    public void updateNoNetRequest(NoNetRequest item) {
        mNoNetRequest.update(item);
    }
}

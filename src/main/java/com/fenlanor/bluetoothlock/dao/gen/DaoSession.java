/*
 * Groups the DAOs of one database session, giving each its own copy of the shared table
 * configuration with an identity scope of the requested type. Each DAO is created with a reference
 * back to this session and registered under its entity class. That registration lets the session's
 * generic operations find the DAO for an entity.
 */
package com.fenlanor.bluetoothlock.dao.gen;

import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.bluetoothlock.model.Key;
import com.fenlanor.bluetoothlock.model.NoNetRequest;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds the DAOs of one session.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig bluetoothLockBeanDaoConfig;
    private final DaoConfig keyDaoConfig;
    private final DaoConfig noNetRequestDaoConfig;

    private final BluetoothLockBeanDao bluetoothLockBeanDao;
    private final KeyDao keyDao;
    private final NoNetRequestDao noNetRequestDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for each of the three DAO classes; otherwise get returns null
        // and clone throws. Cloning keeps the scope set up here private to this session.
        bluetoothLockBeanDaoConfig = daoConfigMap.get(BluetoothLockBeanDao.class).clone();
        bluetoothLockBeanDaoConfig.initIdentityScope(type);

        keyDaoConfig = daoConfigMap.get(KeyDao.class).clone();
        keyDaoConfig.initIdentityScope(type);

        noNetRequestDaoConfig = daoConfigMap.get(NoNetRequestDao.class).clone();
        noNetRequestDaoConfig.initIdentityScope(type);

        // DAOs are built only after their configs have their identity scopes set up, so they start
        // with the requested caching.
        bluetoothLockBeanDao = new BluetoothLockBeanDao(bluetoothLockBeanDaoConfig, this);
        keyDao = new KeyDao(keyDaoConfig, this);
        noNetRequestDao = new NoNetRequestDao(noNetRequestDaoConfig, this);

        registerDao(BluetoothLockBean.class, bluetoothLockBeanDao);
        registerDao(Key.class, keyDao);
        registerDao(NoNetRequest.class, noNetRequestDao);
    }

    /**
     * Empties the cached entities of all three DAOs, so later reads load rows from the database
     * again.
     */
    public void clear() {
        bluetoothLockBeanDaoConfig.clearIdentityScope();
        keyDaoConfig.clearIdentityScope();
        noNetRequestDaoConfig.clearIdentityScope();
    }

    public BluetoothLockBeanDao getBluetoothLockBeanDao() {
        return bluetoothLockBeanDao;
    }

    public KeyDao getKeyDao() {
        return keyDao;
    }

    public NoNetRequestDao getNoNetRequestDao() {
        return noNetRequestDao;
    }

}

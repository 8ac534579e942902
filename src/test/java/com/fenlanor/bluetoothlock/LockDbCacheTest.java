package com.fenlanor.bluetoothlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fenlanor.bluetoothlock.dao.DbService_BluetooLock;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockDbCacheTest {

    @Test
    public void savedLockIsReadBackFromTheDatabaseFile() {
        BluetoothLockBean lock = new BluetoothLockBean();
        lock.setLock_mac("C0:FF:EE:00:00:01");
        lock.setLock_key("key-1");
        lock.setIs_manager("1");
        new DbService_BluetooLock(RuntimeEnvironment.getApplication()).saveBluetoothLock(lock);

        // a new service opens its own connection and session, so nothing comes from a cache
        List<BluetoothLockBean> locks = new DbService_BluetooLock(RuntimeEnvironment.getApplication())
                .getBluetoothLockRequestList();

        assertEquals(1, locks.size());
        assertNotNull(locks.get(0).getId());
        assertEquals("C0:FF:EE:00:00:01", locks.get(0).getLock_mac());
        assertEquals("key-1", locks.get(0).getLock_key());
        assertEquals("1", locks.get(0).getIs_manager());
    }
}

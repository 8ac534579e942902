package com.fenlanor.bluetoothlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fenlanor.bluetoothlock.callback.BlueLockMangerCallBack;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.ttlock.bl.sdk.api.SimulatedLock;
import com.ttlock.bl.sdk.entity.Error;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLockManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    private BluetoothLockBean key;

    @Before
    public void setUp() {
        SimulatedLock.reset();
        BluetoothLockManager.getBluetoothManager(app).initBluetoothLockManager();
        key = new BluetoothLockBean();
        key.setLock_mac(SimulatedLock.MAC);
        key.setLock_version("5.3.2.1.1");
        key.setLock_admin_pwd(SimulatedLock.ADMIN_PWD);
        key.setLock_key(SimulatedLock.LOCK_KEY);
        key.setAes_key_str(SimulatedLock.AES_KEY_STR);
    }

    private void openDoor() {
        BluetoothLockManager.getBluetoothManager(app).opendoor(app, key, new BlueLockMangerCallBack.onOpenDoorCallBack() {
            @Override
            public void opendoorsucc() {
                results.add("open");
            }

            @Override
            public void opendoorfail(String errorMsg) {
                results.add(errorMsg);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keyOpensTheLock() {
        openDoor();

        // the link drop after the unlock is not reported as a failure
        assertEquals(1, results.size());
        assertEquals("open", results.get(0));
    }

    @Test
    public void failureAnsweredByTheLockIsReported() {
        SimulatedLock.setNextError(Error.NO_PERMISSION);

        openDoor();

        assertFalse(results.contains("open"));
        assertEquals(app.getString(R.string.bluetoothconnectionfailure), results.get(0));
    }
}

package com.fenlanor.bluetoothlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlanor.bluetoothlock.dao.DbService_NoNet;
import com.fenlanor.bluetoothlock.model.NoNetRequest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoNetQueueTest {

    private static List<NoNetRequest> queue() {
        return new DbService_NoNet(RuntimeEnvironment.getApplication()).getNoNetRequestList();
    }

    @Test
    public void queuedRequestIsKept() {
        NoNetRequest request = new NoNetRequest();
        request.setUrl("http://127.0.0.1/locks");
        request.setHead("token");
        request.setMap("{\"lock_name\":\"door\"}");
        request.setRequesttype("POST");
        new DbService_NoNet(RuntimeEnvironment.getApplication()).saveNoNetRequest(request);

        List<NoNetRequest> kept = queue();
        assertEquals(1, kept.size());
        assertEquals("http://127.0.0.1/locks", kept.get(0).getUrl());
        assertEquals("token", kept.get(0).getHead());
        assertEquals("{\"lock_name\":\"door\"}", kept.get(0).getMap());
        assertEquals("POST", kept.get(0).getRequesttype());
        assertEquals(0, kept.get(0).getRequestnumber());
    }

    @Test
    public void failedAttemptIsCountedAndTheRequestDropped() {
        // NetWorkReceiver counts an attempt by updating requestnumber, and drops the request by
        // deleting it: both go through DbService_NoNet
        DbService_NoNet db = new DbService_NoNet(RuntimeEnvironment.getApplication());
        NoNetRequest request = new NoNetRequest();
        request.setUrl("http://127.0.0.1/fingers");
        request.setRequesttype("POST");
        db.saveNoNetRequest(request);

        request.setRequestnumber(request.getRequestnumber() + 1);
        db.updateNoNetRequest(request);
        assertEquals(1, queue().get(0).getRequestnumber());

        db.deleteNoNetRequest(queue().get(0));
        assertTrue(queue().isEmpty());
    }
}

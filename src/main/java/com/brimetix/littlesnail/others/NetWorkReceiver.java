/*
 * Replays HTTP requests that were stored while the device was offline, once it is connected again.
 * When connected, onReceive restarts the MQTT service and calls retryPendingRequests, which loads
 * the stored NoNetRequest list and the login token and starts sendFrom at index 0. Requests go out
 * strictly one after another. Each completion callback calls handleResponse or handleFailure,
 * which deletes or updates the stored record and only then calls sendFrom for the next index.
 * dbService and token are instance fields shared by the whole chain and must be set by
 * retryPendingRequests before sendFrom runs.
 */
package com.brimetix.littlesnail.others;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.fenlanor.bluetoothlock.dao.DbService_NoNet;
import com.fenlanor.bluetoothlock.model.NoNetRequest;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.OkHttpResult;
import com.fenlanor.core.utils.HttpDataType;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.utils.ZghlUtil;
import com.brimetix.littlesnail.mqtt.MqttServiceLauncher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class NetWorkReceiver extends BroadcastReceiver {

    /**
     * Created lazily on the first retry and kept for later broadcasts handled by this instance.
     */
    private DbService_NoNet dbService;
    /**
     * Read once per batch, so every request in one pass uses the same token.
     */
    private String token;

    @Override
    public void onReceive(Context context, Intent intent) {
        //网络有变化重新启动mqtt
        if (ZghlUtil.isConnected()) {
            LogUtil.e("-->checkMQTT:", this.getClass().getSimpleName() + " try startService MQTTServiceManager");
            MqttServiceLauncher.startMqttService();
            retryPendingRequests(context);
        }
    }

    /**
     * Public, so it can be called outside onReceive; it catches every exception, including
     * database errors, and then does nothing.
     */
    public void retryPendingRequests(Context context) {
        try {
            if (dbService == null) {
                dbService = new DbService_NoNet(context);
            }
            List<NoNetRequest> noNetRequests = dbService.getNoNetRequestList();
            // A null or empty list sends nothing and leaves token unchanged.
            if (noNetRequests != null && noNetRequests.size() > 0) {
                token = (String) LSSpUtil.get("login_token", "");
                sendFrom(noNetRequests, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * position must be a valid index of noNetRequests; every caller checks it against the size
     * first.
     */
    private void sendFrom(List<NoNetRequest> noNetRequests, int position) {
        final int index = position;
        final NoNetRequest request = noNetRequests.get(position);
        // With no token nothing is sent. The method recurses through the rest of the list, one
        // stack frame per remaining request, and returns, leaving every record and its retry count
        // as they were.
        if (TextUtils.isEmpty(token)) {
            int next = position + 1;
            if (next < noNetRequests.size()) {
                sendFrom(noNetRequests, next);
            }
            return;
        }
        // The token is sent as a bearer credential in the authorization header.
        String authorization = "Bearer " + token;
        final List<NoNetRequest> list = noNetRequests;
        // The stored map string is converted back into a string-to-string map and sent as request
        // parameters for every method.
        Map<String, String> map = NetDataFormat.getDataByT(request.getMap(), new HttpDataType<HashMap<String, String>>() {
        });
        if ("GET".equals(request.getRequesttype())) {
            OkGo.<String>get(request.getUrl()).headers("authorization", authorization)
                    .params(map)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            OkHttpResult result = NetDataFormat.parseObject(response.body(), OkHttpResult.class);
                            // request, list and index are final values captured by the callback,
                            // which OkGo runs after sendFrom has already returned.
                            NetWorkReceiver.this.handleResponse(request, list, index, result);
                        }

                        @Override
                        public void onError(Response<String> response) {
                            NetWorkReceiver.this.handleFailure(request, list, index);
                        }
                    });
        } else if ("POST".equals(request.getRequesttype())) {
            OkGo.<String>post(request.getUrl()).headers("authorization", authorization)
                    .params(map)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            OkHttpResult result = NetDataFormat.parseObject(response.body(), OkHttpResult.class);
                            NetWorkReceiver.this.handleResponse(request, list, index, result);
                        }

                        @Override
                        public void onError(Response<String> response) {
                            NetWorkReceiver.this.handleFailure(request, list, index);
                        }
                    });
        } else if ("PUT".equals(request.getRequesttype())) {
            OkGo.<String>put(request.getUrl()).headers("authorization", authorization)
                    .params(map)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            OkHttpResult result = NetDataFormat.parseObject(response.body(), OkHttpResult.class);
                            NetWorkReceiver.this.handleResponse(request, list, index, result);
                        }

                        @Override
                        public void onError(Response<String> response) {
                            NetWorkReceiver.this.handleFailure(request, list, index);
                        }
                    });
        } else if ("DELETE".equals(request.getRequesttype())) {
            OkGo.<String>delete(request.getUrl()).headers("authorization", authorization)
                    .params(map)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            OkHttpResult result = NetDataFormat.parseObject(response.body(), OkHttpResult.class);
                            NetWorkReceiver.this.handleResponse(request, list, index, result);
                        }

                        @Override
                        public void onError(Response<String> response) {
                            NetWorkReceiver.this.handleFailure(request, list, index);
                        }
                    });
        }
    }

    /**
     * A parsed result of null is counted like a non-200 reply, and the batch moves on to the next
     * request.
     */
    private void handleResponse(NoNetRequest request, List<NoNetRequest> list, int position, OkHttpResult result) {
        if (result != null && result.getCode() == 200) {
            // A successful replay of ApiUrls.LOCKS also posts event 10002.
            if (TextUtils.equals(ApiUrls.LOCKS, request.getUrl())) {
                EventBus.getDefault().post(new EventBusBean<>(0, 10002, ""));
            }
            dbService.deleteNoNetRequest(request);
        } else {
            // Retry counting: a record stored with 0 goes to 1, 2, 3 and 4 over four failed
            // passes, and is deleted on the fifth pass, when its count of 4 exceeds 3.
            int requestnumber = request.getRequestnumber();
            if (requestnumber > 3) {
                dbService.deleteNoNetRequest(request);
            } else {
                requestnumber++;
                request.setRequestnumber(requestnumber);
                dbService.updateNoNetRequest(request);
            }
        }
        // The next request is sent whether or not this one succeeded, so one failure does not stop
        // the batch.
        int next = position + 1;
        if (next < list.size()) {
            sendFrom(list, next);
        }
    }

    /**
     * A transport error is counted the same way as a non-200 reply in handleResponse.
     */
    private void handleFailure(NoNetRequest request, List<NoNetRequest> list, int position) {
        int requestnumber = request.getRequestnumber();
        if (requestnumber > 3) {
            dbService.deleteNoNetRequest(request);
        } else {
            requestnumber++;
            request.setRequestnumber(requestnumber);
            dbService.updateNoNetRequest(request);
        }
        int next = position + 1;
        if (next < list.size()) {
            sendFrom(list, next);
        }
    }
}

/*
 * Scans QR codes with a ZXing camera view to unlock, accepting only results that begin with XW:.
 * The remainder is Base64-decoded and reversed, then split into an 8-character code and a trailing
 * id. The code is shown on QRCodeSuccessActivity right away when the id matches an entry in the
 * stored key_normal_blue data; otherwise it is shown only after the server accepts the id. The
 * first-launch hint dialog, the error overlay and the lifecycle methods start and stop the camera
 * and recognition, pausing scanning while the dialog or overlay is up.
 */
package com.brimetix.littlesnail.uikeys;

import android.app.Service;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.utils.ZghlUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.main.beans.MainData;
import com.brimetix.littlesnail.others.ApiUrls;

/**
 * 二维码开锁
 */
public class QRCodeActivity extends TitleBarActivity implements QRCodeView.Delegate {

    private static final String TAG = QRCodeActivity.class.getSimpleName();
    private QRCodeView qrCodeView;
    private LinearLayout errorLayout;
    private TextView errorText;
    /**
     * Becomes true when a scanned id matches a stored entry; no code sets it back, so it stays
     * true for the rest of this activity's life.
     */
    private boolean isMember;

    @Override
    public void initListener() {
        // Only the scan frame is drawn here; the camera is started later, by onResume or by
        // dismissing the hint dialog.
        qrCodeView.showScanRect();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_qrcode);
        setTitleText(getStringRes(R.string.scan_open));
        setRightButton(getStringRes(R.string.help), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHintDialog();
            }
        });
    }

    @Override
    public void initData() {
        qrCodeView = (ZXingView) findViewById(R.id.zxingview);
        errorLayout = (LinearLayout) findViewById(R.id.layout_error);
        errorText = (TextView) findViewById(R.id.text_msg);

        qrCodeView.setDelegate(this);

        // Tapping the error overlay hides it and restarts the camera and recognition for a new
        // attempt.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
                qrCodeView.startCamera();
                qrCodeView.startSpot();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e("onResume","onResume");
        // On the first visit the hint dialog is shown instead and the flag is stored as false, and
        // the dialog's dismiss listener starts the camera. Every later resume starts scanning
        // directly.
        boolean isFirst = (boolean) LSSpUtil.get("sp_first_launch_qr",true);
        if (isFirst){
            showHintDialog();
            LSSpUtil.put("sp_first_launch_qr",false);
        }else {
            qrCodeView.showScanRect();
            qrCodeView.startCamera();
            qrCodeView.startSpot();
        }
    }



    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    private void vibrate2() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // Vibrates for 200 ms as feedback for a decoded result.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        LogUtil.e(TAG, "result:" + result);
        vibrate2();
        handleScanResult(result);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        LogUtil.e(TAG, getStringRes(R.string.open_camera_fail));
    }

    /**
     * 处理扫码结果
     *
     * @param result
     */
    private void handleScanResult(String result) {

        // A null result, or one without the XW: prefix, shows the error overlay and stops
        // recognition.
        if (result != null && result.startsWith("XW:")) {
            String qrcodeResult = result.substring(2, result.length());

            String msg = new String(ZghlUtil.base64Decode(qrcodeResult));
            // Decoded text of 8 characters or fewer is ignored and no error is shown.
            if (msg.length() > 8) {
                msg = ZghlUtil.reverse(msg);
                LogUtil.e("result", msg);
                // After reversal, the first 8 characters form the code and everything after them
                // is the id. For example, a 12-character text gives a code from characters 0 to 7
                // and an id from characters 8 to 11.
                String id = msg.substring(8, msg.length());
                LogUtil.e("id", id);
                //判断是不是成员
                String blueJson = (String) LSSpUtil.get("key_normal_blue", "");
                if (!TextUtils.isEmpty(blueJson)) {
                    MainData mainData = NetDataFormat.parseObject(blueJson, MainData.class);
                    if (mainData != null) {
                        if (mainData.getAll() != null) {
                            int length = mainData.getAll().length;
                            if (length > 0) {
                                for (int i = 0; i < length; i++) {
                                    String uid = mainData.getAll()[i];
                                    LogUtil.e("id", uid);
                                    if (TextUtils.equals(id.toLowerCase(), uid.toLowerCase())) {
                                        isMember = true;
                                        break;
                                    }
                                }
                            }

                        }
                    }
                }
                String code = msg.substring(0, 8);
                // Members skip the network check; for anyone else, the code is shown only if the
                // server check succeeds.
                if (isMember) {
                    startTargetActivityWithExtra(QRCodeSuccessActivity.class, "code", code);
                    finish();
                } else {
                    checkCode(id,code);
                }
            }
        }else {
            showError(getStringRes(R.string.please_scan_qrcode));
        }

    }

    private void checkCode(String id ,final String code) {
        // The id is appended directly to the check URL and sent as a GET with no parameters. The
        // response body is not read; success alone decides.
        requestNetwork(OkHttpUtil.GET, ApiUrls.QRCODE_CHECK + id, null, new HttpCallBack<String>() {
            @Override
            public void onSuccess(Object tag, int code1, String jsonDataString) {
                // Naming the callback's status code1 keeps it from shadowing the scanned code used
                // here.
                startTargetActivityWithExtra(QRCodeSuccessActivity.class,"code",code);
                finish();
            }

            @Override
            public void onFail(Object tag, int code1, String msg) {
                // An empty message leaves the error text unchanged, so whatever text it last held
                // is shown.
                showError("");
            }
        });
    }

    private void showHintDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialog2);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_qr_hint, null);
        final AlertDialog hintDialog = builder.setView(view).create();
        // Touching outside does not close the dialog; the dismiss image does, and any dismissal
        // restarts scanning through the listener below.
        hintDialog.setCanceledOnTouchOutside(false);
        view.findViewById(R.id.img_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintDialog.dismiss();
            }
        });
        hintDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                qrCodeView.showScanRect();
                qrCodeView.startCamera();
                qrCodeView.startSpot();
            }
        });
        hintDialog.show();
        // Recognition is stopped while the dialog is showing, and the dismiss listener starts it
        // again.
        qrCodeView.stopSpot();
    }

    private void showError(String msg) {
        errorLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(msg)) {
            errorText.setText(msg);
        }
        qrCodeView.stopSpot();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is stopped on both pause and stop, and onResume starts it again.
        qrCodeView.stopCamera();
    }

    @Override
    protected void onStop() {
        super.onStop();
        qrCodeView.stopCamera();
    }

    @Override
    protected void onDestroy() {
        qrCodeView.onDestroy();
        super.onDestroy();
    }
}

/*
 * Lets the user pay for face access to the current room, view or delete the stored face photo, and
 * play a guide video. initListener reads cached preferences: a past or absent expiry shows pay
 * options built from a cached charge-mode list, while a live expiry shows the end date and fetches
 * the photo from the server. Picking an option opens a confirm dialog, and confirming posts an
 * order and hands the result to the payment screen. Adding a photo goes through the camera
 * permission to the capture screen, and deleting a photo resets the cached face count and posts an
 * event; both then close this activity.
 */
package com.brimetix.littlesnail.uiservice;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.yanzhenjie.permission.Permission;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.GlideLoader;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.utils.SpanUtils;
import com.fenlanor.core.utils.ToastUtils;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.TitleMessageDialog;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.login.beans.FaceConfig;
import com.brimetix.littlesnail.login.beans.PriceListBean;
import com.brimetix.littlesnail.login.beans.RoomBean;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.shoppermall.PayOrderActivity;
import com.brimetix.littlesnail.uimine.UpdateFaceCameraActivity;
import com.brimetix.littlesnail.uimine.beans.FaceMessageInfo;
import com.brimetix.littlesnail.uiservice.beans.FaceOrderBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*人脸付费*/

public class FacePhotoPayActivity extends TitleBarActivity implements View.OnClickListener {

    /**
     * Scroll root handed to setupPayOptions so the inline pay slots are found under it; the
     * renewal dialog passes its own inflated view instead.
     */
    private ScrollView rootView;

    private TextView deleteText;
    private Button commitButton;
    private ImageView facePhotoImage;
    private TextView photoSourceText;
    private TextView photoDateText;

    private LinearLayout orderStateLayout;
    private TextView expiryTimeText;
    private TextView addPhotoText;
    private LinearLayout addPhotoLayout;
    private LinearLayout facePhotoInfoLayout;
    private TextView renewalText;
    private RelativeLayout videoLayout;
    private VideoView videoView;
    private ImageView videoImage;

    /**
     * Set only when the photo fetch succeeds; the delete confirmation refuses to send a request
     * while it is empty.
     */
    private String facePhotoUid;

    private LinearLayout payTypeLayout;

    TitleMessageDialog payDialog;

    /**
     * Zero stands for both "expired" and "never ordered"; initListener converts the cached seconds
     * value and resets it to 0 once it lies in the past.
     */
    private long expireTime;  //人脸有效期  ms

    /**
     * Recorded only in onPause while the video is playing, and used by the next tap on the play
     * image to seek back before starting.
     */
    private int videoPosition;    //视频播放位置
    /**
     * Computed once, when the renewal dialog is first built, and reused on every later tap.
     */
    private boolean renewalAvailable;   //续费是否可用
    private AlertDialog payTypeDialog;   //续费付费选项

    private String roomName;  //房间信息


    @Override
    public void initView() {
        setContentView(R.layout.activity_facephoto_pay);
        setTitleText(getString(R.string.ver_face_open));
    }

    @Override
    public void initData() {
        rootView = (ScrollView) findViewById(R.id.root_view);

        orderStateLayout = (LinearLayout) findViewById(R.id.layout_order_state_info);
        expiryTimeText = (TextView) findViewById(R.id.tv_expiry_time);
        addPhotoText = (TextView) findViewById(R.id.tv_add_photo);
        addPhotoLayout = (LinearLayout) findViewById(R.id.layout_add_photo);
        facePhotoInfoLayout = (LinearLayout) findViewById(R.id.layout_face_photo_info);
        renewalText = (TextView) findViewById(R.id.tv_renewal);

        videoLayout = (RelativeLayout) findViewById(R.id.layout_video);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoImage = (ImageView) findViewById(R.id.img_video);

        payTypeLayout = (LinearLayout) findViewById(R.id.layout_pay_type);

        facePhotoImage = (ImageView) findViewById(R.id.facephoto_img);
        photoSourceText = (TextView) findViewById(R.id.facephoto_from);
        photoDateText = (TextView) findViewById(R.id.facephoto_date);
        commitButton = (Button) findViewById(R.id.facephoto_commit);
        deleteText = (TextView) findViewById(R.id.facephoto_delte);

        addPhotoText.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        renewalText.setOnClickListener(this);
        videoImage.setOnClickListener(this);

        //设置播放视频控件SurfaceView比例
        DisplayMetrics dm = getResources().getDisplayMetrics();
        //获取手机的宽度
        int w = dm.widthPixels;
        //按16:9计算视频区域高度
        int h = (w - AppUtils.dp2px(20))/16*9;

        // h is the padded width cut to 16:9 with integer division before the multiply: for w =
        // 1080 and a 60-pixel dp2px(20), 1020/16 = 63 and 63*9 = 567, so the height can be a few
        // pixels under exact 16:9. Only the height is replaced in the existing layout params.
        LogUtil.e("mImgVideo size", w + "    " + h);

        //获取原布局参数结构
        ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
        //根据需求设置宽高
        params.height = h;
        //设置原布局
        videoLayout.setLayoutParams(params);

    }

    @Override
    public void initListener() {
        // An empty cached URL, or one not starting with "http", falls back to the built-in guide
        // video address.
        String url = (String) LSSpUtil.get("def_room_face_video_url", "");
        if(TextUtils.isEmpty(url) || !url.startsWith("http")){
            url = "https://static.media.example/face_guide.mp4";
        }
        videoView.setVideoURI(Uri.parse(url));
        // The cached value is in seconds, so a stored 86400 becomes 86,400,000 ms; any instant
        // already passed is reset to 0 so the branch below treats it like no order.
        expireTime = (long) LSSpUtil.get("def_room_face_expire_time", 0L)*1000;
        if(System.currentTimeMillis() > expireTime){
            expireTime = 0;
        }
        // With no valid order, every photo section is hidden and the inline pay slots stay only
        // when setupPayOptions found at least one charge mode.
        if(expireTime == 0){  //过期或者没有下订单
            orderStateLayout.setVisibility(View.GONE);
            facePhotoInfoLayout.setVisibility(View.GONE);
            addPhotoLayout.setVisibility(View.GONE);

            //显示订单
            if(!setupPayOptions(rootView)){
                payTypeLayout.setVisibility(View.GONE);
            }

        }else{   //已经下过订单
            // With a valid order the end date is shown and the photo fetched; the inline pay slots
            // are hidden and renewal goes through the dialog instead.
            orderStateLayout.setVisibility(View.VISIBLE);
            expiryTimeText.setText(getStringRes(R.string.end_date2)+" "+formatDate(expireTime));

            loadFacePhotoInfo();
            payTypeLayout.setVisibility(View.GONE);
        }
        
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    //点击事件
    @Override
    public void onClick(View view) {
        // Both the commit button and the add-photo text lead to the camera flow.
        switch (view.getId()){
            case R.id.facephoto_commit:
            case R.id.tv_add_photo:
                openCamera();
                break;
            case R.id.facephoto_delte:
                showDeleteDialog();
                break;
            case R.id.img_video:
                // Pausing puts the play icon back; starting first seeks to a nonzero saved
                // position, then clears the icon and its background so they no longer cover the
                // video.
                if(videoView.isPlaying()){
                    videoView.pause();
                    videoImage.setImageDrawable(getResources().getDrawable(R.drawable.shipinbofang));
                }else{
                    if(videoPosition != 0){
                        videoView.seekTo(videoPosition);
                    }
                    videoView.start();
                    videoImage.setImageDrawable(null);
                    videoImage.setBackground(null);
                }
                break;
            case R.id.tv_renewal:
                showRenewalDialog();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The background set here is cleared again when the user next taps play.
        if(videoView.isPlaying()){
            videoView.pause();
            videoPosition = videoView.getCurrentPosition();
            videoImage.setImageDrawable(getResources().getDrawable(R.drawable.shipinbofang));
            videoImage.setBackground(getResources().getDrawable(R.drawable.face_video_bg));
        }
    }

    //EventBus回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event) {
        // Code 15005 shows loading and posts code 10002; a later 10003 event carries a Boolean
        // result, where true rebuilds the screen through initListener and false shows a toast, and
        // loading is hidden either way.
        switch (event.getCode()){
            case 15005:
                LoadingDialog.showLoading(this);
                EventBus.getDefault().post(new EventBusBean<String>(0, 10002, ""));
                break;
            case 10003:
                if((boolean)event.getData()){
                    initListener();
                    LoadingDialog.hideLoading();
                }else{
                    LoadingDialog.hideLoading();
                    showToast("刷新数据失败，请手动刷新主页数据");
                }
                break;
        }
    }

    //权限申请返回后启动摄像头
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 101 the result code is ignored and the camera permission is checked
        // again; if granted, the capture screen opens with cameratype -1 and this activity closes.
        if (requestCode == 101){
            if(ZGPermissionUtil.hasPermissions(this, Permission.Group.CAMERA)){
                //跳转采集界面
                Intent intent  = new Intent(this, UpdateFaceCameraActivity.class);
                intent.putExtra("cameratype",-1);
                startActivity(intent);
                finish();
            }else{
                ToastUtils.show(getStringRes(R.string.permission_ondenied_cant_do_next));
            }
        }
    }

    /**
     * 提交人脸支付订单
     */
    private void submitFaceOrder(final PriceListBean priceBean){
        // The loading shown here is hidden in both callbacks. The room uid comes from preferences
        // and is an empty string when none is stored.
        LoadingDialog.showLoading(this);
        String roomUid = (String) LSSpUtil.get("def_room_uid", "");
        Map<String , String > lRequekstBody = new HashMap<>();
        lRequekstBody.put("room_uid",roomUid);
        lRequekstBody.put("mode_uid",priceBean.getMode_uid()+"");
        // A POST creates the order. The body carries the current room uid and the
        // chosen mode uid as a string.
        requestNetwork(OkHttpUtil.POST,ApiUrls.FACE_ORDER, lRequekstBody, new HttpCallBack<FaceOrderBean>() {
            @Override
            public void onSuccess(Object tag, int statusCode, FaceOrderBean bean) {
                // The payment screen gets the server's order uid, trade number and creation time,
                // plus the price and "name desc" text of the chosen mode, with order_type 1 and
                // status given as the string "1".
                Intent lIntent = new Intent(FacePhotoPayActivity.this, PayOrderActivity.class);
                lIntent.putExtra("order_type", 1);
                lIntent.putExtra("uid",bean.getOrder_uid());
                lIntent.putExtra("out_trade_no",bean.getOut_trade_no());
                lIntent.putExtra("money", priceBean.getMode_price());
                String order_desc = priceBean.getMode_name()+" "+ priceBean.getMode_desc();
                lIntent.putExtra("order_desc", order_desc);
                lIntent.putExtra("created_at",bean.getCreated_at());
                lIntent.putExtra("status","1");
                startActivity(lIntent);

                LoadingDialog.hideLoading();
                // On the inline path payTypeDialog may never have been built, hence the null check
                // before dismissing.
                if(payTypeDialog != null && payTypeDialog.isShowing()){
                    payTypeDialog.dismiss();
                }
            }

            @Override
            public void onFail(Object tag, int statusCode, String message) {
                LoadingDialog.hideLoading();
                showToast(message);
            }
        });
    }

    /**
     * The loading shown here is hidden by whichever branch of mHttpCallBack runs.
     */
    private void loadFacePhotoInfo(){
        LoadingDialog.showLoading(this);
        requestNetwork(OkHttpUtil.GET,ApiUrls.FACE_PHOTO, null, mHttpCallBack);
    }

    /**
     * Shared callback for the photo GET: success fills the date, source and image and reveals the
     * info section, which also stores facePhotoUid for deletion.
     */
    private HttpCallBack mHttpCallBack = new HttpCallBack<FaceMessageInfo>() {
        @Override
        public void onSuccess(Object tag, int statusCode, FaceMessageInfo bean) {
            facePhotoInfoLayout.setVisibility(View.VISIBLE);
            facePhotoUid = bean.getUid();
            photoDateText.setText(getStringRes(R.string.updatadate) + bean.getUpdate_time());
            photoSourceText.setText(getStringRes(R.string.photosource2) + bean.getSource());
            //显示人脸图片
            GlideLoader.loadCrossFade(bean.getFace_image(), facePhotoImage);

            LoadingDialog.hideLoading();
        }

        @Override
        public void onFail(Object tag, int statusCode, String message) {
            LoadingDialog.hideLoading();
            // Both branches reveal the add-photo section; status 3001 only skips the error toast.
            if (statusCode == 3001) { //没有采集过人脸照片
                addPhotoLayout.setVisibility(View.VISIBLE);

            } else { //其他错误
                addPhotoLayout.setVisibility(View.VISIBLE);
                showToast(message);
            }
        }
    };

    /**
     * 设置支付选项
     */
    private boolean setupPayOptions(View contentView){
        // Views are looked up under contentView, so the same method fills the activity's inline
        // slots or the renewal dialog's slots, whichever view holds these ids.
        RelativeLayout payLayout = (RelativeLayout) contentView.findViewById(R.id.layout_pay);
        TextView priceDescText = (TextView) contentView.findViewById(R.id.tv_face_price_desc);
        TextView roomInfoText = (TextView) contentView.findViewById(R.id.tv_room_info);
        TextView payButtonText = (TextView) contentView.findViewById(R.id.tv_btn);

        RelativeLayout payLayout2 = (RelativeLayout) contentView.findViewById(R.id.layout_pay2);
        TextView priceDescText2 = (TextView) contentView.findViewById(R.id.tv_face_price_desc2);
        TextView payButtonText2 = (TextView) contentView.findViewById(R.id.tv_btn2);

        String config = (String) LSSpUtil.get("def_room_face_config", "");
        final FaceConfig faceConfig = (FaceConfig) NetDataFormat.getDataByT(config, FaceConfig.class);
        boolean hasOptions = false;
        if(faceConfig != null){

            // The result is true whenever the list has at least one entry. Only the first two
            // entries are displayed; with one entry the second slot is hidden, and with three or
            // more neither text branch runs.
            if(faceConfig.getCharge_mode_list() != null && faceConfig.getCharge_mode_list().size() > 0){
                //支付选项个数 一个或两个
                int optionSize = faceConfig.getCharge_mode_list().size();
                if(optionSize == 1){
                    payLayout2.setVisibility(View.GONE);
                    priceDescText.setText(" "+faceConfig.getCharge_mode_list().get(0).getMode_desc());
                    payButtonText.setText(""+ faceConfig.getCharge_mode_list().get(0).getMode_name());

                }else if(optionSize == 2){
                    payLayout2.setVisibility(View.VISIBLE);
                    priceDescText.setText(""+faceConfig.getCharge_mode_list().get(0).getMode_desc());
                    payButtonText.setText(""+faceConfig.getCharge_mode_list().get(0).getMode_name());

                    priceDescText2.setText(""+faceConfig.getCharge_mode_list().get(1).getMode_desc());
                    payButtonText2.setText(""+faceConfig.getCharge_mode_list().get(1).getMode_name());
                }

                // Each slot's click sends its own list entry, index 0 or 1, to the confirm dialog.
                payLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPayConfirmDialog(faceConfig.getCharge_mode_list().get(0));
                    }
                });

                payLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPayConfirmDialog(faceConfig.getCharge_mode_list().get(1));
                    }
                });

                hasOptions = true;
            }

            // Room info is filled whenever the config parsed, even when no charge modes exist.
            showRoomInfo(roomInfoText);
        }

        return hasOptions;
    }

    /**
     * 获取房间信息
     * @param roomInfoText
     */
    private void showRoomInfo(TextView roomInfoText){
        // roomName joins project, building and room with no separator, so "A", "B" and "101" give
        // "AB101"; it is set only when all three are non-empty, otherwise roomName and the text
        // view keep what they had.
        RoomBean roomInfoBean = NetDataFormat.parseObject((String) LSSpUtil.get("def_room", ""),RoomBean.class);

        if(roomInfoBean != null && !(TextUtils.isEmpty(roomInfoBean.project_name) ||
                TextUtils.isEmpty(roomInfoBean.building_name) || TextUtils.isEmpty(roomInfoBean.room_name))){

            roomName = roomInfoBean.project_name + roomInfoBean.building_name + roomInfoBean.room_name;
            roomInfoText.setText(getStringRes(R.string.face_order_room_number)+roomName);
        }
    }


    /**
     * 显示删除除照片对话框
     */
    private void showDeleteDialog(){
        // Deletion needs a confirm tap; an empty facePhotoUid gives a failure toast and no
        // request.
        TitleMessageDialog doorGroupDialog = new TitleMessageDialog(this);
        doorGroupDialog.showTitleMessage();
        //点击确认提交
        doorGroupDialog.setCallback(new TitleMessageDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                if (TextUtils.isEmpty(facePhotoUid)) {
                    showToast(getStringRes(R.string.deletethephotosfailed));
                    return;
                }
                LoadingDialog.showLoadingWithMessage(FacePhotoPayActivity.this, "");
                // The DELETE targets the photo by appending its uid to the photo path.
                requestNetwork(OkHttpUtil.DELETE,ApiUrls.FACE_PHOTO + "/" + facePhotoUid, null, new HttpCallBack<FaceMessageInfo>() {
                    @Override
                    public void onSuccess(Object tag, int statusCode, FaceMessageInfo bean) {
                        LoadingDialog.hideLoading();
                        showToast(getStringRes(R.string.deletesucc));

                        // After a successful delete the cached face count drops to 0 and event
                        // 15004 is posted before the activity closes.
                        LSSpUtil.put("face_num", 0);
                        EventBus.getDefault().post(new EventBusBean<String>(0, 15004, ""));

                        finish();
                    }

                    @Override
                    public void onFail(Object tag, int statusCode, String message) {
                        LoadingDialog.hideLoading();
                        showToast(message);
                    }
                });
            }
        });
    }

    /**
     * 打开人脸采集
     */
    private void openCamera(){
        // With the permission already held the capture screen opens directly; otherwise the same
        // launch runs in the grant callback, and nothing here handles a denial.
        if(ZGPermissionUtil.hasPermissions(FacePhotoPayActivity.this, Permission.Group.CAMERA)){
            Intent intent  = new Intent(FacePhotoPayActivity.this, UpdateFaceCameraActivity.class);
            intent.putExtra("cameratype",-1);
            startActivity(intent);
            finish();
        }else{
            PermissionHelper.getInstance().requestCameraPhotoPermission(FacePhotoPayActivity.this, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(List<String> permissions) {
                    //跳转采集界面
                    Intent intent  = new Intent(FacePhotoPayActivity.this, UpdateFaceCameraActivity.class);
                    intent.putExtra("cameratype",-1);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }


    private String formatDate(long millis){
        Date date = new Date(millis);
        // The date pattern comes from a string resource, and a new formatter is built on each
        // call.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getStringRes(R.string.time_type2));
        return simpleDateFormat.format(date);
    }

    /**
     * 显示续费对话框
     */
    private void showRenewalDialog() {
        // The bottom-aligned, full-width dialog is built only on the first tap; later taps reuse
        // it together with the cached renewalAvailable.
        if(payTypeDialog == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
            View lView = LayoutInflater.from(this).inflate(R.layout.activity_facephoto_pay_type,null);

            //显示订单
            renewalAvailable = setupPayOptions(lView);

            builder.setView(lView);
            payTypeDialog = builder.create();
            payTypeDialog.setCanceledOnTouchOutside(true);
            //弹出框位置
            Window window = payTypeDialog.getWindow();
            window.setContentView(R.layout.activity_main);
            window.setGravity(Gravity.BOTTOM);  //可以在这设置显示的位置
            //宽度
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  //可以调整,这里最好用具体的数值
            window.setAttributes(lp);

            if(renewalAvailable){
                payTypeDialog.show();
            }else{
                showToast(getStringRes(R.string.face_cannot_renewal));
            }
        }else{
            // A reused dialog is shown only while hidden and renewal is available; every other
            // case, including a dialog already on screen, shows the cannot-renew toast.
            if(!payTypeDialog.isShowing() && renewalAvailable){
                try{
                    payTypeDialog.show();
                }catch (Exception e){

                }
            }else{
                showToast(getStringRes(R.string.face_cannot_renewal));
            }
        }
    }


    /**
     * 显示订单支付确认
     */
    private void showPayConfirmDialog(final PriceListBean priceBean){
        // A null bean is ignored. One dialog instance is reused and its callback replaced on each
        // call, so confirming always submits the latest bean.
        if(priceBean == null) return;

        if(payDialog == null){
            payDialog = new TitleMessageDialog(this);
        }
        payDialog.showTitleMessage();

        SpannableStringBuilder stringBuilder = null;
        // The message body is picked by substring: "body" is tested first, so a type containing
        // both words gets the body text, and a type containing neither leaves the message null.
        if(priceBean.getMode_type().contains("body")){
            stringBuilder = new SpanUtils()
                    .append(getStringRes(R.string.face_pay_dialog_hint11) + roomName + getStringRes(R.string.face_pay_dialog_hint12) + "\n")
                    .append(getStringRes(R.string.face_pay_dialog_hint21) + "\n")
                    .append(getStringRes(R.string.face_pay_dialog_hint3) + "\n")
                    .append(getStringRes(R.string.face_pay_dialog_hint4))
                    .create();
        }else if(priceBean.getMode_type().contains("room")){
            stringBuilder = new SpanUtils()
                    .append(getStringRes(R.string.face_pay_dialog_hint11) + roomName + getStringRes(R.string.face_pay_dialog_hint12) + "\n")
                    .append(getStringRes(R.string.face_pay_dialog_hint22) + "\n")
                    .append(getStringRes(R.string.face_pay_dialog_hint3) + "\n")
                    .append(getStringRes(R.string.face_pay_dialog_hint4))
                    .create();
        }

        payDialog.setStyledMessage(priceBean.getMode_name(), stringBuilder, getStringRes(R.string.pay_now));
        //点击确认提交
        payDialog.setCallback(new TitleMessageDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                submitFaceOrder(priceBean);
            }
        });

        // Alignment is set after showTitleMessage and setStyledMessage, once the dialog's message view has
        // been populated.
        payDialog.messageText.setGravity(Gravity.LEFT);
    }

}

/*
 * Collects the lock details for an order (colour, height, width, thickness and a photo of the
 * lock) and submits them to the server. initView reads the order uid and lock type from the
 * launching intent. initData builds the views and a colour grid whose tiles depend on the lock
 * type, and initListener fills in the stored room name. The photo comes from the image picker
 * (request 103) or the camera (request 104), and onActivityResult stores its path in lockImagePath
 * for both. Once the path and all three sizes are non-empty the commit button is enabled; pressing
 * it compresses the image, uploads it through QiNiuUploader and sends the returned URL with the
 * other fields in a PUT request.
 */
package com.brimetix.littlesnail.shoppermall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.GlideLoader;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.OrderInputDialog;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.login.beans.RoomBean;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.others.QiNiuUploader;
import com.brimetix.littlesnail.shoppermall.beans.OrderInputBean;
import com.brimetix.littlesnail.uimine.beans.BuildingInfo;
import com.brimetix.littlesnail.uimine.beans.QiNiuToken;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;

public class OrderInputAllActivity extends TitleBarActivity implements View.OnClickListener {
    private TextView localText;//显示锁的位置
    private TextView parameterLink;//查看参数的链接
    private ImageView uploadImage;//上传锁的图片
    private EditText heightEdit;//高
    private EditText widthEdit;//宽
    private EditText thicknessEdit;//厚度
    private Button commitButton;//提交按钮
    private LinearLayout rootLayout2;
    private String orderUid;//订单号

    private RecyclerView colorRecycler;//颜色RecycleView
    private CommonAdapter<OrderInputBean> colorAdapter;
    private List<OrderInputBean> colorList = new ArrayList<>();
    private int selectIndex = 0;//选取颜色的索引
    private String colorName;//颜色名字

    private String lockType;//锁门类型
    /**
     * Set only when the camera option is chosen, and kept across recreation through the saved
     * instance state. onActivityResult reads it for request 104 and
     * does not check it for null.
     */
    private File photoFile;
    /**
     * Stays empty until onActivityResult stores a picked or captured image; updateCommitButton
     * treats empty as missing, so the commit button stays disabled until then.
     */
    private String lockImagePath = "";//锁的图片路径


    @Override
    public void initView() {
        setContentView(R.layout.activity_orderinputall);
        setTitleText(getString(R.string.order_inputall));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//默认隐藏键盘

        // Either extra may be absent; a null lockType takes the single-colour branch in initData,
        // since TextUtils.equals(null, "zhiwen") is false.
        orderUid = getIntent().getStringExtra("uid");
        lockType = getIntent().getStringExtra("locktype");
    }

    @Override
    public void initData() {
        localText = (TextView) findViewById(R.id.orderinputall_localtext);
        parameterLink = (TextView) findViewById(R.id.orderinputall_tv_parameter);
        parameterLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        parameterLink.setOnClickListener(this);
        uploadImage = (ImageView) findViewById(R.id.orderinputall_img_updata);
        uploadImage.setOnClickListener(this);

        heightEdit = (EditText) findViewById(R.id.orderinputall_edit_updata1);
        // Each size field gets its own watcher, and every edit re-runs updateCommitButton, so the
        // button follows the current contents of all three fields.
        heightEdit.addTextChangedListener(new OrderInputAllActivity.OrderInputAllWatcher());
        widthEdit = (EditText) findViewById(R.id.orderinputall_edit_updata2);
        widthEdit.addTextChangedListener(new OrderInputAllActivity.OrderInputAllWatcher());
        thicknessEdit = (EditText) findViewById(R.id.orderinputall_edit_updata3);
        thicknessEdit.addTextChangedListener(new OrderInputAllActivity.OrderInputAllWatcher());
        commitButton = (Button) findViewById(R.id.orderinputall_btn);
        commitButton.setOnClickListener(this);
        // Must come after setOnClickListener on the previous line, because setting a click
        // listener makes the view clickable again and would undo a disabled state set earlier.
        // Here lockImagePath and all fields are still empty, so the button starts disabled.
        updateCommitButton();

        colorRecycler = (RecyclerView) findViewById(R.id.orderinputall_keys);
        rootLayout2 = (LinearLayout) findViewById(R.id.all_lin);
        rootLayout2.setOnClickListener(this);

        // For "zhiwen" the four colour tiles share one row (span 4); any other lock type shows a
        // single tile. colorName starts as the value for index 0, the initially selected tile, so
        // submitting without touching the grid sends "black" or "red".
        int spanCount=1;
        if (TextUtils.equals(lockType, "zhiwen")) {
            spanCount=4;
            colorList.add(new OrderInputBean(R.drawable.lock_zhiwen_black, getStringRes(R.string.black)));
            colorList.add(new OrderInputBean(R.drawable.lock_zhiwen_gold, getStringRes(R.string.champagnegold)));
            colorList.add(new OrderInputBean(R.drawable.lock_zhiwen_red, getStringRes(R.string.redbronze)));
            colorList.add(new OrderInputBean(R.drawable.lock_zhiwen_silver, getStringRes(R.string.silver)));
            colorName="black";
        }else {
            colorName="red";
            colorList.add(new OrderInputBean(R.drawable.lock_hongmo, getStringRes(R.string.redbronze)));
        }

        colorRecycler.setLayoutManager(new GridLayoutManager(this,spanCount));
        colorAdapter = new CommonAdapter<OrderInputBean>(this, R.layout.item_orderinput, colorList) {
            @Override
            protected void convert(ViewHolder holder, OrderInputBean orderInputBean, int i) {
                convertItem(holder, orderInputBean, i);
            }

            // The tile whose position equals selectIndex gets the blue background and text colour,
            // and every other tile is reset to white and grey; only colours change, so a full
            // notifyDataSetChanged is enough to move the highlight.
            protected void convertItem(ViewHolder holder, OrderInputBean data, int position) {
                holder.setBackgroundRes(R.id.orderinputall_img, data.getImageid());
                holder.setText(R.id.orderinputall_tv_color, data.getName());
                if (selectIndex == position) {
                    holder.setBackgroundColor(R.id.orderinputall_relat_img, getResources().getColor(R.color.blue_295));
                    holder.setTextColor(R.id.orderinputall_tv_color, getResources().getColor(R.color.blue_295));
                }else {
                    holder.setBackgroundColor(R.id.orderinputall_relat_img, getResources().getColor(R.color.bg_white));
                    holder.setTextColor(R.id.orderinputall_tv_color, getResources().getColor(R.color.black_999));
                }
            }
        };
        colorRecycler.setAdapter(colorAdapter);





        colorAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Tapping the tile that is already selected does nothing. For "zhiwen" the
                // position maps to the goods_colour value: 0 → "black", 1 → "gold", 2 → "red", 3 →
                // "sliver"; any other lock type always gives "red". Example: tapping the third
                // tile sets selectIndex to 2 and colorName to "red", then redraws so that tile is
                // highlighted.
                if (selectIndex != position) {
                    selectIndex = position;
                    if (TextUtils.equals(lockType, "zhiwen")) {
                        if (selectIndex==0) {
                            colorName="black";
                        }else if (selectIndex==1) {
                            colorName="gold";
                        }
                        else if (selectIndex==2) {
                            colorName="red";
                        }
                        else if (selectIndex==3) {
                            colorName="sliver";
                        }
                    }else{
                        colorName="red";
                    }
                    colorAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int i) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });

    }

    @Override
    public void initListener() {
        showRoomName();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera runs in another activity, so this one may be destroyed while the photo is
        // taken. The target path is saved here so the request 104 result can still find the file
        // after recreation.
        if (photoFile != null) {
            outState.putString("photo_file_path", photoFile.getPath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only a path saved by onSaveInstanceState is restored; when no camera capture was pending
        // the key is absent and photoFile keeps its current value.
        String savedPath = savedInstanceState.getString("photo_file_path");
        if (savedPath != null) {
            photoFile = new File(savedPath);
        }
    }


    private void updateCommitButton() {
        // Needs a chosen image and non-empty height, width and thickness. The text is not checked
        // for being numeric, so any non-empty input counts. Disabling means setClickable(false)
        // plus the grey background.
        if (!TextUtils.isEmpty(lockImagePath)
                &&!TextUtils.isEmpty(heightEdit.getText().toString())
                &&!TextUtils.isEmpty(widthEdit.getText().toString())
                &&!TextUtils.isEmpty(thicknessEdit.getText().toString()))
        {
            commitButton.setBackgroundResource(R.drawable.btn_next);
            commitButton.setClickable(true);
        } else {
            commitButton.setBackgroundResource(R.drawable.apply_key_add_commit_shape);
            commitButton.setClickable(false);
        }
    }

    private void showRoomName() {
        // The stored default room is read as JSON and shown as project, building and room names
        // joined with no separator, e.g. "A", "3", "201" gives "A3201". If the bean is null or any
        // of the three names is empty, the location text is left unchanged.
        String storeRoom = (String) LSSpUtil.get("def_room", "");
        RoomBean roomBean = NetDataFormat.parseObject(storeRoom, RoomBean.class);
        if(roomBean==null || TextUtils.isEmpty(roomBean.project_name)
                || TextUtils.isEmpty(roomBean.building_name)
                || TextUtils.isEmpty(roomBean.room_name)){
            return;
        }

        String showName = roomBean.project_name + roomBean.building_name+roomBean.room_name;
        localText.setText(showName);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.orderinputall_img_updata:
                new AlertDialog.Builder(OrderInputAllActivity.this)
                        .setTitle(getStringRes(R.string.photosource))
                        .setItems(new String[]{getStringRes(R.string.photoalbum), getStringRes(R.string.thecamera)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 0 and 1 follow the order of the two items given to setItems:
                                // album first, then camera.
                                if (which == 0) {//从相册选取
                                    PermissionHelper.getInstance().requestStorageWithCallback(OrderInputAllActivity.this, new PermissionHelper.PermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissionName) {
                                            // Picks a single image with the selector's own camera
                                            // tile hidden; the path returns to onActivityResult
                                            // under request 103 in the "select_result" list.
                                            MultiImageSelector.create()
                                                    .showCamera(false)
                                                    .count(1)
                                                    .multi()
                                                    .start(OrderInputAllActivity.this, 103);
                                        }
                                    });

                                } else if (which == 1) {//打开相机
                                    PermissionHelper.getInstance().requestCameraPhotoPermission(OrderInputAllActivity.this, new PermissionHelper.PermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissionName) {
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            // 创建File对象，用于存储拍照后的图片
                                            photoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zghl/" + System.currentTimeMillis() + ".jpg");
                                            photoFile.getParentFile().mkdirs();
                                            Uri uri;
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                uri = FileProvider.getUriForFile(OrderInputAllActivity.this, "com.xc.gxymj.fileprovider", photoFile);
                                            } else {
                                                uri = Uri.fromFile(photoFile);
                                            }
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                            // The camera writes the image to the EXTRA_OUTPUT URI
                                            // rather than returning it in the intent, which is why
                                            // onActivityResult checks photoFile instead of data
                                            // for this request.
                                            startActivityForResult(intent, 104);
                                        }
                                    });
                                }
                            }
                        })
                        .show();
                break;
            case R.id.orderinputall_btn:
                // The loading dialog stays up through the whole chain. It is hidden on compression
                // failure, on token or upload failure, or when the PUT request returns.
                LoadingDialog.showLoading(this);
                uploadLockImage(lockImagePath);
                break;

            case R.id.all_lin:
                //隐藏软键盘
                InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(rootLayout2.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.orderinputall_tv_parameter:
                new OrderInputDialog(this).showOrderInput();
                break;
        }
    }

    /**
     * One instance is attached to each of the three size fields; only afterTextChanged acts.
     */
    private class OrderInputAllWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateCommitButton();
        }
    }

    /**
     * 压缩图片并上传
     */
    public void uploadLockImage(String imagePath) {
        // Tiny writes a compressed copy using RGB_565 at quality 50. The callback gets a success
        // flag and the compressed file's path, and that copy is what gets uploaded, not imagePath
        // itself.
        Tiny.FileCompressOptions option = new Tiny.FileCompressOptions();
        option.config = Bitmap.Config.RGB_565;
        option.quality = 50;
        Tiny.getInstance().source(imagePath).asFile().withOptions(option).compress(new FileCallback() {
            @Override
            public void callback(boolean b, String imgPath, Throwable throwable) {
                if (!b) {
                    LoadingDialog.hideLoading();
                    showToast(getStringRes(R.string.photofail));
                    return;
                }

                // Both arguments are the same literal, so useType is always 2.
                int useType = TextUtils.equals("gxymj", "gxymj") ? 2 : 1;
                // Uploads a one-element list. uploadSuccess receives the resulting URL and passes
                // it to submitOrder, which continues the chain while the loading dialog is still
                // shown.
                QiNiuUploader.getInstance().uploadFiles(useType, Arrays.asList(imgPath),
                        new QiNiuUploader.TokenListCallback() {

                            @Override
                            public void getTokenFail(int focusType, String errData) {
                                LoadingDialog.hideLoading();
                                showToast(getStringRes(R.string.commit_fail));
                            }

                            @Override
                            public void getTokenSuccess(List<QiNiuToken> tokens) {

                            }

                            @Override
                            public void uploadSuccess(String imgUrl) {
                                submitOrder(imgUrl);
                            }


                            @Override
                            public void uploadFail(String errData) {
                                LoadingDialog.hideLoading();
                                showToast(getStringRes(R.string.commit_fail));
                            }
                        });
            }
        });
    }
    /**
     * Runs after the upload finishes, so the size fields and colour are read at that moment, not
     * when the button was pressed.
     */
    private void submitOrder(String imgUrl) {
        // 订单id、锁头颜色、高、宽、厚度和锁图片地址

        Map<String, String> params = new HashMap<>();

        params.put("order_uid", orderUid);
        params.put("goods_colour",colorName);
        params.put("goods_height", heightEdit.getText().toString());
        params.put("goods_width", widthEdit.getText().toString());
        params.put("goods_thick", thicknessEdit.getText().toString());
        params.put("goods_lock_image", imgUrl);


        // PUT to ORDER_LOCK_INFO. On success it hides the loading dialog, posts an EventBus event
        // with code 15001, shows a toast and closes the screen. On failure the screen stays open
        // and shows the error text; error + "" turns a null error into "null".
        requestNetwork(OkHttpUtil.PUT, ApiUrls.ORDER_LOCK_INFO, params, new HttpCallBack<BuildingInfo>() {
            @Override
            public void onSuccess(Object o, int i, BuildingInfo result) {
                LoadingDialog.hideLoading();
                EventBus.getDefault().post(new EventBusBean<String>(0, 15001, ""));
                showToast(getStringRes(R.string.commit_success));
                finish();
            }

            @Override
            public void onFail(Object o, int i, String error) {
                LogUtil.e("commit onFail");
                LoadingDialog.hideLoading();
                showToast(error+"");

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These codes match the ones used in onClick: 103 for the picker, 104 for the camera. From
        // the picker only the first path is used, the preview is loaded at 300 by 300, and the
        // button state is re-checked.
        if (requestCode == 103) {
            if (data != null) {
                ArrayList<String> imgUrl = data.getStringArrayListExtra("select_result");
                if (imgUrl != null && imgUrl.size() > 0) {
                    lockImagePath = imgUrl.get(0);
                    GlideLoader.load(new File(imgUrl.get(0)), 300, 300, uploadImage);
                    updateCommitButton();
                }
            }
        } else if (requestCode == 104) {
            // For the camera, the file's existence is the only success test; if nothing exists at
            // the path, lockImagePath and the preview keep their previous values.
            if (photoFile.exists()) {
                lockImagePath = photoFile.getPath();
                GlideLoader.load(photoFile, 300, 300, uploadImage);
                updateCommitButton();
            }
        }
    }

    /**
     * Follows the default Activity dispatch order: notify onUserInteraction on a press, let the
     * window's views handle the event, and fall back to onTouchEvent only when no view consumed
     * it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //按下时通知用户交互
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onUserInteraction();
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
}

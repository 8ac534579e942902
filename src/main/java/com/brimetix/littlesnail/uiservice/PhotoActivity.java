/*
 * Shows one image with zoom enabled, loaded through GlideLoader from the "imgUrl" extra, or from
 * the file at "imgPath" when no URL is given.
 */
package com.brimetix.littlesnail.uiservice;

import android.content.Intent;
import android.text.TextUtils;

import com.bm.library.PhotoView;
import com.fenlanor.core.utils.GlideLoader;
import com.fenlanor.core.utils.LogUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.BaseActivity;

import java.io.File;

public class PhotoActivity  extends BaseActivity{
    private PhotoView photoView;
    private String imgUrl;
    private String imgPath;

    /**
     * 绑定xml文件
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_photo);
        //读取到Intent传过来的参数
        Intent intent = getIntent();
        imgUrl = intent.getStringExtra("imgUrl");
        imgPath = intent.getStringExtra("imgPath");
        // Logs the URL as passed, which may be null when only a path is given.
        LogUtil.e("imgurl", imgUrl);
    }

    @Override
    public void initData() {
        photoView = (PhotoView) findViewById(R.id.photo_view);
        // 启用图片缩放功能
        photoView.enable();
    }

    @Override
    public void initListener() {
        // 加载网络图片,没有的话加载本地图片
        if(!TextUtils.isEmpty(imgUrl)){
            // A non-empty URL wins even if a path is also passed; with neither, nothing is loaded.
            GlideLoader.loadCrossFade(imgUrl, (PhotoView) findViewById(R.id.photo_view));
        }else if(!TextUtils.isEmpty(imgPath)){
            GlideLoader.loadCrossFade(new File(imgPath), (PhotoView) findViewById(R.id.photo_view));
        }
    }

}

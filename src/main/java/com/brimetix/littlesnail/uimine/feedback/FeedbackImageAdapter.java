/*
 * Adapter for a grid of picked image file paths that adds a trailing add-image tile while it holds
 * fewer than three paths. Taps on that tile and on each image's delete icon go to an
 * OnImageActionListener, which must be set through setListener before the user can tap. The
 * adapter never changes the list itself; it only reports the position.
 */
package com.brimetix.littlesnail.uimine.feedback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenlanor.core.utils.GlideLoader;
import com.brimetix.littlesnail.R;

import java.io.File;
import java.util.List;

public class FeedbackImageAdapter extends BaseAdapter {

    private List<String> imagePaths;
    private Context context;
    private OnImageActionListener listener;

    public FeedbackImageAdapter(List<String> imagePaths, Context context) {
        this.imagePaths = imagePaths;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives 0 cells. Two paths give 3 cells, with positions 0 and 1 as images and
        // 2 as the add tile. Three or more paths give exactly that many cells and no add tile.
        return imagePaths == null ? 0 : imagePaths.size() < 3 ? imagePaths.size() + 1 : imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        // Valid only for image positions below imagePaths.size(); the add tile's position has no
        // entry in the list.
        return imagePaths == null ? null : imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so no listener or
        // visibility state carries over between the add tile and image cells.
        View view = View.inflate(context, R.layout.item_feedback, null);
        ImageView imageView = view.findViewById(R.id.img_view);
        ImageView del_img = view.findViewById(R.id.img_view_del);
        //判断是加号还是图片
        if(position == imagePaths.size()) {
            //显示加号
            imageView.setImageResource(R.drawable.shangchuan_icon);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAddImage();
                }
            });
            //删除图标隐藏
            del_img.setVisibility(View.GONE);
        } else {
            //显示图片加载
            GlideLoader.load(new File(imagePaths.get(position)),
                    200,200,imageView);
            //删除
            del_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onImageDelete(position);
                }
            });
        }
        return view;
    }

    public void setListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    public interface OnImageActionListener {
        void onImageDelete(int position);
        void onAddImage();
    }
}

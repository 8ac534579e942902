/*
 * Binds a list of key groups to rows: a type 3 group becomes an underlined apply link, and every
 * other group becomes a titled 3-column grid built by a new nested CommonAdapter on each bind.
 * Each key cell picks a key type of 1, 2 or 3 from the group type and the item's key_type and
 * gate_type. That key type sets the cell's label and background, and a click passes it to
 * OnKeyClickListener with the row index, child position and item. setEditMode rebinds all rows,
 * and in edit mode a key whose uid is already in blueToothInfoList shows no plus badge and ignores
 * clicks.
 */
package com.brimetix.littlesnail.uikeys.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.main.beans.KeyAndBlueToothInfo;
import com.brimetix.littlesnail.uikeys.beans.AllKeysListBean;
import com.brimetix.littlesnail.views.CustomCircleProgressBar;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AllKeysAdapter extends CommonAdapter {
    /**
     * The field is read both at bind time and inside the click handlers, so a click follows the
     * mode in force when tapped, not when the cell was bound.
     */
    private boolean editMode = false; //默认非编辑模式
    private Context context;
    private OnKeyClickListener listener;
    List<AllKeysListBean> allKeysList = new ArrayList<>();
    /**
     * Uids found in this list mark keys as already picked in edit mode; containsUid scans it
     * linearly for every bound key cell.
     */
    ArrayList<KeyAndBlueToothInfo> blueToothInfoList = new ArrayList<>();

    /**
     * Both lists are kept as the caller's references, not copies, so later changes the caller
     * makes appear after the next notify.
     */
    public AllKeysAdapter(Context context, List<AllKeysListBean> beans, ArrayList<KeyAndBlueToothInfo> blueToothInfoList) {
        super(context, R.layout.item_all_key_recycler_view, beans);
        this.allKeysList = beans;
        this.blueToothInfoList = blueToothInfoList;
        this.context = context;
    }

    @Override
    protected void convert(ViewHolder viewHolder, Object item, int position) {
        // Every item must be an AllKeysListBean; any other element type throws ClassCastException
        // at this cast.
        bindGroupItem(viewHolder, (AllKeysListBean) item, position);
    }

    public void setEditMode(boolean editMode) {
        // Rebinding every row rebuilds each nested grid adapter, so badges and click blocking are
        // recomputed for the new mode.
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setOnKeyClickListener(OnKeyClickListener listener) {
        this.listener = listener;
    }

    public interface OnKeyClickListener {
        /**
         * index is the group's row position, childIndex is the key's position in that group's
         * grid, and keyType is 1 or 2 for gates and 3 for locks, as chosen in bindKeyItem.
         */
        void onKeyClick(View view, ImageView imageView, CustomCircleProgressBar progressBar, int index, int childIndex, int keyType, KeyAndBlueToothInfo keyAndBlueToothInfo);

        /**
         * Fired only from the underlined text of a type 3 row.
         */
        void onKeyApply();
    }

    protected void bindGroupItem(ViewHolder holder, AllKeysListBean group, int index) {
        TextView text_key_apply = holder.getView(R.id.item_group_keyapply);
        TextView text_group_name = holder.getView(R.id.item_group_name);
        RecyclerView recycler = holder.getView(R.id.item_group_recycler);
        // A fresh 3-column layout manager is set on every bind, replacing whatever the recycled
        // row's grid had.
        recycler.setLayoutManager(new GridLayoutManager(context, 3));
        // Type 3 shows only the apply text; every other type shows the group name and the key
        // grid.
        if (group.getType() == 3) {
            text_key_apply.setVisibility(View.VISIBLE);
            text_group_name.setVisibility(View.GONE);
            recycler.setVisibility(View.GONE);
            text_key_apply.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            text_key_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks made before a listener is set do nothing.
                    if (listener == null) return;
                    listener.onKeyApply();
                }
            });
        } else {
            text_group_name.setText(group.getProject_name());
            text_group_name.setVisibility(View.VISIBLE);
            text_key_apply.setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);
        }

        // Type 3 rows keep whatever adapter the recycled view had, and groups with null children
        // get an empty grid. The grid stays hidden for type 3 only.
        if (group.getType() != 3 && group.getChildren() == null)
            recycler.setAdapter(null);
        if (group.getType() != 3 && group.getChildren() != null)
            recycler.setAdapter(new CommonAdapter<KeyAndBlueToothInfo>(context, R.layout.item_all_keys, group.getChildren()) {
                @Override
                protected void convert(ViewHolder viewHolder, KeyAndBlueToothInfo item, int position) {
                    bindKeyItem(viewHolder, item, position);
                }

                protected void bindKeyItem(ViewHolder holder, KeyAndBlueToothInfo item, int position) {
                    TextView text_area_name = holder.getView(R.id.text_area_name);
                    TextView text_name = holder.getView(R.id.text_name);
                    ImageView img_key_bg = holder.getView(R.id.img_key_bg);
                    ImageView img_key_check = holder.getView(R.id.img_key_check);
                    // Outside edit mode every key is selectable; in edit mode a uid already in
                    // blueToothInfoList gives isSelectable false, so the cell gets no plus badge
                    // and its clicks return early.
                    boolean isSelectable = true;
                    if (editMode)
                        isSelectable = !containsUid(item.getUid());

                    if (item != null) {
                        // The default of 1 remains when no branch below matches, for example a
                        // gate whose gate_type is neither "1" nor "2".
                        int keyType = 1; //keyType==1、2--门禁    keyType==3--蓝牙锁
                        // Group type 1 mixes both kinds: key_type "gate" with gate_type "1" or "2"
                        // gives keyType 1 or 2 and the project name as label, while key_type
                        // "lock" gives 3 and the lock label string.
                        if (group.getType() == 1) {
                            if (TextUtils.equals("gate", item.getKey_type())) {
                                if (TextUtils.equals(item.getGate_type(), "1")) {
                                    keyType = 1;
                                    text_area_name.setText(item.getProject_name());
                                } else if (TextUtils.equals(item.getGate_type(), "2")) {
                                    keyType = 2;
                                    text_area_name.setText(item.getProject_name());
                                }
                            } else if (TextUtils.equals("lock", item.getKey_type())) {
                                text_area_name.setText(mContext.getResources().getString(R.string.bluetooth_lock_name));
                                keyType = 3;
                            }
                            text_area_name.setVisibility(View.VISIBLE);
                        } else if (group.getType() == 2) { //蓝牙锁
                            // Type 2 groups hold only locks; the plus badge marks locks that can
                            // still be picked in edit mode.
                            keyType = 3;
                            text_area_name.setVisibility(View.GONE);
                            if (editMode && isSelectable)
                                img_key_check.setBackgroundResource(R.drawable.jia_icon);
                            else
                                img_key_check.setBackgroundResource(R.color.transparent);
                        } else {
                            // Any other group type is handled as gates, with gate_type "1" or "2"
                            // choosing the key type.
                            text_area_name.setVisibility(View.GONE);
                            if (editMode && isSelectable)
                                img_key_check.setBackgroundResource(R.drawable.jia_icon);
                            else
                                img_key_check.setBackgroundResource(R.color.transparent);

                            if (TextUtils.equals(item.getGate_type(), "1")) keyType = 1;
                            else if (TextUtils.equals(item.getGate_type(), "2")) keyType = 2;
                        }

                        RelativeLayout item_keys = holder.getView(R.id.item_keys);
                        // These final copies let the anonymous click listener capture the values
                        // computed above.
                        int finalKeyType = keyType;
                        boolean finalIsSelectable = isSelectable;
                        if (keyType == 1) {
                            text_name.setText(item.getGate_name());
                            img_key_bg.setBackground(mContext.getResources().getDrawable(R.drawable.main_allkey_bg_1));
                        } else if (keyType == 2) {
                            text_name.setText(item.getGate_name());
                            img_key_bg.setBackground(mContext.getResources().getDrawable(R.drawable.main_allkey_bg_2));
                        } else if (keyType == 3) {  //蓝牙锁
                            // lock_alias wins over lock_name; if both are empty, text_name keeps
                            // whatever text the recycled cell already had.
                            String alias = item.getLock_alias();
                            if (TextUtils.isEmpty(alias)) alias = item.getLock_name();
                            if (!TextUtils.isEmpty(alias)) text_name.setText(alias);
                            img_key_bg.setBackground(mContext.getResources().getDrawable(R.drawable.main_allkey_bg_3));
                        }

                        item_keys.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // In edit mode, keys already present in blueToothInfoList are
                                // ignored.
                                if (editMode && !finalIsSelectable)
                                    return;
                                if (listener != null) {
                                    // In edit mode the item is tagged before the callback with the
                                    // group's project name and, for type 2 or type 0 groups, a
                                    // key_type; this changes the item object stored in the group's
                                    // children list.
                                    if (editMode) {
                                        item.setProject_name(group.getProject_name());
                                        if (group.getType() == 2) //蓝牙锁
                                            item.setKey_type("lock");
                                        else if (group.getType() == 0)
                                            item.setKey_type("gate");
                                    }
                                    // Passes this cell's key background and progress ring views
                                    // along with the row index, the child's position and the key
                                    // type fixed at bind time.
                                    listener.onKeyClick(v, (ImageView) holder.getView(R.id.img_key_bg), (CustomCircleProgressBar) holder.getView(R.id.img_key_progress), index, position, finalKeyType, item);
                                }
                            }
                        });
                    }
                }
            });
    }

    /**
     * Returns on the first match; TextUtils.equals treats two nulls as equal, so a null uid
     * matches any entry whose uid is also null.
     */
    private boolean containsUid(String uid) {
        for (int i = 0; i < blueToothInfoList.size(); i++) {
            if (TextUtils.equals(uid, blueToothInfoList.get(i).getUid()))
                return true;
        }
        return false;
    }
}

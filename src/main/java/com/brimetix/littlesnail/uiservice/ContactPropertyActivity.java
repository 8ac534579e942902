/*
 * Reads the stored default room from preferences, parses it into a RoomBean and shows that room's
 * property managers. The first manager fills a header row and the rest fill a RecyclerView, and
 * tapping either one dials that manager's phone number through ZghlUtil. When the room is missing,
 * can't be parsed or has no managers, only an empty-state message with an icon is shown. The view
 * fields are looked up in initData and used in initListener, so that lookup has to happen first.
 */
package com.brimetix.littlesnail.uiservice;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.utils.ZghlUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.login.beans.ProjectManager;
import com.brimetix.littlesnail.login.beans.RoomBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系物业
 */
public class ContactPropertyActivity extends TitleBarActivity {
    private TextView emptyText;
    private RecyclerView recyclerView;
    private ImageView logoImage;
    private TextView nameText;
    private LinearLayout propertyLayout;
    /**
     * Holds the managers shown in the list; once showPropertyList has run, it is the room's
     * manager list without its first entry.
     */
    List<ProjectManager> managers = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_contact_property);
        setTitleText(getStringRes(R.string.ver_contact_property));
    }

    @Override
    public void initData() {
        emptyText = (TextView) findViewById(R.id.text_empty);
        recyclerView = (RecyclerView) findViewById(R.id.recy_cont_prop);
        logoImage = (ImageView) findViewById(R.id.img_logo);
        nameText = (TextView) findViewById(R.id.text_name);
        propertyLayout = (LinearLayout) findViewById(R.id.layout_property);
    }

    @Override
    public void initListener() {
        String def_room = (String) LSSpUtil.get("def_room", "");
        RoomBean roomBean = NetDataFormat.parseObject(def_room, RoomBean.class);
        if (roomBean != null && roomBean.getProManager() != null && roomBean.getProManager().size() > 0) {
            // The header has to be filled before the list, because showPropertyList removes the
            // first manager that showManagerHeader reads; for managers A, B and C, the header
            // shows A and the list shows B and C.
            showManagerHeader(roomBean);
            showPropertyList(roomBean);
        } else {
            // No room or no managers: the empty text gets the no-property string and a drawable
            // drawn above it.
            propertyLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.ver_no_property);
            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
        }
    }

    private void showPropertyList(RoomBean roomBean) {
        managers = roomBean.getProManager();
        // Drops the first manager, which the header already shows, so it isn't listed twice.
        managers.remove(0);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new CommonAdapter<ProjectManager>(
                this, R.layout.item_contact_property, managers) {
            @Override
            protected void convert(ViewHolder holder, ProjectManager projectManager, int position) {
                bindItem(holder, projectManager, position);
            }
            protected void bindItem(ViewHolder holder, final ProjectManager manager, int position) {
                holder.setText(R.id.text_name,manager.getName());
                holder.setOnClickListener(R.id.layout_property, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each row dials the phone of the manager bound to that row; the final
                        // parameter lets the listener capture it.
                        ZghlUtil.dial(manager.getPhone());
                    }
                });
            }
        });
    }

    private void showManagerHeader(RoomBean roomBean) {
        // Only reached when the manager list has at least one entry, so get(0) always finds an
        // element.
        final ProjectManager manager = roomBean.getProManager().get(0);
        nameText.setText(manager.getName());
        logoImage.setVisibility(View.VISIBLE);
        propertyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZghlUtil.dial(manager.getPhone());
            }
        });
    }

}

/*
 * Holds the full key listing in two parts. gate_list is a list of AllKeysListBean groups, and
 * lock_list is a single LockListBean group with a project name and its KeyAndBlueToothInfo
 * children. The is_expire flag travels alongside them. The getters return the stored references
 * directly, and gate_list and lock_list are null until set.
 */
package com.brimetix.littlesnail.uikeys.beans;

import com.brimetix.littlesnail.main.beans.KeyAndBlueToothInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 门禁与蓝牙锁列表.
 */

public class AllKeysAndBlueToothInfo {
    /**
     * Stays false unless set.
     */
    private boolean is_expire = false;
    private LockListBean lock_list;
    private List<AllKeysListBean> gate_list;

    public boolean isIs_expire() {
        return is_expire;
    }

    public void setIs_expire(boolean is_expire) {
        this.is_expire = is_expire;
    }

    public LockListBean getLock_list() {
        return lock_list;
    }

    public void setLock_list(LockListBean lock_list) {
        this.lock_list = lock_list;
    }

    public List<AllKeysListBean> getGate_list() {
        return gate_list;
    }

    public void setGate_list(List<AllKeysListBean> gate_list) {
        this.gate_list = gate_list;
    }

    /**
     * A single lock group; children is null until setChildren is called.
     */
    public static class LockListBean {

        private String project_name;
        private ArrayList<KeyAndBlueToothInfo> children;

        public String getProject_name() {
            return project_name;
        }

        public void setProject_name(String project_name) {
            this.project_name = project_name;
        }

        public ArrayList<KeyAndBlueToothInfo> getChildren() {
            return children;
        }

        public void setChildren(ArrayList<KeyAndBlueToothInfo> children) {
            this.children = children;
        }
    }
}

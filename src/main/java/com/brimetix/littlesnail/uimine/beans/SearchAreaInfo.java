/*
 * Search result page holding the matching communities. Only the rows are kept, so paging state
 * lives with the caller, and data is null when absent.
 */
package com.brimetix.littlesnail.uimine.beans;

import java.util.List;

/**
 * 搜索小区结果（分页）
 */
public class SearchAreaInfo {
    public List<DataSearchItem> data;

    public List<DataSearchItem> getData() {
        return data;
    }

    public void setData(List<DataSearchItem> data) {
        this.data = data;
    }

    /**
     * One community found. open_key_apply "0" means key applications are closed, and the manager
     * phone is dialled instead.
     */
    public static class DataSearchItem {
        public String uid;
        public String project_name;
        /**
         * A separate String from project_name; nothing here derives one from the other.
         */
        public String project_name_path;
        /**
         * Text, so it is compared as a string: "0".equals(getOpen_key_apply()) is the closed case,
         * and null or any other value is not.
         */
        public String open_key_apply;
        /**
         * Plain text with no format check in this class.
         */
        public String project_manager_phone;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getProject_name() {
            return project_name;
        }

        public void setProject_name(String project_name) {
            this.project_name = project_name;
        }

        public String getProject_name_path() {
            return project_name_path;
        }

        public void setProject_name_path(String project_name_path) {
            this.project_name_path = project_name_path;
        }

        public String getOpen_key_apply() {
            return open_key_apply;
        }

        public void setOpen_key_apply(String open_key_apply) {
            this.open_key_apply = open_key_apply;
        }

        public String getProject_manager_phone() {
            return project_manager_phone;
        }

        public void setProject_manager_phone(String project_manager_phone) {
            this.project_manager_phone = project_manager_phone;
        }
    }
}

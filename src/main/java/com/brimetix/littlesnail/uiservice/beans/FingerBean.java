/*
 * Holds the fingerprints of a lock as one list, with no page count, unlike the paged beans. Each
 * DataBean is Parcelable, so it can be handed to another screen in an Intent. Its six strings are
 * written and read back in the same fixed order.
 */
package com.brimetix.littlesnail.uiservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 门锁指纹列表
 */
public class FingerBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One fingerprint, passed to the detail screen as a Parcelable. lf_type "1" permanent, "2"
     * period from lf_stime to lf_etime; lf_data is the fingerprint number in the lock.
     */
    public static class DataBean implements Parcelable {
        private String uid;
        private String lf_name;
        private String lf_type;
        private String lf_stime;
        private String lf_etime;
        /**
         * Stored as a string, so parse it before any arithmetic.
         */
        private String lf_data;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getLf_name() {
            return lf_name;
        }

        public void setLf_name(String lf_name) {
            this.lf_name = lf_name;
        }

        public String getLf_type() {
            return lf_type;
        }

        public void setLf_type(String lf_type) {
            this.lf_type = lf_type;
        }

        public String getLf_stime() {
            return lf_stime;
        }

        public void setLf_stime(String lf_stime) {
            this.lf_stime = lf_stime;
        }

        public String getLf_etime() {
            return lf_etime;
        }

        public void setLf_etime(String lf_etime) {
            this.lf_etime = lf_etime;
        }

        public String getLf_data() {
            return lf_data;
        }

        public void setLf_data(String lf_data) {
            this.lf_data = lf_data;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order must match DataBean(Parcel): uid, name, type, start, end, data; a write
            // added here needs a read at the same place there.
            dest.writeString(this.uid);
            dest.writeString(this.lf_name);
            dest.writeString(this.lf_type);
            dest.writeString(this.lf_stime);
            dest.writeString(this.lf_etime);
            dest.writeString(this.lf_data);
        }

        /**
         * No-argument constructor for an empty bean that the setters then fill.
         */
        public DataBean() {
        }

        protected DataBean(Parcel in) {
            this.uid = in.readString();
            this.lf_name = in.readString();
            this.lf_type = in.readString();
            this.lf_stime = in.readString();
            this.lf_etime = in.readString();
            this.lf_data = in.readString();
        }

        /**
         * Android finds this field by the name CREATOR when it rebuilds the bean from a Parcel.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                // An array of nulls of the requested length.
                return new DataBean[size];
            }
        };
    }
}

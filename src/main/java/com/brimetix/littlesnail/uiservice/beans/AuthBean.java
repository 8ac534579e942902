/*
 * Holds one page of lock authorizations as parsed from the server, plus the number of the last
 * page. Each entry is a DataBean that can be put in an Intent as a Parcelable. Its fields are
 * written and read back in one fixed order.
 */
package com.brimetix.littlesnail.uiservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 门锁授权列表（分页）
 */
public class AuthBean {
    /**
     * Lets a caller stop paging once the requested page reaches it, without waiting for a short
     * page.
     */
    private int last_page;
    private List<DataBean> data;

    public int getLast_page() {
        return last_page;
    }

    public void setLast_page(int last_page) {
        this.last_page = last_page;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One authorized phone, passed to the detail screen as a Parcelable. la_type "1" permanent,
     * "2" period from la_stime to la_etime (stamps as strings).
     */
    public static class DataBean implements Parcelable {
        private String uid;
        private String la_phone;
        private String country_code;
        private String la_type;
        private String la_stime;
        private String la_etime;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getLa_phone() {
            return la_phone;
        }

        public void setLa_phone(String la_phone) {
            this.la_phone = la_phone;
        }

        public String getCountry_code() {
            return country_code;
        }

        public void setCountry_code(String country_code) {
            this.country_code = country_code;
        }

        public String getLa_type() {
            return la_type;
        }

        public void setLa_type(String la_type) {
            this.la_type = la_type;
        }

        public String getLa_stime() {
            return la_stime;
        }

        public void setLa_stime(String la_stime) {
            this.la_stime = la_stime;
        }

        public String getLa_etime() {
            return la_etime;
        }

        public void setLa_etime(String la_etime) {
            this.la_etime = la_etime;
        }

        @Override
        public int describeContents() {
            // 0: the bean holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in DataBean(Parcel) field for field;
            // swapping two writes would, for example, put la_stime into la_type on the reading
            // side.
            dest.writeString(this.uid);
            dest.writeString(this.la_phone);
            dest.writeString(this.country_code);
            dest.writeString(this.la_type);
            dest.writeString(this.la_stime);
            dest.writeString(this.la_etime);
        }

        /**
         * Public no-argument constructor for building an empty bean that the setters then fill.
         */
        public DataBean() {
        }

        protected DataBean(Parcel in) {
            this.uid = in.readString();
            this.la_phone = in.readString();
            this.country_code = in.readString();
            this.la_type = in.readString();
            this.la_stime = in.readString();
            this.la_etime = in.readString();
        }

        /**
         * Android looks up this static field by the name CREATOR to rebuild a DataBean from a
         * Parcel, so it must keep that name.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                // Returns an array of nulls of the requested length.
                return new DataBean[size];
            }
        };
    }
}

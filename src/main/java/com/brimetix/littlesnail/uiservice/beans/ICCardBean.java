/*
 * Holds the IC card list of a door lock: the outer object wraps a list of DataBean entries, and
 * each entry can be passed between screens through Android's Parcelable mechanism. writeToParcel
 * writes an entry field by field. The protected constructor, which CREATOR calls, reads the fields
 * back in the same order, so the two sequences must stay in step.
 */
package com.brimetix.littlesnail.uiservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 门锁IC卡列表
 */
public class ICCardBean {
    /**
     * Starts null, so callers get null rather than an empty list when nothing has set it.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One IC card, passed to the detail screen as a Parcelable. li_type "1" permanent, "2"
     * period from li_stime to li_etime; li_card is the card number.
     */
    public static class DataBean implements Parcelable {
        private String uid;
        private String li_name;
        private String li_type;
        private String li_stime;
        private String li_etime;
        private String li_card;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getLi_name() {
            return li_name;
        }

        public void setLi_name(String li_name) {
            this.li_name = li_name;
        }

        public String getLi_type() {
            return li_type;
        }

        public void setLi_type(String li_type) {
            this.li_type = li_type;
        }

        public String getLi_stime() {
            return li_stime;
        }

        public void setLi_stime(String li_stime) {
            this.li_stime = li_stime;
        }

        public String getLi_etime() {
            return li_etime;
        }

        public void setLi_etime(String li_etime) {
            this.li_etime = li_etime;
        }

        public String getLi_card() {
            return li_card;
        }

        public void setLi_card(String li_card) {
            this.li_card = li_card;
        }

        @Override
        public int describeContents() {
            // 0 means no entry carries file descriptors; all six fields are plain strings.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order uid, li_name, li_type, li_stime, li_etime, li_card is the contract
            // with DataBean(Parcel). A new field must go at the same position in both.
            dest.writeString(this.uid);
            dest.writeString(this.li_name);
            dest.writeString(this.li_type);
            dest.writeString(this.li_stime);
            dest.writeString(this.li_etime);
            dest.writeString(this.li_card);
        }

        public DataBean() {
        }

        /**
         * Reads the strings back in exactly the order writeToParcel wrote them. A mismatch would
         * shift every later value into the wrong field without any error.
         */
        protected DataBean(Parcel in) {
            this.uid = in.readString();
            this.li_name = in.readString();
            this.li_type = in.readString();
            this.li_stime = in.readString();
            this.li_etime = in.readString();
            this.li_card = in.readString();
        }

        /**
         * Android finds this static field by its name when it rebuilds entries, for example when a
         * DataBean extra is read back from an Intent.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}

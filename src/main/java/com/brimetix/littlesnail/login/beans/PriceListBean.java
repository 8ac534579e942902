/*
 * Describes one charging option: a description, price, type, name and identifier, all kept as
 * text. It is Parcelable so that FaceConfig's list of options can be written to and read from a
 * Parcel.
 */
package com.brimetix.littlesnail.login.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class PriceListBean implements Parcelable {

    private String mode_desc;
    private String mode_price;
    private String mode_type;
    private String mode_name;
    private String mode_uid;

    public String getMode_desc() {
        return mode_desc;
    }

    public void setMode_desc(String mode_desc) {
        this.mode_desc = mode_desc;
    }

    /**
     * The price is stored and returned exactly as given. No numeric parsing or formatting happens
     * here.
     */
    public String getMode_price() {
        return mode_price;
    }

    public void setMode_price(String mode_price) {
        this.mode_price = mode_price;
    }

    public String getMode_type() {
        return mode_type;
    }

    public void setMode_type(String mode_type) {
        this.mode_type = mode_type;
    }

    public String getMode_name() {
        return mode_name;
    }

    public void setMode_name(String mode_name) {
        this.mode_name = mode_name;
    }

    public String getMode_uid() {
        return mode_uid;
    }

    public void setMode_uid(String mode_uid) {
        this.mode_uid = mode_uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reader must follow this exact order. All five fields are strings, so a mismatch
        // would not fail. It would quietly put values into the wrong fields.
        dest.writeString(this.mode_desc);
        dest.writeString(this.mode_price);
        dest.writeString(this.mode_type);
        dest.writeString(this.mode_name);
        dest.writeString(this.mode_uid);
    }

    public PriceListBean() {
    }

    /**
     * A null field written by writeString is read back as null, so unset fields stay unset after
     * parceling.
     */
    protected PriceListBean(Parcel in) {
        this.mode_desc = in.readString();
        this.mode_price = in.readString();
        this.mode_type = in.readString();
        this.mode_name = in.readString();
        this.mode_uid = in.readString();
    }

    public static final Creator<PriceListBean> CREATOR = new Creator<PriceListBean>() {
        @Override
        public PriceListBean createFromParcel(Parcel source) {
            return new PriceListBean(source);
        }

        @Override
        public PriceListBean[] newArray(int size) {
            return new PriceListBean[size];
        }
    };
}

/*
 * Holds a room's face-related settings: a charge mode, an expiry value, a video address and a list
 * of priced modes. It is Parcelable, so it can travel inside Intents or Bundles. writeToParcel and
 * the Parcel constructor must handle the fields in the same order.
 */
package com.brimetix.littlesnail.login.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FaceConfig implements Parcelable{

    private int charge_mode;
    private long expire_time;
    private String face_video_url;
    private List<PriceListBean> charge_mode_list;

    public int getCharge_mode() {
        return charge_mode;
    }

    public void setCharge_mode(int charge_mode) {
        this.charge_mode = charge_mode;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }

    public String getFace_video_url() {
        return face_video_url;
    }

    public void setFace_video_url(String face_video_url) {
        this.face_video_url = face_video_url;
    }

    public List<PriceListBean> getCharge_mode_list() {
        return charge_mode_list;
    }

    public void setCharge_mode_list(List<PriceListBean> charge_mode_list) {
        this.charge_mode_list = charge_mode_list;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is int, long, string, then typed list, and the Parcel constructor reads
        // them back in that same order.
        dest.writeInt(this.charge_mode);
        dest.writeLong(this.expire_time);
        dest.writeString(this.face_video_url);
        // A null list is written as a length of -1, and createTypedArrayList turns that back into
        // null, so null survives the round trip.
        dest.writeTypedList(this.charge_mode_list);
    }

    public FaceConfig() {
    }

    protected FaceConfig(Parcel in) {
        this.charge_mode = in.readInt();
        this.expire_time = in.readLong();
        this.face_video_url = in.readString();
        // Each element is rebuilt through PriceListBean's CREATOR, so the field order inside an
        // element is set by that class.
        this.charge_mode_list = in.createTypedArrayList(PriceListBean.CREATOR);
    }

    /**
     * Android looks up this static CREATOR field by name when it unmarshals a FaceConfig, so it
     * must stay public, static and final.
     */
    public static final Creator<FaceConfig> CREATOR = new Creator<FaceConfig>() {
        @Override
        public FaceConfig createFromParcel(Parcel source) {
            return new FaceConfig(source);
        }

        @Override
        public FaceConfig[] newArray(int size) {
            return new FaceConfig[size];
        }
    };
}

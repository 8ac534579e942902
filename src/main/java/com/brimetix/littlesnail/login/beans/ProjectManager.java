/*
 * Carries a property manager's name and phone and can be passed between components as a
 * Parcelable. writeToParcel writes the name and then the phone, and the Parcel constructor reads
 * them back in that same order. Both methods must change together when a field is added, or the
 * values end up in the wrong fields.
 */
package com.brimetix.littlesnail.login.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 物业管理员
 */
public class ProjectManager implements Parcelable {

    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.phone);
    }

    public ProjectManager() {
    }

    protected ProjectManager(Parcel in) {
        this.name = in.readString();
        this.phone = in.readString();
    }

    /**
     * Required by Parcelable. newArray only allocates an array of nulls for the system to fill.
     */
    public static final Creator<ProjectManager> CREATOR = new Creator<ProjectManager>() {
        @Override
        public ProjectManager createFromParcel(Parcel source) {
            return new ProjectManager(source);
        }

        @Override
        public ProjectManager[] newArray(int size) {
            return new ProjectManager[size];
        }
    };
}

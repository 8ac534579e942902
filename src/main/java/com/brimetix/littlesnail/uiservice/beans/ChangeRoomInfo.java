/*
 * Holds one page of rooms, as RoomInfo2T entries, read from the server's data list.
 */
package com.brimetix.littlesnail.uiservice.beans;

import java.util.List;

/**
 * 房间列表（分页），每条是 RoomInfo2T
 */
public class ChangeRoomInfo {
    private List<RoomInfo2T> data;

    public List<RoomInfo2T> getData() {
        return data;
    }

    public void setData(List<RoomInfo2T> data) {
        this.data = data;
    }
}

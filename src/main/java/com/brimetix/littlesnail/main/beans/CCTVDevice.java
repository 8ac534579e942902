/*
 * Pairs a camera's gate_guid with its gate_name as two plain String fields, each null until its
 * setter is called.
 */
package com.brimetix.littlesnail.main.beans;

/**
 * 摄像头实体Bean
 */

public class CCTVDevice {

    private String gate_guid;
    private String gate_name;

    public String getGate_guid() {
        return gate_guid;
    }

    public void setGate_guid(String gate_guid) {
        this.gate_guid = gate_guid;
    }

    public String getGate_name() {
        return gate_name;
    }

    public void setGate_name(String gate_name) {
        this.gate_name = gate_name;
    }
}

/*
 * Reply holder whose two public fields are set by the constructor and can still be reassigned,
 * since they aren't final.
 */
package com.brimetix.littlesnail.mqtt.beans;

/**
 * Reply payload sent back to the Python peer as "answer" to "callUp" and "hangUp"; single-letter
 * fields like MQFromPY keep the JSON keys short.
 */
public class MQBackPY {
    public String r;    // 回复内容, always "" in the callers
    public String t;    // timestamp的简写, echoes MQFromPY.t

    public MQBackPY(String r, String t) {
        this.r = r;
        this.t = t;
    }
}

/*
 * Single-field holder whose public t is set by the constructor and stays reassignable, since it
 * isn't final.
 */
package com.brimetix.littlesnail.mqtt.beans;

/**
 * Payload of the call state messages (answer_lin, hang_up, refuse, lin_out) sent to the Python
 * peer; it carries only the call timestamp.
 */
public class MQT {
    public String t;    // timestamp的简写, the python_time of the call

    public MQT(String t) {
        this.t = t;
    }
}

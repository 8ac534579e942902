/*
 * Envelope for messages exchanged as JSON: sender f, receiver t, command c and an untyped payload
 * m. The strings start empty and m starts null, so a default-constructed instance holds empty
 * strings, not null, until set.
 */
package com.brimetix.littlesnail.mqtt.beans;

import java.io.Serializable;

/**
 * 与Python通讯时的数据模型
 */
public class MqttData implements Serializable {

    // 谁发出
    public String f = "";
    // 发给谁的
    public String t = "";
    // 回复命令
    public String c = "";
    // data数据
    public Object m = null;

    // 空的 缺省进行赋值
    public MqttData() {
    }

    /**
     * No receiver is given here, so t is set to the empty string.
     */
    public MqttData(String from, String command, Object data) {
        f = from;
        t = "";
        c = command;
        m = data;
    }

    public MqttData(String from, String to, String command, Object data) {
        f = from;
        t = to;
        c = command;
        m = data;
    }

    @Override
    public String toString() {
        return "MqttData{" +
                "f='" + f + '\'' +
                ", t='" + t + '\'' +
                ", c='" + c + '\'' +
                ", m=" + m +
                '}';
    }

    public String getF() {
        return f;
    }

    public void setF(String from) {
        this.f = from;
    }

    public String getT() {
        return t;
    }

    public void setT(String to) {
        this.t = to;
    }

    public String getC() {
        return c;
    }

    public void setC(String command) {
        this.c = command;
    }

    /**
     * m is typed Object; JpushZGReceiver serializes it back into JSON before parsing it as
     * MQFromPY.
     */
    public Object getM() {
        return m;
    }

    public void setM(Object message) {
        this.m = message;
    }
}

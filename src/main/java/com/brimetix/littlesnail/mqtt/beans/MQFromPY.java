/*
 * Carries the details of one incoming call in single-letter public fields. JpushZGReceiver fills
 * it by turning the m payload of a callUp MqttData back into JSON and parsing that into this
 * class. It then copies the fields into extras for the phone screen. Getters and setters expose
 * the fields under longer names.
 */
package com.brimetix.littlesnail.mqtt.beans;

public class MQFromPY {
    public String c;    // comm的简写
    public String g;    // guid的简写
    public String n;    // name的简写
    public String p;    // mysip的简写
    public String s;    // sip的简写
    /**
     * JpushZGReceiver takes the first ten characters of t as whole seconds, so t must have at
     * least ten characters there.
     */
    public String t;    // timestamp的简写
    public String u;    // url的简写

    public String getMySip() {
        return p;
    }

    public void setMySip(String p) {
        this.p = p;
    }

    public String getName() {
        return n;
    }

    public void setName(String n) {
        this.n = n;
    }

    public String getComm() {
        return c;
    }

    public void setComml(String c) {
        this.c = c;
    }

    public String getUrl() {
        return u;
    }

    public void setUrl(String u) {
        this.u = u;
    }

    public String getGuid() {
        return g;
    }

    public void setGuid(String g) {
        this.g = g;
    }

    public String getTimestamp() {
        return t;
    }

    public void setTimestamp(String t) {
        this.t = t;
    }

    public String getSip() {
        return s;
    }

    public void setSip(String s) {
        this.s = s;
    }

    @Override
    public String toString() {
        return "MQFromPY{" +
                "g='" + g + '\'' +
                ", t='" + t + '\'' +
                ", s='" + s + '\'' +
                ", u='" + u + '\'' +
                ", n='" + n + '\'' +
                ", c='" + c + '\'' +
                ", p='" + p + '\'' +
                '}';
    }
}

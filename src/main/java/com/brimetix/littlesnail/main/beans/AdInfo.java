/*
 * Holds the data describing one advertisement: its name, media type, file name and file URL,
 * target URL, an MD5 string, play time, weight and a start and end play time. Each field is read
 * and written through a plain getter and setter with no checks.
 */
package com.brimetix.littlesnail.main.beans;

/**
 * 获取广告接口通用Bean
 */

public class AdInfo {
    private String ad_name;
    private int ad_media_type;
    private String ad_file_name;
    private String ad_file_url;
    private String ad_url;
    private String ad_md5;
    /**
     * ad_play_time and ad_weight are plain ints with no range check, so zero or negative values
     * are stored as given.
     */
    private int ad_play_time;
    private int ad_weight;
    private long ad_play_stime;
    private long ad_play_etime;

    public long getAd_play_stime() {
        return ad_play_stime;
    }

    /**
     * The setter takes an int, which is widened to the long field, so only values within the int
     * range can be set through it even though the getter returns a long.
     */
    public void setAd_play_stime(int ad_play_stime) {
        this.ad_play_stime = ad_play_stime;
    }

    public long getAd_play_etime() {
        return ad_play_etime;
    }

    /**
     * Like the start time, the int argument is widened to long on assignment.
     */
    public void setAd_play_etime(int ad_play_etime) {
        this.ad_play_etime = ad_play_etime;
    }

    public String getAd_name() {
        return ad_name;
    }

    public void setAd_name(String ad_name) {
        this.ad_name = ad_name;
    }

    public int getAd_media_type() {
        return ad_media_type;
    }

    public void setAd_media_type(int ad_media_type) {
        this.ad_media_type = ad_media_type;
    }

    public String getAd_file_name() {
        return ad_file_name;
    }

    public void setAd_file_name(String ad_file_name) {
        this.ad_file_name = ad_file_name;
    }

    public String getAd_file_url() {
        return ad_file_url;
    }

    public void setAd_file_url(String ad_file_url) {
        this.ad_file_url = ad_file_url;
    }

    public String getAd_url() {
        return ad_url;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }

    public String getAd_md5() {
        return ad_md5;
    }

    public void setAd_md5(String ad_md5) {
        this.ad_md5 = ad_md5;
    }

    public int getAd_play_time() {
        return ad_play_time;
    }

    public void setAd_play_time(int ad_play_time) {
        this.ad_play_time = ad_play_time;
    }

    public int getAd_weight() {
        return ad_weight;
    }

    public void setAd_weight(int ad_weight) {
        this.ad_weight = ad_weight;
    }
}

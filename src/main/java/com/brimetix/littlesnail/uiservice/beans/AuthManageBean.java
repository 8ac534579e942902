/*
 * Carries the authorization management data: how many people may be authorized, the latest expiry
 * allowed, and the people already authorized. Each ListBean, together with its FaceBean photo, is
 * Serializable, so a whole entry can be put in an Intent and rebuilt on the edit screen. Every
 * field it holds must therefore be serializable too.
 */
package com.brimetix.littlesnail.uiservice.beans;

import com.brimetix.littlesnail.uimine.beans.FaceMessageInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 授权管理列表
 */
public class AuthManageBean {
    /**
     * How many people may be authorized, and the latest expiry (seconds) an authorization may get.
     */
    private int accredit_number;
    /**
     * A string of seconds, unlike the int count above, so it must be parsed before it is compared
     * with a time.
     */
    private String accredit_expired;
    /**
     * The people already authorized; their count can be set against accredit_number.
     */
    private List<ListBean> list;

    public int getAccredit_number() {
        return accredit_number;
    }

    public void setAccredit_number(int accredit_number) {
        this.accredit_number = accredit_number;
    }

    public String getAccredit_expired() {
        return accredit_expired;
    }

    public void setAccredit_expired(String accredit_expired) {
        this.accredit_expired = accredit_expired;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One authorized person, passed to the edit screen as a Serializable extra. ur_identity "2"
     * tenant, "3" family; is_expired "N" or "Y"; stamps in seconds as strings.
     */
    public static class ListBean implements Serializable {
        /**
         * No serialVersionUID is declared, so Java derives one from the class shape; adding or
         * removing a field changes it.
         */
        private String uid;
        private String user_name;
        private String user_phone;
        private String user_id_card;
        private String country_code;
        /**
         * Kept as a string code, so comparisons must use string equality with "2" or "3".
         */
        private String ur_identity;
        private String ur_expired;
        private String updated_at;
        private String is_expired;
        private FaceBean face;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getUser_phone() {
            return user_phone;
        }

        public void setUser_phone(String user_phone) {
            this.user_phone = user_phone;
        }

        public String getUser_id_card() {
            return user_id_card;
        }

        public void setUser_id_card(String user_id_card) {
            this.user_id_card = user_id_card;
        }

        public String getCountry_code() {
            return country_code;
        }

        public void setCountry_code(String country_code) {
            this.country_code = country_code;
        }

        public String getUr_identity() {
            return ur_identity;
        }

        public void setUr_identity(String ur_identity) {
            this.ur_identity = ur_identity;
        }

        public String getUr_expired() {
            return ur_expired;
        }

        public void setUr_expired(String ur_expired) {
            this.ur_expired = ur_expired;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        public String getIs_expired() {
            return is_expired;
        }

        public void setIs_expired(String is_expired) {
            this.is_expired = is_expired;
        }

        public FaceBean getFace() {
            return face;
        }

        public void setFace(FaceBean face) {
            this.face = face;
        }

        /**
         * The person's face photo: the same fields as the profile's face photo; Serializable
         * because it travels inside ListBean.
         */
        public static class FaceBean extends FaceMessageInfo {
        }
    }
}

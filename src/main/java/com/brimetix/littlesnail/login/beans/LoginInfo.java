/*
 * Holds the login result: a session token, an ad token, and three nested holders for the user
 * account, the MQTT server and the SIP server. The getters return the nested objects themselves,
 * so changing a returned bean changes the one held here. Any part that is never set stays null,
 * because nothing here creates the nested beans. Each nested class is a static data holder with
 * only getters and setters.
 */
package com.brimetix.littlesnail.login.beans;

/**
 * 登录返回信息
 */
public class LoginInfo {
    /**
     * Field names follow the keys of the login response; every value is kept as a String because
     * it is stored in and read back from SharedPreferences as a String.
     */
    private String token;
    private String adToken;
    private UserBean user;
    private MqttBean mqtt;
    private SipBean sip;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAdToken() {
        return adToken;
    }

    public void setAdToken(String adToken) {
        this.adToken = adToken;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public MqttBean getMqtt() {
        return mqtt;
    }

    public void setMqtt(MqttBean mqtt) {
        this.mqtt = mqtt;
    }

    public SipBean getSip() {
        return sip;
    }

    public void setSip(SipBean sip) {
        this.sip = sip;
    }

    /**
     * 用户账户信息
     */
    public static class UserBean {
        /**
         * The id is text, so two ids are compared as strings, not as numbers.
         */
        private String uid;
        private String user_phone;
        private String user_realname;
        private String user_nickname;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUser_phone() {
            return user_phone;
        }

        public void setUser_phone(String user_phone) {
            this.user_phone = user_phone;
        }

        public String getUser_realname() {
            return user_realname;
        }

        public void setUser_realname(String user_realname) {
            this.user_realname = user_realname;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public void setUser_nickname(String user_nickname) {
            this.user_nickname = user_nickname;
        }
    }

    /**
     * tcp服务器信息
     */
    public static class MqttBean {
        private String ip;
        /**
         * The port is kept as text; a caller that needs a number must parse it.
         */
        private String port;
        private String username;
        private String password;

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    /**
     * sip服务器信息
     */
    public static class SipBean {
        private String ip;
        /**
         * The port is text here as well and must be parsed before it can be used as a number.
         */
        private String port;
        private String password;

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}

/*
 * Holds every backend URL of the app as a mutable static String, all derived from one base
 * address. The static block fills them from DEFAULT_BASE_URL when the class is first loaded, so no
 * field is null when first read. refreshUrls later swaps in the base stored from the debug screen
 * and overwrites every field through the same build. Read the fields at the time of each request,
 * because a String copied into another variable earlier keeps the old address after a rebuild.
 */
package com.brimetix.littlesnail.others;

import com.fenlanor.core.utils.LSSpUtil;

/**
 * Addresses of the property backend. Every URL hangs off BASE_URL, which the debug screen may
 * replace (SharedPreferences "debug_sp", key "base_url"); refreshUrls rebuilds them all.
 */
public class ApiUrls {
    /**
     * Used both at class load and whenever the stored debug base is null or empty.
     */
    public static final String DEFAULT_BASE_URL = "https://production.example";

    /**
     * Mirrors whatever base build last received; build itself never reads it back.
     */
    public static String BASE_URL;

    public static String URL_SEND_CODE, URL_LOGIN, URL_COUNTRY_CODE;
    public static String MAIN_DATA, USER_ROOM_INFO, OPEN_DOOR, KEY_OPEN_REQUEST, ALL_KEYS, NORMAL_KEYS_SAVE,
            QRCODE_CHECK, LOCK_RECORD_ADD, UNREAD_NOTICES, NOTICE, NOTICE_DETAIL, THIRD_PART_SERVICES, CCTV_LIST,
            GET_GATE_SIP, DOOR_RECORD_URL;
    public static String VISITOR_PASSWORD;
    public static String ROOM_LIST, UPDATE_ROOM, APPLY_RENEWAL, KEY_RECORD_REMARK, ROOM_DND, CALL_TRANSFER,
            AUTH_MANAGE_LIST, CHECK_AUTH, ADD_AUTH, AUTH_MANAGE, URL_AUTH_FACE_UPDATE, SEARCH_AREA, BUILDING_LIST,
            ROOMS, CHECK_ROOM, APPLY_KEY_RECORD, APPLY_KEY_RECORDS;
    public static String FACE_INFO, FACE_PHOTO, URL_FACE_IMAGE, FACE_ORDER, WECHAT_PAY_PARAMS, ALIPAY_ORDER_INFO,
            WECHAT_PAY, ALIPAY, CHECK_PAY_STATE, ORDER_LIST, ORDER_DETAIL, ORDER_CANCEL, ORDER_LOCK_INFO, ORDER_INVOICE;
    public static String LOCK_LIST, LOCK_INFO, LOCK_OPEN_RECORD, LOCK_RECORD, LOCK_PASSWORD_URL, PASSWORD_DELETE_URL,
            LOCK_AUTH_LIST, LOCK_AUTHORIZATION, LOCK_FINGER_URL, ICCARD_URL, LOCK_DETAIL, LOCK_URL, LOCKS,
            LOCK_HELP_URL, LOCK_HELP_URL_WISTATE;
    public static String UPDATE_URL, qiniuTokenUrl, qiniuTokensUrl, UPLOAD_URL, FEEDBACK;
    public static String USER_AGREEMENT_GXYMJ, USER_AGREEMENT_SMART_LIFE, USER_AGREEMENT_PERSIMMON,
            USER_AGREEMENT_XIAOWO, USER_AGREEMENT_WISTATE, USER_AGREEMENT_FANGZHUZHU;

    static {
        // Runs once at class load, before any caller can read a field, so the URLs are usable even
        // if refreshUrls is never called.
        build(DEFAULT_BASE_URL);
    }

    /**
     * Reads the base chosen on the debug screen, if any, and rebuilds every URL from it.
     */
    public static void refreshUrls() {
        // The stored value is cast to String, so an entry of another type under base_url would
        // throw ClassCastException here. The empty default stands for a missing entry and is
        // handled on the next line.
        String base = (String) LSSpUtil.get("base_url", "", "debug_sp");
        // Null and empty both fall back to the default, so clearing the debug entry restores
        // DEFAULT_BASE_URL on the next refresh.
        build(base == null || base.isEmpty() ? DEFAULT_BASE_URL : base);
    }

    /**
     * Concatenates without trimming anything, so a base that ends in a slash gives a double slash
     * before v1 in every API address.
     */
    private static void build(String base) {
        BASE_URL = base;
        // JSON endpoints share this prefix: for a base B, URL_LOGIN becomes B/v1/api/login. The H5
        // pages and the file addresses below hang directly off base instead.
        String api = base + "/v1/api";
        URL_SEND_CODE = api + "/login/code";
        URL_LOGIN = api + "/login";
        URL_COUNTRY_CODE = api + "/country_codes";

        MAIN_DATA = api + "/main";
        USER_ROOM_INFO = api + "/user/room";
        OPEN_DOOR = api + "/door/open";
        KEY_OPEN_REQUEST = api + "/keys/open";
        ALL_KEYS = api + "/keys";
        NORMAL_KEYS_SAVE = api + "/keys/normal";
        // This, UPDATE_ROOM, CALL_TRANSFER and AUTH_MANAGE end with a slash, so text appended to
        // them follows it directly; appending abc here gives B/v1/api/qrcode/abc.
        QRCODE_CHECK = api + "/qrcode/";
        LOCK_RECORD_ADD = api + "/lock/record";
        UNREAD_NOTICES = api + "/notices/unread";
        NOTICE = api + "/notices";
        NOTICE_DETAIL = base + "/h5/notice";
        THIRD_PART_SERVICES = api + "/services";
        CCTV_LIST = api + "/cctv";
        GET_GATE_SIP = api + "/gate/sip";
        DOOR_RECORD_URL = api + "/door/records";
        VISITOR_PASSWORD = api + "/keys/visitor";

        ROOM_LIST = api + "/rooms/mine";
        UPDATE_ROOM = api + "/rooms/default/";
        APPLY_RENEWAL = api + "/rooms/renewal";
        KEY_RECORD_REMARK = api + "/key/records/renewal";
        ROOM_DND = api + "/rooms/dnd";
        CALL_TRANSFER = api + "/rooms/transfer/";
        AUTH_MANAGE_LIST = api + "/auths";
        CHECK_AUTH = api + "/auths/check";
        ADD_AUTH = api + "/auths/add";
        AUTH_MANAGE = api + "/auths/";
        URL_AUTH_FACE_UPDATE = api + "/auths/face";
        SEARCH_AREA = api + "/projects";
        BUILDING_LIST = api + "/buildings";
        ROOMS = api + "/rooms";
        CHECK_ROOM = api + "/rooms/check";
        APPLY_KEY_RECORD = api + "/key/records";
        APPLY_KEY_RECORDS = api + "/key/records/mine";

        FACE_INFO = api + "/face/info";
        FACE_PHOTO = api + "/face";
        URL_FACE_IMAGE = api + "/face/image";
        FACE_ORDER = api + "/face/order";
        WECHAT_PAY_PARAMS = api + "/pay/wechat";
        ALIPAY_ORDER_INFO = api + "/pay/alipay";
        WECHAT_PAY = api + "/shop/pay/wechat";
        ALIPAY = api + "/shop/pay/alipay";
        CHECK_PAY_STATE = api + "/pay/state";
        ORDER_LIST = api + "/orders";
        ORDER_DETAIL = api + "/orders/detail";
        ORDER_CANCEL = api + "/orders/cancel";
        ORDER_LOCK_INFO = api + "/orders/lock";
        ORDER_INVOICE = api + "/orders/invoice";

        LOCK_LIST = api + "/locks/mine";
        LOCK_INFO = api + "/locks/info";
        LOCK_OPEN_RECORD = api + "/locks/open_record";
        LOCK_RECORD = api + "/locks/records";
        LOCK_PASSWORD_URL = api + "/locks/passwords";
        PASSWORD_DELETE_URL = api + "/locks/passwords/delete";
        LOCK_AUTH_LIST = api + "/locks/auths";
        LOCK_AUTHORIZATION = api + "/locks/authorization";
        LOCK_FINGER_URL = api + "/locks/fingers";
        ICCARD_URL = api + "/locks/iccards";
        LOCK_DETAIL = api + "/locks/detail";
        LOCK_URL = api + "/locks/unbind";
        LOCKS = api + "/locks";
        LOCK_HELP_URL = base + "/h5/lock_help";
        LOCK_HELP_URL_WISTATE = base + "/h5/lock_help_wistate";

        UPDATE_URL = api + "/update";
        // The token, tokens and upload addresses also skip /v1/api and sit directly under the
        // base.
        qiniuTokenUrl = base + "/file/token";
        qiniuTokensUrl = base + "/file/tokens";
        UPLOAD_URL = base + "/upload";
        FEEDBACK = api + "/feedback";

        USER_AGREEMENT_GXYMJ = base + "/h5/agreement/gxymj";
        USER_AGREEMENT_SMART_LIFE = base + "/h5/agreement/smart_life";
        USER_AGREEMENT_PERSIMMON = base + "/h5/agreement/persimmon";
        USER_AGREEMENT_XIAOWO = base + "/h5/agreement/xiaowo";
        USER_AGREEMENT_WISTATE = base + "/h5/agreement/wistate";
        USER_AGREEMENT_FANGZHUZHU = base + "/h5/agreement/fangzhuzhu";
    }
}

/*
 * Classifies the device's vendor ROM by substring matches on the lower-cased manufacturer name.
 * The checks run in a fixed order, and OTHER covers anything unmatched.
 */
package com.fenlanor.core.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Which vendor ROM the phone runs, e.g. to pick its push channel.
 */
public class OSUtils {

    public enum ROM_TYPE {
        EMUI, MIUI, FLYME, COLOROS, FUNTOUCHOS, OTHER
    }

    /**
     * The ROM, from the device manufacturer.
     */
    public static ROM_TYPE getRomType() {
        // Locale.US keeps the lower-casing independent of the device language. A null manufacturer
        // becomes "", so every check below fails and OTHER is returned.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            return ROM_TYPE.EMUI;
        } else if (manufacturer.contains("xiaomi")) {
            return ROM_TYPE.MIUI;
        } else if (manufacturer.contains("meizu")) {
            return ROM_TYPE.FLYME;
        } else if (manufacturer.contains("oppo")) {
            return ROM_TYPE.COLOROS;
        } else if (manufacturer.contains("vivo")) {
            return ROM_TYPE.FUNTOUCHOS;
        }
        return ROM_TYPE.OTHER;
    }
}

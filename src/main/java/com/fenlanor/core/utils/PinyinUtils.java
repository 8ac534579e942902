/*
 * Transliterates a string to toneless lower-case pinyin one char at a time through pinyin4j. A
 * character with several readings keeps only its first, and anything without a reading is copied
 * unchanged. A null input gives null.
 */
package com.fenlanor.core.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese characters to pinyin, for sorting and indexing names by sound.
 */
public class PinyinUtils {

    /**
     * Each Chinese character becomes its (first) pinyin, lower case without tones, e.g. "北京3号"
     * gives "beijing3hao"; other characters stay as they are.
     */
    public static String ccs2Pinyin(String ccs) {
        if (ccs == null) {
            return null;
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so Chinese input produces plain ASCII letters only.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        // The loop walks UTF-16 units, so a character outside the BMP arrives as two surrogate
        // halves. Neither half has a reading, so both are copied through as they are.
        for (int i = 0; i < ccs.length(); i++) {
            char c = ccs.charAt(i);
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // not reached: the format above is a valid combination
            }
            if (pinyins != null && pinyins.length > 0) {
                sb.append(pinyins[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

/*
 * Turns formatted date text into seconds since the epoch, returned as a string.
 */
package com.brimetix.littlesnail.others;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConverter {

    /**
     * @param dateString {@link String} the date text to parse
     * @param dateFormat {@link String} dateFormat pattern, eg: "yyyy-MM-dd HH:mm:ss"
     * @return seconds since the epoch as text, or "" if parsing fails
     */
    public static String parseToSeconds(String dateString, String dateFormat) {
        try {
            // A new formatter per call, using the default locale and time zone. Dividing
            // milliseconds by 1000 truncates, so 1500 ms gives "1". A bad pattern, null input or
            // unparseable text is caught and yields "".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
            Date parse = simpleDateFormat.parse(dateString);
            return String.valueOf(parse.getTime() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}

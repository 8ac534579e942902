/*
 * Time helpers that return the current second, sleep, format epoch milliseconds and turn date
 * strings into second timestamps. formatMillsTimes pads a timestamp before parsing it as
 * milliseconds.
 */
package com.fenlanor.core.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    private static final DateFormat DEFAULT_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public static long currentTime(){
        // Integer division truncates to whole seconds.
        long time = System.currentTimeMillis() / 1000;
        return time;
    }


    public static void delay(long millis){
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static String millis2String(final long millis) {
        return millis2String(millis, DEFAULT_FORMAT);
    }

    public static String millis2String(final long millis, final DateFormat format) {
        return format.format(new Date(millis));
    }

    public static String formatMillsTimes(String timeStr,String format){
        // A null timeStr gives an empty string, and a null format falls back to the default
        // pattern.
        if(timeStr==null){
            return "";
        }
        if(format==null){
            format="yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());

        // For example, "1600000000" has 10 digits while the current millis has 13, so "000" is
        // appended and 1600000000000 ms is formatted.
        Date date = convetStr2Date(diffLocalMillisTimeAndAppend0(timeStr));
        String str = simpleDateFormat.format(date);
        return str;
    }

    // 补零，使时间戳与本地毫秒时间戳位数一致
    private static
    String diffLocalMillisTimeAndAppend0(String time){
        String localCurrentMillis = "" + System.currentTimeMillis();
        String newReciveTime = "";

        if(time != null && time.trim().length() > 0) {
            // Input already as long as the local millis string gets nothing appended. Blank input
            // returns "", which Long.parseLong rejects.
            int i = localCurrentMillis.length() - time.length();
            String reciveTime = time;
            while(i > 0) {
                reciveTime += "0";
                i--;
            }
            newReciveTime = reciveTime;
        }

        return newReciveTime;
    }

    public static Date convetStr2Date(String mills){
        Date date = new Date(Long.parseLong(mills));
        return date;
    }

    public static String date2TimeStamp(String date_str,String format){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // Dividing by 1000 drops milliseconds. On any exception, such as a parse failure, the
            // stack trace is printed and "" is returned.
            return String.valueOf(sdf.parse(date_str).getTime()/1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}

/*
 * Formats and parses dates with a new SimpleDateFormat on each call, using the China locale, so no
 * formatter instance is shared between threads. getCurrentTime formats the current moment, and a
 * null date formats as an empty string.
 */
package cn.valsavel.zhihuishiyaojian.utils.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text in the given SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtil {

    public static String getCurrentTime(String pattern) {
        return getStringByDate(new Date(), pattern);
    }

    public static Date getDateByString(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
    }

    public static String getStringByDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}

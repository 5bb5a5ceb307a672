package org.renmeto.bedrock.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 *     日期工具类
 * </p>
 */
public class DateUtils {

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" text into a Date; text that does not parse gives null.
     */
    public static Date strDateFormat(String dateStr) {
        try {
            return new SimpleDateFormat(DATE_TIME_PATTERN).parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }

}

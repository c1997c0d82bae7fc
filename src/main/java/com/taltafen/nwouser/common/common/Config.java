package com.taltafen.nwouser.common.common;

import android.content.Context;
import android.graphics.Typeface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Config {

    // set when a screen is opened from a notification
    public static boolean FromPush = false;

    /**
     * Upper-cases the first letter of every word.
     */
    public static String capitalizeString(String string) {
        if (string == null)
            return null;
        char[] chars = string.toCharArray();
        boolean found = false;
        for (int i = 0; i < chars.length; i++) {
            if (!found && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                found = true;
            } else if (Character.isWhitespace(chars[i])) {
                found = false;
            }
        }
        return String.valueOf(chars);
    }

    /**
     * A UTC time stamp ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") as local "hh:mm a"; other text is returned as it is.
     */
    public static String getTime(String dateTime) {
        String time = parseDateTimeUtc(dateTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a");
        return time.isEmpty() ? dateTime : time;
    }

    public static Typeface getTypeFace(Context context, String fontName) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
    }

    /**
     * Reads a UTC date string in inputFormat and writes it in local time in outputFormat; other text
     * (a status such as "typing...") is returned as it is, null as "".
     */
    public static String parseDateTimeUtc(String dateTime, String inputFormat, String outputFormat) {
        Date date = parseUtc(dateTime, inputFormat);
        if (date == null)
            return dateTime == null ? "" : dateTime;
        return new SimpleDateFormat(outputFormat).format(date);
    }

    /**
     * Reads a UTC date string in inputFormat and returns the local date cut down to outputFormat (null if unreadable).
     */
    public static Date returnDateTimeUtc(String dateTime, String inputFormat, String outputFormat) {
        Date date = parseUtc(dateTime, inputFormat);
        if (date == null)
            return null;
        SimpleDateFormat output = new SimpleDateFormat(outputFormat);
        try {
            return output.parse(output.format(date));
        } catch (ParseException e) {
            return null;
        }
    }

    private static Date parseUtc(String dateTime, String inputFormat) {
        if (dateTime == null)
            return null;
        SimpleDateFormat input = new SimpleDateFormat(inputFormat);
        input.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return input.parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }
}

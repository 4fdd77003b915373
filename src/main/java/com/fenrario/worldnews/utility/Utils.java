/*
 * Reformats a UTC timestamp such as "2017-03-05T14:30:00" into a readable string in the default
 * time zone, returning an empty string when parsing fails.
 */
package com.fenrario.worldnews.utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Utils {
    public static String getTime(String input) {
        String output = "";
        try {
            SimpleDateFormat input_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // Without this, the timestamp would be read as local time and the displayed hour would
            // shift.
            input_format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = input_format.parse(input); // parse input
            DateFormat output_format = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm aa");
            output = output_format.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays empty if input is null or malformed.
        return output;
    }
}

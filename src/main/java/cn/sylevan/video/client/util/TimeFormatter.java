/*
 * Formats a count of seconds as a clock string, and a rating as HTML with a smaller decimal digit.
 */
package cn.sylevan.video.client.util;

import android.text.Html;
import android.text.Spanned;

public class TimeFormatter {
    public static String formatDuration(int duration) {
        int hour = duration / 3600;
        int min = duration % 3600 / 60;
        int sec = duration % 60;

        // Example: 3725 gives 01:02:05, while 125 gives 02:05.
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, min, sec);
        }

        return String.format("%02d:%02d", min, sec);
    }

    public static Spanned formatRating(double val) {
        double f = Math.round(val * 10) / 10.0;
        // Example: 7.46 rounds to 7.5, giving 7<small>.5</small>.
        String text = String.valueOf((int) f) + "<small>." + (int) ((f * 10) - (int) f * 10) + "</small>";

        return Html.fromHtml(text);
    }
}

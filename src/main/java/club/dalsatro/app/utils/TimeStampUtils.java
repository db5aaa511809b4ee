/*
 * Formats the current moment as an ISO 8601 string in UTC.
 */
package club.dalsatro.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeStampUtils {

    /**
     * The current time in UTC, e.g. "2018-05-04T13:07:55Z".
     */
    public static String getISO8601StringForCurrentDate() {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; Locale.US
        // keeps the digits ASCII whatever the device's locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // The 'Z' in the pattern is a literal, and it is correct only because the zone is set to
        // UTC here.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}

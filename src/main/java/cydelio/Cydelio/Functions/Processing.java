/*
 * Date and settings helpers. They parse "month-day" strings, compare them with today's date in the
 * system default zone, and measure the time or days until them. They also read whether a named
 * function is enabled in the loaded settings. Invalid dates yield null, false or -1 instead of
 * exceptions.
 */
package cydelio.Cydelio.Functions;

import java.time.DateTimeException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import cydelio.Cydelio.Data.Values;
import cydelio.Cydelio.Initialize;

public class Processing {
    /**
     * Reads the last two dash-separated parts, so "2024-12-25" and "12-25" both give {12, 25}.
     * Returns null for fewer than two parts, non-numeric parts, or a date invalid this year, e.g.
     * "2-29" outside a leap year. A null value throws.
     */
    public static int[] getUpdatedDate(String value) {
        try {
            String[] parts = value.split("-");
            int month = Integer.parseInt(parts[parts.length - 2]);
            int day = Integer.parseInt(parts[parts.length - 1]);
            int currentYear = LocalDate.now().getYear();
            // throws if month/day do not form a valid date
            LocalDate.of(currentYear, month, day);

            return new int[] {month, day};
        } catch (DateTimeException | ArrayIndexOutOfBoundsException | NumberFormatException e) {
            return null;
        }
    }

    /**
     * True only when the parsed month and day equal today's; unparsable input gives false.
     */
    public static boolean isCurrentDate(String value) {
        int[] dateParts = getUpdatedDate(value);
        if (dateParts == null) {
            return false;
        }

        int month = dateParts[0];
        int day = dateParts[1];
        LocalDate currentDate = LocalDate.now();

        return currentDate.getMonthValue() == month && currentDate.getDayOfMonth() == day;
    }

    /**
     * Milliseconds from now to the midnight that starts that date in the current year. A date
     * already past gives a negative value: the same day at noon gives -43,200,000. Unparsable
     * input gives -1.
     */
    public static long getTimeUntilDate(String value) {
        int[] dateParts = getUpdatedDate(value);
        if (dateParts == null) {
            return -1;
        }
        int month = dateParts[0];
        int day = dateParts[1];
        int currentYear = LocalDate.now().getYear();
        LocalDateTime targetDateTime = LocalDate.of(currentYear, month, day).atStartOfDay();
        LocalDateTime now = LocalDateTime.now();
        Duration duration = Duration.between(now, targetDateTime);

        return duration.toMillis();
    }

    /**
     * Splits epoch milliseconds into {month, day, hour, minute, second} in the system zone,
     * dropping the year and sub-seconds; 0 in a UTC zone gives {1, 1, 0, 0, 0}.
     */
    public static int[] convertTimestampToIntArray(long timestamp) {
        LocalDateTime dateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneId.systemDefault());
        int month = dateTime.getMonthValue();
        int day = dateTime.getDayOfMonth();
        int hour = dateTime.getHour();
        int minute = dateTime.getMinute();
        int second = dateTime.getSecond();
        return new int[]{month, day, hour, minute, second};
    }

    /**
     * Returns null, not false, when the key is missing or holds anything but a Boolean or the
     * exact lowercase strings "true" or "false". Callers must therefore check for null before
     * unboxing.
     */
    public static Boolean functionIsEnable(String function){
        Object enable = Values.SettingValue.get("functions." + function + ".enable");
        if (enable instanceof Boolean v_enable){
            return v_enable;
        } else if (enable instanceof String v_enable) {
            if (v_enable.equals("true")){
                return true;
            } else if (v_enable.equals("false")){
                return false;
            }
        }
        return null;
    }

    public static long calculateDaysUntilNextDate(String inputDate) {
        // Accepts only one- or two-digit "M-D" text; unlike getUpdatedDate, a year prefix is
        // rejected. Every failure path logs global.update_-11 and returns -1.
        if (!inputDate.matches("\\d{1,2}-\\d{1,2}")) {
            Initialize.sendMessageConsole_1("global.update_-11");
            return -1;
        }

        String[] parts = inputDate.split("-");
        if (parts.length != 2) {
            Initialize.sendMessageConsole_1("global.update_-11");
            return -1;
        }

        try {
            int month = Integer.parseInt(parts[0]);
            int day = Integer.parseInt(parts[1]);
            LocalDate now = LocalDate.now();
            LocalDate parsedDate = LocalDate.of(now.getYear(), month, day);

            // A date already past this year rolls to next year, so today gives 0 and "1-2" on
            // 12-30 gives 3. A 2-29 rolled on from a leap year lands on 2-28, because plusYears
            // clamps the day.
            if (parsedDate.isBefore(now)) {
                parsedDate = parsedDate.plusYears(1);
            }

            return ChronoUnit.DAYS.between(now, parsedDate);
        } catch (NumberFormatException | DateTimeException e) {
            Initialize.sendMessageConsole_1("global.update_-11");
            return -1;
        }
    }



}

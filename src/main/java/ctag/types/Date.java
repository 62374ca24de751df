package ctag.types;

import java.time.Duration;
import java.time.LocalDateTime;

/**
 * A date and time of day as the Pilot keeps it: no time zone, counted in seconds since
 * 1904-01-01 00:00:00.
 */
public class Date
{
    /** The start of the Pilot's count of seconds. */
    private static final LocalDateTime EPOCH = LocalDateTime.of(1904, 1, 1, 0, 0);

    private LocalDateTime fieldDateTime;

    /**
     * Creates the date from seconds since 1904-01-01, read as an unsigned 32-bit value.
     */
    public Date(int secondsSince1904)
    {
        fieldDateTime = EPOCH.plusSeconds(secondsSince1904 & 0xFFFFFFFFL);
    }

    /**
     * Creates the date from its parts. Parts out of their range carry over, so day 0 is the last
     * day of the month before.
     * @param year The full year, e.g. 2001.
     * @param month The month, 0-11.
     * @param day The day of the month, 1-31.
     */
    public Date(int year, int month, int day, int hour, int minute, int second)
    {
        fieldDateTime = LocalDateTime.of(year, 1, 1, 0, 0).plusMonths(month).plusDays(day - 1)
                .plusHours(hour).plusMinutes(minute).plusSeconds(second);
    }

    /** @return The day of the month, 1-31. */
    public int getDay()
    {
        return fieldDateTime.getDayOfMonth();
    }

    public int getHours()
    {
        return fieldDateTime.getHour();
    }

    public int getMinutes()
    {
        return fieldDateTime.getMinute();
    }

    /** @return The month, 0-11. */
    public int getMonth()
    {
        return fieldDateTime.getMonthValue() - 1;
    }

    public int getSeconds()
    {
        return fieldDateTime.getSecond();
    }

    /**
     * @return The seconds since 1904-01-01, as the 32 bits the Pilot stores. A date before 1904,
     *         such as the empty PilotDate, gives 0: no date.
     */
    public int getSecondsSince1904()
    {
        return (int) Math.max(0, Duration.between(EPOCH, fieldDateTime).getSeconds());
    }

    /** @return The full year, e.g. 2001. */
    public int getYear()
    {
        return fieldDateTime.getYear();
    }
}

package king.james.bible.android.model;

/**
 * A date of the readings: month (1-12), day of month and day part (1 morning, 2 evening).
 */
public class Day {

    private int month;
    private int day;
    private int dayPart;

    /**
     * Values are stored as given, with no range check; callers must keep month 1-12 and dayPart 1
     * or 2.
     */
    public Day(int month, int day, int dayPart) {
        this.month = month;
        this.day = day;
        this.dayPart = dayPart;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getDayPart() {
        return dayPart;
    }
}

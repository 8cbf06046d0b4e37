/*
 * Finds the comment row to show for the current date from the comments table. getCurrentDay reads
 * the device clock into a Day made of a month from 1 to 12, the day of the month and a day part: 1
 * before 15:00, otherwise 2. getQuery turns that Day into a select on the m and d columns.
 * getSermonId runs the query and picks one row's id, using the day part only when the date has
 * more than one row.
 */
package king.james.bible.android.db.book.service;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import king.james.bible.android.model.Comment;
import king.james.bible.android.model.Day;

public class DayService {

    /**
     * Hours 0 to 14 give day part 1 and hours 15 to 23 give day part 2.
     */
    private static final int EVENING_START_HOUR = 15;

    private DayService() {
    }

    public static Day getCurrentDay() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int dayPart;
        if (cal.get(Calendar.HOUR_OF_DAY) < EVENING_START_HOUR) {
            dayPart = 1;
        } else {
            dayPart = 2;
        }
        // Calendar.MONTH counts from zero, so adding 1 makes January 1. For example, 10 March at
        // 16:20 gives Day(3, 10, 2).
        return new Day(cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), dayPart);
    }

    public static String getQuery(Day day) {
        // Only the id and the me column are read, and the me column holds the row's day part.
        return "SELECT _id,me FROM comments " +
                "WHERE m = " + day.getMonth() + " " +
                "AND d = " + day.getDay();
    }

    /**
     * Returns -1 when the query throws or finds no rows, and the only row's id when there is
     * exactly one. With several rows it returns the id of the first row whose me equals the
     * current day part, and 0 if none match.
     */
    public static long getSermonId(SQLiteDatabase db) {
        long id = -1;
        Day day = getCurrentDay();
        String sql = getQuery(day);
        List<Comment> commentList = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (!cursor.isClosed() && cursor.moveToFirst()) {
                    do {
                        long commentId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                        int mePart = cursor.getInt(cursor.getColumnIndexOrThrow("me"));
                        Comment comment = new Comment();
                        comment.setId(commentId);
                        comment.setDayPart(mePart);
                        commentList.add(comment);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (SQLException e) {
            // A SQLException from the query or from a column lookup ends the method with -1.
            return id;
        }

        if (commentList.size() < 1) {
            id = -1;
        } else {
            // 0 stays the result when several rows exist but none matches. For example, rows (5,
            // me 1) and (9, me 2) at 16:00 give part 2, so the result is 9.
            id = 0;
            switch (commentList.size()) {
                case 1:
                    id = commentList.get(0).getId();
                    break;
                default:
                    for (Comment comment : commentList) {
                        if (comment.getDayPart() == day.getDayPart()) {
                            id = comment.getId();
                            break;
                        }
                    }
            }
        }
        return id;
    }
}

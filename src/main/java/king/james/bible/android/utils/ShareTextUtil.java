package king.james.bible.android.utils;

import android.text.Html;

import java.util.TreeSet;

import king.james.bible.android.db.BibleDataBase;

public class ShareTextUtil {

    /**
     * Builds share text in three parts: the chapter name, the subChapterId, and a compact list of
     * the selected verses, followed by one line per verse. The TreeSet keeps the verses in
     * ascending order, and the range logic below depends on that.
     */
    public static String prepareText(TreeSet<Integer> selectedsubChapters, int chapterId, int subChapterId) {
        BibleDataBase db = BibleDataBase.getInstance();
        Integer[] array = {};
        array = selectedsubChapters.toArray(array);
        String text = "";
        boolean flag = false;
        String headerText = "";
        if (array.length > 0) {
            headerText += array[0];
        }
        // collapse consecutive verse numbers into ranges, e.g. "1-3,5"
        for (int i = 1; i < array.length; i++) {
            if (array[i - 1] + 1 == array[i]) {
                if (i + 1 == array.length) {
                    headerText += "-" + array[i];
                } else {
                    // This is in the middle of a run, so the range end is written when the run
                    // breaks, or at the last element. For example, {1,2,3,5} gives "1-3,5".
                    flag = true;
                }
            } else {
                if (flag) {
                    flag = false;
                    headerText += "-" + array[i - 1] + "," + array[i];
                } else {
                    headerText += "," + array[i];
                }
            }
        }
        String content = null;
        content = db.getChapterNameById(chapterId)
                + " " + subChapterId
                + (array.length > 0 ? ":" + headerText : "");
        for (int integer : selectedsubChapters) {
            String txt = db.getText(chapterId, subChapterId, integer);
            // Html.fromHtml removes the markup stored in the verse text before it is shared.
            content += "\n[" + integer + "]" + Html.fromHtml(txt).toString();
        }
        text = content;

        return text;
    }
}

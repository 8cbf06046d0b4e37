package king.james.bible.android.utils;

import android.text.Html;

import java.util.TreeSet;

import king.james.bible.android.db.BibleDataBase;

public class ShareTextUtil {

    /**
     * Builds share text in three parts: the chapter name, the chapter number, and a compact list of
     * the selected verses, followed by one line per verse. The TreeSet keeps the verses in
     * ascending order, and the range logic below depends on that.
     */
    public static String prepareText(TreeSet<Integer> selectedVerses, int chapterId, int chapterNum) {
        BibleDataBase db = BibleDataBase.getInstance();
        Integer[] array = {};
        array = selectedVerses.toArray(array);
        boolean inRun = false;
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
                    inRun = true;
                }
            } else {
                if (inRun) {
                    inRun = false;
                    headerText += "-" + array[i - 1] + "," + array[i];
                } else {
                    headerText += "," + array[i];
                }
            }
        }
        String content = db.getChapterNameById(chapterId)
                + " " + chapterNum
                + (array.length > 0 ? ":" + headerText : "");
        for (int verse : selectedVerses) {
            String txt = db.getText(chapterId, chapterNum, verse);
            // Html.fromHtml removes the markup stored in the verse text before it is shared.
            content += "\n[" + verse + "]" + Html.fromHtml(txt).toString();
        }
        return content;
    }
}

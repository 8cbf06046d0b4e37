/*
 * Parses an internal link that carries a chapter, chapter number, comma-separated positions and an
 * rword value into a BookUrl, reading each value from between two fixed markers.
 */
package king.james.bible.android.utils;

import king.james.bible.android.model.BookUrl;

public class UrlUtil {

    private static final String CHAPTER = "activity-run://aah?chapter=";
    private static final String CHAPTER_NUM = "&chapter_num=";
    private static final String POSITIONS = "&positions=";
    private static final String POSITIONS_DIVIDER = ",";
    private static final String RWORD = "&rword=";

    public static BookUrl converUrl(String url){
        BookUrl bookUrl = new BookUrl();

        String chapter = url.substring(CHAPTER.length(), url.indexOf(CHAPTER_NUM));
        bookUrl.setChapter(chapter);
        String chapter_num = url.substring(url.indexOf(CHAPTER_NUM) + CHAPTER_NUM.length(), url.indexOf(POSITIONS));
        bookUrl.setChapterNum(chapter_num);
        String positions = url.substring(url.indexOf(POSITIONS)+POSITIONS.length(), url.indexOf(RWORD));
        String[] array = positions.split(POSITIONS_DIVIDER);
        bookUrl.setPositions(array);
        String rword = url.substring(url.indexOf(RWORD)+RWORD.length());
        bookUrl.setRword(rword);

        return  bookUrl;
    }
}

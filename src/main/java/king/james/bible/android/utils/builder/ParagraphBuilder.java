/*
 * Splits a comment's text into Paragraph models, cutting only at "<p>" markers and grouping
 * neighbouring chunks so each paragraph stays under 5000 characters where the markers allow.
 * createModels walks the text and hands each piece to createParagraph. createParagraph stamps the
 * piece with its list index, its start offset in the comment text and the comment's ids. It looks
 * up the paragraph's span list in the comment's position map by that index, and it also copies the
 * Bookmark and Note spans into a separate no-color list.
 */
package king.james.bible.android.utils.builder;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.Comment;
import king.james.bible.android.model.Paragraph;

public class ParagraphBuilder {
    private static final int MIN_PARAGRAPH_LENGTH = 5000;
    private static final String TAG_DIVIDER = "<p>";

    private ParagraphBuilder(){}

    public static List<Paragraph> createModels(final Comment mComment, long rootChapterId){
        // A null comment yields an empty list rather than a paragraph.
        if (mComment == null){
            return new ArrayList<Paragraph>();
        }
        String mCommentText = mComment.getText();

        List<Paragraph> mParagraphList = new ArrayList<Paragraph>();
        if (mCommentText.length()< MIN_PARAGRAPH_LENGTH){
            mParagraphList.add(createParagraph(mComment,mParagraphList.size(),0,
                    new String(mCommentText), rootChapterId));
        } else {
            int cursorStartPosition = mCommentText.indexOf(TAG_DIVIDER, 0);
            // Text with no marker, or with its first marker at index 0, stays one paragraph
            // whatever its length.
            if (cursorStartPosition < 1) {
                mParagraphList.add(createParagraph(mComment, mParagraphList.size(),0,
                        new String(mCommentText), rootChapterId));
            } else {
                boolean notEndText = true;
                int cursorEndPosition;
                String currentText;
                // Text before the first divider starts the first paragraph, at offset 0.
                String itemText = mCommentText.substring(0, cursorStartPosition);
                int startSpan = 0;
                // Example with 12000 characters and markers at 100, 4000 and 9000: the prefix and
                // the chunk 100–4000 merge into 4000 characters. Adding 4000–9000 would reach
                // 9000, so paragraph 0 is 0–4000 at offset 0. The last chunk, 9000–12000, can't
                // join 4000–9000 either, so paragraphs 1 and 2 start at offsets 4000 and 9000.
                while (notEndText){
                    cursorEndPosition = mCommentText.indexOf(TAG_DIVIDER,(cursorStartPosition+TAG_DIVIDER.length()));
                    if (cursorEndPosition < 0) {
                        cursorEndPosition = mCommentText.length();
                        notEndText = false;
                    }

                    // The chunk runs from one divider up to the next one, or to the text end.
                    currentText = mCommentText.substring(cursorStartPosition,cursorEndPosition);
                    // A single chunk of 5000 or more characters is never cut further, so a
                    // paragraph can exceed the limit.
                    if (currentText.length()+itemText.length()<MIN_PARAGRAPH_LENGTH){
                        if (!notEndText) {
                            mParagraphList.add(createParagraph(mComment, mParagraphList.size(), startSpan, new String(itemText + currentText), rootChapterId));
                        }
                        else itemText = itemText +currentText;
                    } else {
                        mParagraphList.add(createParagraph(mComment, mParagraphList.size(), startSpan, new String(itemText), rootChapterId));
                        itemText =currentText;
                        startSpan = cursorStartPosition;
                        if (!notEndText) {
                            mParagraphList.add(createParagraph(mComment, mParagraphList.size(), startSpan, new String(itemText), rootChapterId));
                        }
                    }

                    cursorStartPosition = cursorEndPosition;
                }
            }
        }
        return mParagraphList;
    }

    private static Paragraph createParagraph(final Comment mComment, final int position, final int startPosition, final String text, long rootChapterId){
        Paragraph mParagraph = new Paragraph();
        mParagraph.setText(text);
        mParagraph.setPosition(position);
        mParagraph.setCommentId(mComment.getId());
        mParagraph.setChapterId(mComment.getChapterId());
        mParagraph.setChapterRootId(rootChapterId);
        mParagraph.setStartSymbolPosition(startPosition);
        mParagraph.setBookSpanList(mComment.getBookSpanPositionMap().get(mParagraph.getPosition()));

        List<BookSpan> listNoColor = new ArrayList<>();
        if (mParagraph.getBookSpanList() != null) {
            for (BookSpan span : mParagraph.getBookSpanList()) {
                if (span.getBookSpanType().equals(BookSpanType.Bookmark) || span.getBookSpanType().equals(BookSpanType.Note)) {
                    listNoColor.add(span);
                }
            }
        }
        mParagraph.setBookSpanListNoColor(listNoColor);
        return mParagraph;
    }
}

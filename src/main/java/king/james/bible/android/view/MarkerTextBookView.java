/*
 * Text view that paints colored highlight bitmaps behind span ranges and reports selections and
 * cursor taps to a listener as line indexes and pixel heights. Callers pass the colored spans, the
 * icon spans, the icon width and the band height through init. onDrawBackground then measures the
 * layout line by line and draws one bitmap on each line a colored span touches, shifting or
 * widening it where icon spans take room. Selection changes, and touch down, up and cancel, first
 * hide the action popup through ActionSelectedPopupUtil.
 */
package king.james.bible.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.utils.ActionSelectedPopupUtil;
import king.james.bible.android.utils.BitmapUtil;

public class MarkerTextBookView extends MarkerTextView{

    /**
     * Milliseconds before the second hide call in hideActionSelectedPopup.
     */
    private static final int DELAY_BEFORE_REPLACE_ACTION = 210;

    /**
     * Height in pixels of each highlight bitmap; it stays 1 until init sets it.
     */
    private int sizeHeight = 1;
    /**
     * Width added per icon span; it stays 0 under the two-argument init.
     */
    private int sizeIcon = 0;
    private List<BookSpan> list = new ArrayList<BookSpan>();
    /**
     * Icon spans whose room in the line shifts or widens the bands.
     */
    private List<BookSpan> listNoColor = new ArrayList<BookSpan>();
    /**
     * Width caches keyed by "start::end" character ranges, so each range is measured once per
     * view.
     */
    private Map<String, Float> widthLineMap = new HashMap<String, Float>();
    private float widthCorrect = -1;
    private Map<String, Float> leftPaddingMap = new HashMap<String, Float>();
    private Map<String, Float> widthTextMap = new HashMap<String, Float>();
    private OnSelectionListener mOnSelectionListener;

    public MarkerTextBookView(Context context) {
        super(context);
    }

    public MarkerTextBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd){
        hideActionSelectedPopup();

        if (mOnSelectionListener != null && selEnd > selStart){
            int lineViewId = -1;
            Layout layout = getLayout();
            int positionLineStart = getPositionLineStart(selStart);
            for (int i = 0; i < getLineCount(); i++) {
                int lineEndVar = layout.getLineEnd(i);
                int lineStartVar = layout.getLineStart(i);

                // A line's end and the next line's start share an offset, so a position on that
                // boundary matches the earlier line.
                if (lineEndVar >= selEnd && selEnd >= lineStartVar) {
                    lineViewId = i-1;
                    break;
                }
            }
            int heightPosition = getLineHeight()*(positionLineStart+1);
            if (positionLineStart<1) {
                positionLineStart = 0;
                heightPosition = getLineHeight()*1;
            }
            mOnSelectionListener.onSelectionChanged(positionLineStart,lineViewId,heightPosition);
        } else if (mOnSelectionListener != null && selEnd > 0 && selEnd == selStart){
            int positionLineStart = getPositionLineStart(selStart);
            int heightPosition = getLineHeight()*(positionLineStart+1);
            if (positionLineStart<1) {
                heightPosition = getLineHeight()*1;
            }
            mOnSelectionListener.onClickChanged(selStart,heightPosition);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // These actions close the popup, and the event still goes on to the superclass.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hideActionSelectedPopup();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void hideActionSelectedPopup() {
        ActionSelectedPopupUtil.hideActionSelectedPopup(this);
        // A second hide runs after 210 ms, so a popup that appears within that window is closed
        // too.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ActionSelectedPopupUtil.hideActionSelectedPopup(MarkerTextBookView.this);
            }
        }, DELAY_BEFORE_REPLACE_ACTION);
    }

    public int getPositionLineStart(int selStart){
        int lineViewId = -1;
        Layout layout = getLayout();
        for (int i = 0; i < getLineCount(); i++) {
            int lineEndVar = layout.getLineEnd(i);
            int lineStartVar = layout.getLineStart(i);

            if (lineEndVar >= selStart && selStart >= lineStartVar) {
                lineViewId = i-1;
                break;
            }
        }
        return lineViewId;
    }

    public boolean isAligned(int positionFirst, int positionSecond){
        int firstPosition = getPositionLineStart(positionFirst);
        int secondPosition = getPositionLineStart(positionSecond);
        return firstPosition == secondPosition;
    }

    private float getLineWidth(int start, int end){
        String id = start+"::"+end;
        if (!widthLineMap.containsKey(id)) widthLineMap.put(id, getPaint().measureText(getText(), start, end));
        return widthLineMap.get(id);
    }

    private float getWidthCorrect() {
        if (widthCorrect < 0) widthCorrect = getPaint().measureText(" ");
        return widthCorrect;
    }

    private float getLeftPadding(int start, int positionEnd) {
        String id = start+"::"+positionEnd;
        if (!leftPaddingMap.containsKey(id)) leftPaddingMap.put(id, getPaint().measureText(getText(), start, positionEnd));
        return leftPaddingMap.get(id);
    }

    private float getWidthText(int start, int max) {
        String id = start+"::"+max;
        if (!widthTextMap.containsKey(id)) widthTextMap.put(id, getPaint().measureText(getText(), start, max));
        return widthTextMap.get(id);
    }

    @Override
    protected void onDrawBackground(Canvas canvas) {
        // Only span types accepted by BookSpanType.isColor are painted; min and max are the span's
        // bounds shifted by its offset position.
        for(BookSpan span : list){
            if (BookSpanType.isColor(span.getBookSpanType())) {
                int min = span.getStartPosition() + span.getOffsetPosition();
                int max = span.getEndPosition() + span.getOffsetPosition();
                // Lines are scanned top to bottom, and the scan stops once the line holding the
                // span's end has been drawn.
                for (int i = 0; i < getLineCount(); i++) {
                    int start = getLayout().getLineStart(i);
                    int end = getLayout().getLineEnd(i);
                    float width = getLineWidth(start, end);
                    // Lines with zero width are skipped; the span goes on in the lines after them.
                    if (width < 1) continue; // Empty strings should be ignored.
                    float startX = getLayout().getLineLeft(i);
                    float offsetY = getLayout().getLineTop(i);
                    float widthCorrect = getWidthCorrect();
                    int offset;
                    int offsetWidth;
                    // Case 1: the span starts and ends on this line. offset shifts the band right
                    // for each icon span inside the line that ends at or before min. offsetWidth
                    // widens it for each icon span inside the line that starts at or before min
                    // and ends within [min, max].
                    if (start <= min && end >= min && start <= max && end >= max) {
                        offset = 0;
                        offsetWidth = 0;
                        for (BookSpan bookSpan : listNoColor) {
                            if (bookSpan.getStartOffsetPosition() >= start && bookSpan.getEndOffsetPosition() <= end) {
                                // offset is an int, so the compound += drops the fraction:
                                // sizeIcon 40 minus a 7.5 px space adds 32.
                                if (min >= bookSpan.getEndOffsetPosition() && min != start)
                                    offset += sizeIcon - widthCorrect;
                            }
                            if (start <= bookSpan.getStartPosition() && end >= bookSpan.getStartPosition()) {
                                if (start <= bookSpan.getEndPosition() && end >= bookSpan.getEndPosition()) {
                                    if (bookSpan.getStartPosition() <= min && bookSpan.getEndPosition() <= max) {
                                        if (bookSpan.getEndPosition() >= min) {
                                            offsetWidth += sizeIcon + widthCorrect;
                                        }
                                    }
                                }
                            }
                        }
                        // When icons shift the band and the band doesn't start the line, the
                        // padding is measured one character short of min.
                        int positionEnd = min;
                        if (offset > 0) {
                            if (min != start) {
                                positionEnd = min - 1;
                            }
                        }
                        float leftPadding = getLeftPadding(start, positionEnd) + offset;
                        float widthText = getWidthText(min, max);
                        // A span that covers the whole line uses the view's full width rather than
                        // the text width.
                        if (min == start && max == end) {
                            widthText = getWidth();
                        }
                        canvas.drawBitmap(BitmapUtil.getInstance().getBitmapFromResource(span.getBookSpanType(),(int)(widthText+offsetWidth),sizeHeight), startX + leftPadding, offsetY, null);
                        break;
                    } else if (start <= min && end > min) {//start
                        offset = 0;
                        offsetWidth = 0;
                        for (BookSpan bookSpan : listNoColor) {
                            if (bookSpan.getStartOffsetPosition() >= start && bookSpan.getEndOffsetPosition() <= end) {
                                if (min >= bookSpan.getEndOffsetPosition() && min != start)
                                    offset += sizeIcon - widthCorrect;
                            }
                            // Any icon span lying between min and the line end widens the band.
                            if (bookSpan.getStartPosition() >= min && bookSpan.getEndPosition() <= end) {
                                offsetWidth += sizeIcon + widthCorrect;
                            }
                        }
                        float leftPadding = getLeftPadding(start, min != start ? min - 1 : min) + offset;
                        if (max > end) width = getWidth();
                        canvas.drawBitmap(BitmapUtil.getInstance().getBitmapFromResource(span.getBookSpanType(),(int)(width-startX-leftPadding+offsetWidth),sizeHeight), startX + leftPadding, offsetY, null);
                    } else if (start >= min && end >= min && end < max) {
                        offset = 0;
                        offsetWidth = 0;
                        for (BookSpan bookSpan : listNoColor) {
                            if (bookSpan.getStartOffsetPosition() >= start && bookSpan.getEndOffsetPosition() <= end) {
                               offset += sizeIcon;
                            }
                            if (bookSpan.getStartPosition() >= min && bookSpan.getEndPosition() <= max) {
                                offsetWidth += sizeIcon + widthCorrect;
                            }
                        }
                        canvas.drawBitmap(BitmapUtil.getInstance().getBitmapFromResource(span.getBookSpanType(),(int)(offset+width+offsetWidth),sizeHeight), startX, offsetY, null);

                    } else if (start <= max && end >= max) {//end
                        offsetWidth = 0;
                        for (BookSpan bookSpan : listNoColor) {
                            if (bookSpan.getStartPosition() >= min && bookSpan.getEndPosition() <= max) {
                                if (max >= start && bookSpan.getEndPosition() >= start) {
                                    offsetWidth += sizeIcon + widthCorrect;
                                }
                            }
                        }
                        float widthText = getWidthText(start, max);
                        canvas.drawBitmap(BitmapUtil.getInstance().getBitmapFromResource(span.getBookSpanType(),(int)(offsetWidth+widthText),sizeHeight), startX, offsetY, null);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sets only the band height and the colored spans, and keeps the current sizeIcon and icon
     * list; the list is kept by reference.
     */
    public void init(final int sizeHeight, final List<BookSpan> list){
        this.sizeHeight = sizeHeight;
        this.list = list;
    }

    public void init(final int sizeHeight, final int sizeIcon, final List<BookSpan> list, final List<BookSpan> listNoColor){
        this.sizeHeight = sizeHeight;
        this.sizeIcon = sizeIcon;
        this.list = list;
        this.listNoColor = listNoColor;
    }

    /**
     * The new icon spans take effect the next time onDrawBackground runs.
     */
    public void updateNoColorList(final List<BookSpan> listNoColor){
        this.listNoColor = listNoColor;
    }

    public void setOnSelectionViewListener(OnSelectionListener l){
        mOnSelectionListener = l;
    }

    /**
     * onClickChanged gets a character offset and onSelectionChanged gets the adjusted line
     * indexes; both get a height in multiples of the line height.
     */
    public interface OnSelectionListener  {
        void onClickChanged(int position, int heightPosition);
        void onSelectionChanged(int startLine, int endLine, int heightPosition);
    }

}

package king.james.bible.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view that draws a highlight like a marker pen behind its text: a band of the highlight
 * colour, one line high, on every line. The first line starts after a left offset (the verse
 * number), and so do the lines indented beside a large chapter number.
 */
public class MarkerTextView extends TextView {

    private final Paint markerPaint = new Paint();
    private int color;
    private float firstLineLeftMargin;
    private float lineHeight;
    private int indentLines;

    public MarkerTextView(Context context) {
        super(context);
    }

    public MarkerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param color               highlight colour; 0 draws nothing
     * @param firstLineLeftMargin where the highlight starts on the first line, in pixels
     * @param lineHeight          height of the band in sp (text size times line spacing); 0 takes
     *                            the full line
     * @param indentLines         number of first lines that start at firstLineLeftMargin
     */
    public void setup(int color, float firstLineLeftMargin, float lineHeight, int indentLines) {
        this.color = color;
        this.firstLineLeftMargin = firstLineLeftMargin;
        this.lineHeight = lineHeight;
        this.indentLines = indentLines;
        markerPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn in layout coordinates, under the text drawn by super.onDraw.
        canvas.save();
        // Moves the origin to where the text layout starts, so the layout's line coordinates fall
        // on the drawn text.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        onDrawBackground(canvas);
        canvas.restore();
        super.onDraw(canvas);
    }

    /**
     * Draws the highlight; subclasses replace it with their own drawing.
     */
    protected void onDrawBackground(Canvas canvas) {
        Layout layout = getLayout();
        // Colour 0 is fully transparent, and before the first layout there are no lines to read.
        if (color == 0 || layout == null) {
            return;
        }
        // Converted from sp to pixels with the display scale on each draw; a lineHeight of 0 gives
        // 0, and the band keeps the full line.
        float bandHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, lineHeight,
                getResources().getDisplayMetrics());
        for (int i = 0; i < layout.getLineCount(); i++) {
            float top = layout.getLineTop(i);
            float bottom = layout.getLineBottom(i);
            // The band is centred in the line, never taller than it.
            if (bandHeight > 0 && bandHeight < bottom - top) {
                // E.g. a 60 px line and a 40 px band: top moves down 10 px and bottom is top + 40,
                // leaving 10 px above and below.
                top += (bottom - top - bandHeight) / 2;
                bottom = top + bandHeight;
            }
            float left = (i == 0 || i < indentLines) ? firstLineLeftMargin : layout.getLineLeft(i);
            float right = layout.getLineRight(i);
            // An empty line, or one ending before the margin, gets no band.
            if (right > left) {
                canvas.drawRect(left, top, right, bottom, markerPaint);
            }
        }
    }
}

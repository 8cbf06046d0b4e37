package king.james.bible.android.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An icon (bookmark, note) in the text, drawn centred on the text of its line. It does not make
 * the line taller.
 */
public class CenterImageSpan extends ImageSpan {

    /**
     * The icon is centred on the text around the baseline, so the line spacing, which adds space
     * below the text, does not move it.
     */
    public CenterImageSpan(Context context, Bitmap bitmap, float lineSpacing) {
        super(context, bitmap);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        if (fm != null) {
            // The line keeps the height of the text.
            Paint.FontMetricsInt paintFm = paint.getFontMetricsInt();
            // These are the paint's metrics, not the icon's height, so a tall icon does not make
            // the line taller. Such an icon reaches past the text above and below.
            fm.ascent = paintFm.ascent;
            fm.descent = paintFm.descent;
            fm.top = paintFm.top;
            fm.bottom = paintFm.bottom;
        }
        // The width is the drawable's right bound, so the bounds must be set before layout; the
        // Bitmap constructor sets them to the bitmap size.
        return drawable.getBounds().right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Middle of the text (ascent..descent around the baseline y) minus half the icon.
        int transY = y + (fm.ascent + fm.descent) / 2 - drawable.getBounds().height() / 2;
        // save and restore keep the translate from moving what is drawn later on the canvas.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}

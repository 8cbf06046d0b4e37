package king.james.bible.android.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

import king.james.bible.android.R;
import king.james.bible.android.model.BookSpanType;

/**
 * Makes the highlight backgrounds MarkerTextBookView draws behind a line of book text: a bitmap of
 * the given size filled with the colour of the span type (the same colours as the Bible
 * highlights), in the day or night shade.
 */
public class BitmapUtil {
    /**
     * Bitmaps kept for redraws; the oldest is dropped past this count.
     */
    private static final int CACHE_SIZE = 32;

    private static BitmapUtil INSTANCE = null;

    private Context mContext;

    /**
     * The third argument, true, orders entries by access, so removeEldestEntry drops the least
     * recently used bitmap, not the first one made.
     */
    private final Map<String, Bitmap> mCache = new LinkedHashMap<String, Bitmap>(CACHE_SIZE, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > CACHE_SIZE;
        }
    };

    public static BitmapUtil getInstance() {
        if (INSTANCE == null) {
            synchronized (BitmapUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BitmapUtil();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Must run before getColor or getBitmapFromResource, which read mContext. The application
     * context is kept, so the singleton holds no activity.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        mCache.clear();
    }

    /**
     * A width or height below 1 is drawn as 1 pixel, since a bitmap cannot be empty.
     */
    public Bitmap getBitmapFromResource(BookSpanType type, int width, int height) {
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        int color = getColor(type);
        // The key holds the colour, not the type, so a night mode switch gets new bitmaps. E.g.
        // transparent (0) at 300 x 40 gives "0:300:40".
        String key = color + ":" + w + ":" + h;
        Bitmap bitmap = mCache.get(key);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            mCache.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * Blue, yellow, pink and green are highlight colours 1 to 4; other types are transparent.
     */
    public int getColor(BookSpanType type) {
        // Read on every call, so a night mode change applies to the next bitmap without clearing
        // the cache.
        boolean isNight = Preferences.getInstance().isNightMode();
        int colorResId;
        switch (type) {
            case BackgroundBlue:
                colorResId = isNight ? R.color.highlight_color1_n : R.color.highlight_color1;
                break;
            case BackgroundYellow:
                colorResId = isNight ? R.color.highlight_color2_n : R.color.highlight_color2;
                break;
            case BackgroundPink:
                colorResId = isNight ? R.color.highlight_color3_n : R.color.highlight_color3;
                break;
            case BackgroundGreen:
                colorResId = isNight ? R.color.highlight_color4_n : R.color.highlight_color4;
                break;
            default:
                colorResId = android.R.color.transparent;
                break;
        }
        return mContext.getResources().getColor(colorResId);
    }
}

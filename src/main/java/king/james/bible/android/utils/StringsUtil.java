/*
 * Lazily loads the localized morning and evening strings from app resources and caches them in a
 * shared instance; init must supply a Context before either getter is called.
 */
package king.james.bible.android.utils;

import android.content.Context;

import king.james.bible.android.R;

public class StringsUtil {

    private static StringsUtil instance;

    private Context context;

    private String morning;

    private String evening;

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private StringsUtil() {

    }

    public static StringsUtil getInstance() {
        if (instance == null) {
            synchronized (StringsUtil.class) {
                if (instance == null) {
                    instance = new StringsUtil();
                }
            }
        }
        return instance;
    }

    /**
     * The Context is kept and used only on the first call of each getter.
     */
    public void init(Context context){
        this.context = context;
    }

    /**
     * Loads from resources on the first call, then returns the cached value; an empty cached
     * string is treated as missing and loaded again.
     */
    public String getMorningString() {
        if (morning != null && !morning.isEmpty()) {
            return morning;
        } else {
            morning = context.getResources().getString(R.string.morning);
            return morning;
        }
    }

    public String getEveningString() {
        if (evening != null && !evening.isEmpty()) {
            return evening;
        } else {
            evening = context.getResources().getString(R.string.evening);
            return evening;
        }
    }
}

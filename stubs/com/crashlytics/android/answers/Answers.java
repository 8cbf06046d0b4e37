// Stand-in for the crash-report service's event kit: search events go to android.util.Log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logSearch(SearchEvent event) {
        Log.i("Answers", "search: " + event.getQuery());
    }
}

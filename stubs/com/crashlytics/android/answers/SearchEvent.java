// Stand-in for the crash-report service's search event: holds the query that Answers logs.
package com.crashlytics.android.answers;

public class SearchEvent {

    private String query;

    public SearchEvent putQuery(String query) {
        this.query = query;
        return this;
    }

    public String getQuery() {
        return query;
    }
}

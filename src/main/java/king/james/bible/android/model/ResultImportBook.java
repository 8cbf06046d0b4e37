/*
 * Bundles a list of UpdateRecord entries with a list of BookSpan entries so both can be returned
 * as one value; the stored lists are the given references.
 */
package king.james.bible.android.model;

import java.util.List;

public class ResultImportBook {
    private List<UpdateRecord> resultRecord;
    private List<BookSpan> resultSpan;

    public ResultImportBook(List<UpdateRecord> resultRecord, List<BookSpan> resultSpan) {
        this.resultRecord = resultRecord;
        this.resultSpan = resultSpan;
    }

    public List<UpdateRecord> getResultRecord() {
        return resultRecord;
    }

    public List<BookSpan> getResultSpan() {
        return resultSpan;
    }
}

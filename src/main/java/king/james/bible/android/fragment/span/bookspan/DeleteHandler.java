/*
 * Callback that receives the BookmarksBookRelativeLayout row to be deleted.
 */
package king.james.bible.android.fragment.span.bookspan;

import king.james.bible.android.view.item.BookmarksBookRelativeLayout;

public interface DeleteHandler {
    public void onDelete(BookmarksBookRelativeLayout relativeLayout);
}

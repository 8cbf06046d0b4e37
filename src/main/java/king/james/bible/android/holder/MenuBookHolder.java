/*
 * Sets up a menu entry that switches reading modes: from the stored app mode it picks the entry's
 * icon, its label and the menu title. In BIBLE mode the entry offers the book, and in BOOK mode it
 * offers the Bible. Each icon has a night variant.
 */
package king.james.bible.android.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import king.james.bible.android.R;
import king.james.bible.android.utils.Preferences;

public class MenuBookHolder {

    private View mMenuBookItem;
    private ImageView bookImg;
    private TextView menuBookText;
    private TextView menuTitle;

    /**
     * The title view is passed in rather than looked up in the item view, so it can sit outside
     * it.
     */
    public MenuBookHolder(View mMenuBookItem, TextView menuTitle) {
        this.mMenuBookItem = mMenuBookItem;

        bookImg = (ImageView) this.mMenuBookItem.findViewById(R.id.menu_book_image);
        menuBookText = (TextView) this.mMenuBookItem.findViewById(R.id.menu_book_text);
        this.menuTitle = menuTitle;

    }

    public void prepareMenuMode() {
        int bookImgResId = 0;
        int menuBookTextResId = 0;
        int menuTitleResId = 0;
        Preferences preferences = Preferences.getInstance();
        // Preferences are restored before reading, so each call uses the stored mode and night
        // setting rather than older in-memory values.
        preferences.restore();
        switch (preferences.getAppMode()) {
            case BIBLE:
                bookImgResId = preferences.isNightMode() ? R.drawable.ic_book_dark : R.drawable.ic_book;
                menuBookTextResId = R.string.read_book;
                menuTitleResId = R.string.app_name;
                break;
            case BOOK:
                bookImgResId = preferences.isNightMode() ? R.drawable.ic_bible_dark : R.drawable.ic_bible;
                menuBookTextResId = R.string.read_bible;
                menuTitleResId = R.string.book;
                break;
        }
        menuBookText.setText(menuBookTextResId);
        menuTitle.setText(menuTitleResId);
        bookImg.setImageResource(bookImgResId);
    }
}

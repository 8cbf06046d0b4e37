package king.james.bible.android.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import king.james.bible.android.R;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.fragment.ChapterFindFragment;
import king.james.bible.android.model.chapter.ChapterShortNameAndMode;
import king.james.bible.android.utils.Preferences;

/**
 * Asks which books to search: a check box for all of them and one row per book. OK hands the ids
 * of the checked books to the listener (an empty set when none is checked); Cancel, back or a tap
 * outside calls cancelSelect.
 */
public class SelectBookChaptersDialog extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Both calls go to the listener set by setSelectBookChaptersListener; with none set, the
     * result is dropped.
     */
    public interface SelectBookChaptersListener {
        void selectChapters(Set<Long> selectedChapters);

        void cancelSelect();
    }

    private SelectBookChaptersListener mSelectBookChaptersListener;
    /**
     * Search mode the books are preselected by: SearchMode.ALL checks every book, another mode
     * the books of that mode.
     */
    private int searchMode;
    private List<ChapterShortNameAndMode> books;
    private ListView listView;
    private CheckBox allCheckBox;

    public SelectBookChaptersDialog(Activity activity) {
        super(activity);
        // dismiss() does not run this listener, so OK never also reports cancelSelect. Back, a tap
        // outside and the Cancel button (through cancel()) do run it.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mSelectBookChaptersListener != null) {
                    mSelectBookChaptersListener.cancelSelect();
                }
            }
        });
    }

    /**
     * The mode is stored before show(), because onCreate reads it when it checks the rows.
     */
    public void show(int searchMode) {
        this.searchMode = searchMode;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Preferences preferences = Preferences.getInstance();
        // The saved settings are read first, so the layout matches the current day or night
        // choice.
        preferences.restore();
        boolean night = preferences.isNightMode();
        if (night) {
            setContentView(R.layout.select_book_chapters_dialog_n);
        } else {
            setContentView(R.layout.select_book_chapters_dialog);
        }

        // The books are the root chapters, the same ones the search goes through.
        books = BibleDataBase.getInstance().getChaptersBookList(0);
        List<String> titles = new ArrayList<>();
        for (ChapterShortNameAndMode book : books) {
            titles.add(book.getLongName());
        }

        listView = (ListView) findViewById(R.id.select_books_list);
        // Multiple choice lets every row keep its own checked state, which OK and the all box
        // read.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(getContext(),
                night ? R.layout.item_select_book_n : R.layout.item_select_book, titles));
        listView.setOnItemClickListener(this);
        // Rows are preselected: SearchMode.ALL checks every book, and any other mode checks only
        // the books whose mode equals it.
        for (int i = 0; i < books.size(); i++) {
            listView.setItemChecked(i, searchMode == ChapterFindFragment.SearchMode.ALL || books.get(i).getMode() == searchMode);
        }

        allCheckBox = (CheckBox) findViewById(R.id.select_books_all);
        allCheckBox.setChecked(isAllChecked());
        allCheckBox.setOnClickListener(this);

        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    /**
     * True when no row is unchecked, which includes an empty book list.
     */
    private boolean isAllChecked() {
        for (int i = 0; i < books.size(); i++) {
            if (!listView.isItemChecked(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has already toggled the row; the "all" box follows the rows.
        allCheckBox.setChecked(isAllChecked());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_books_all:
                // The click has already toggled the box, so every row takes its new state.
                for (int i = 0; i < books.size(); i++) {
                    listView.setItemChecked(i, allCheckBox.isChecked());
                }
                break;
            case R.id.btnOk:
                // A HashSet holds each book id once; the int chapter id is widened to Long.
                Set<Long> selectedChapters = new HashSet<>();
                for (int i = 0; i < books.size(); i++) {
                    if (listView.isItemChecked(i)) {
                        selectedChapters.add((long) books.get(i).getChapterID());
                    }
                }
                // The dialog closes before the listener runs, so the listener may open another
                // dialog.
                dismiss();
                if (mSelectBookChaptersListener != null) {
                    mSelectBookChaptersListener.selectChapters(selectedChapters);
                }
                break;
            case R.id.btnCancel:
                // cancel runs the cancel listener, which tells cancelSelect.
                cancel();
                break;
        }
    }

    public void setSelectBookChaptersListener(SelectBookChaptersListener selectBookChaptersListener) {
        this.mSelectBookChaptersListener = selectBookChaptersListener;
    }
}

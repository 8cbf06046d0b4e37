package king.james.bible.android.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import king.james.bible.android.R;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.utils.BibleToast;
import king.james.bible.android.utils.Preferences;

/**
 * Edits the note of one Bible verse, given by book id (chapter_id), chapter number (chapter_num)
 * and verse (position). The note is read and written here; the listener is told afterwards so the
 * page can show the change. The book counterpart is AddANoteBookDialog.
 */
public class AddANoteDialog extends BaseDialog implements View.OnClickListener {

    public interface AddANoteDialogListener {
        /**
         * A changed, non-empty note was saved.
         */
        void addANote(long chapterId, long subChapterId, int position, String note);

        /**
         * The verse's note was deleted.
         */
        void delANote(long chapterId, long subChapterId, int position);
    }

    private Activity activity;
    private long chapterId;
    private long subChapterId;
    private int position;
    private EditText noteText;
    /**
     * The note as loaded, "" when the verse has none.
     */
    private String noteRoot;
    private AddANoteDialogListener addANoteDialogListener;

    /**
     * The ids are cast to int for every database call, so they must fit in an int.
     */
    public AddANoteDialog(Activity activity, long chapterId, long subChapterId, int position) {
        super(activity);
        this.activity = activity;
        this.chapterId = chapterId;
        this.subChapterId = subChapterId;
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Preferences preferences = Preferences.getInstance();
        // The settings are restored before isNightMode is read, so the layout follows the current
        // mode.
        preferences.restore();
        if (preferences.isNightMode()) {
            setContentView(R.layout.add_note_dialog_n);
        } else {
            setContentView(R.layout.add_note_dialog);
        }

        findViewById(R.id.add_note_delete_btn).setOnClickListener(this);
        findViewById(R.id.add_note_done_btn).setOnClickListener(this);
        final TextView txtDel = (TextView) findViewById(R.id.txtDel);
        final TextView title = (TextView) findViewById(R.id.note_dialog_title_text);
        noteText = (EditText) findViewById(R.id.add_a_note_edit);

        BibleDataBase base = BibleDataBase.getInstance();
        // The title is "Note: name chapter:verse", for example "Note: John 3:16".
        String sTitle = activity.getResources().getString(R.string.note) + ": "
                + base.getChapterNameById((int) chapterId) + " " + subChapterId + ":" + position;
        title.setText(sTitle);

        // getNote must give "" rather than null for a verse without a note, because isEmpty is
        // called on noteRoot here and in the delete handler.
        noteRoot = base.getNote((int) chapterId, (int) subChapterId, position);
        noteText.setText(noteRoot);
        // Puts the cursor after the loaded text.
        noteText.setSelection(noteText.getText().length());
        // An existing note gets a Delete button, a new one Cancel.
        txtDel.setText(getContext().getString(noteRoot.isEmpty() ? R.string.cancel : R.string.delete));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_note_done_btn:
                addNoteDoneButtonClick();
                break;
            case R.id.add_note_delete_btn:
                addNoteDeleteButtonClick();
                break;
        }
        // Every click closes the dialog, after any database write and listener call.
        dismiss();
    }

    private void addNoteDoneButtonClick() {
        // Trimmed, so leading and trailing spaces are never saved.
        String text = noteText.getText().toString().trim();
        // Empty text is never saved; a toast says so and the dialog still closes.
        if (text.isEmpty()) {
            // Clearing an existing note and pressing Done keeps the old note; only Delete removes
            // it.
            BibleToast.showShortDurationToast(activity, R.string.note_toast_text);
        } else if (!text.equals(noteRoot)) {
            BibleDataBase.getInstance().updateNote((int) chapterId, (int) subChapterId, position, text);
            if (addANoteDialogListener != null) {
                addANoteDialogListener.addANote(chapterId, subChapterId, position, text);
            }
        }
    }

    private void addNoteDeleteButtonClick() {
        // Cancel on a new note only closes the dialog.
        if (!noteRoot.isEmpty()) {
            // Writing null is how the note is deleted.
            BibleDataBase.getInstance().updateNote((int) chapterId, (int) subChapterId, position, null);
            if (addANoteDialogListener != null) {
                addANoteDialogListener.delANote(chapterId, subChapterId, position);
            }
        }
    }

    public void setAddANoteDialogListener(AddANoteDialogListener addANoteDialogListener) {
        this.addANoteDialogListener = addANoteDialogListener;
    }
}

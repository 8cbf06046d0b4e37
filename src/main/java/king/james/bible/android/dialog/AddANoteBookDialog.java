/*
 * Dialog for writing, editing or removing the note attached to a span id. A positive id loads that
 * span's saved text into the editor, and any other id starts a blank note. Clicks on the done and
 * delete buttons are handed to the listener, together with pageSelStart and the min and max
 * bounds. The dialog then calls the listener's dismiss, hides itself and posts a
 * CloseNoteDialogEvent. The listener must be set before the user clicks; without it a click only
 * closes the dialog.
 */
package king.james.bible.android.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import king.james.bible.android.R;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.listener.AddANoteDialogListener;
import king.james.bible.android.event.CloseNoteDialogEvent;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.utils.BibleToast;
import king.james.bible.android.utils.Preferences;

public class AddANoteBookDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    private long id;
    private String titleStr;
    private int min;
    private int max;
    private boolean mShow;
    private float pageSelStart = 0;
    private EditText noteText;
    private String noteRoot;
    private AddANoteDialogListener addANoteDialogListener;

    public AddANoteBookDialog(Activity context, long id, String title, int min, int max) {
        super(context);
        this.activity = context;
        this.id = id;
        this.min = min;
        this.max = max;
        this.titleStr = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Preferences preferences = Preferences.getInstance();
        // Restores the saved preferences so that the night-mode check picks the right layout.
        preferences.restore();
        if (preferences.isNightMode()) {
            setContentView(R.layout.add_note_dialog_n);
        } else {
            setContentView(R.layout.add_note_dialog);
        }

        final View addNoteDelBtn = this.findViewById(R.id.add_note_delete_btn);
        addNoteDelBtn.setOnClickListener(this);
        final TextView txtDel = (TextView) this.findViewById(R.id.txtDel);

        final View addNoteDoneBtn = this.findViewById(R.id.add_note_done_btn);
        addNoteDoneBtn.setOnClickListener(this);
        final TextView title = (TextView) this.findViewById(R.id.note_dialog_title_text);
        final BibleDataBase base = BibleDataBase.getInstance();
        noteText = (EditText) this.findViewById(R.id.add_a_note_edit);
        String sTitle = activity.getResources().getString(R.string.note) + ": " + titleStr;
        title.setText(sTitle);
        // A positive id means the note already exists and its text is loaded from the database.
        if (id > 0) {
            BookSpan bookSpan = base.getBookSpan(id);
            noteRoot = bookSpan.getText();
            if (noteRoot != null) {
                noteText.setText(noteRoot);
            } else {
                // Existing span with no text: noteRoot becomes "". For a new note noteRoot stays
                // null. Neither value equals non-empty trimmed text, so such text is always passed
                // on.
                noteRoot = "";
            }
            // Only the button label differs between the two cases; onClick takes the same path
            // whichever label is shown.
            txtDel.setText(getContext().getString(R.string.delete));
        } else {
            txtDel.setText(getContext().getString(R.string.cancel));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_note_done_btn:
                addNoteDoneButtonClick();
                break;
            case R.id.add_note_delete_btn:
                if (addANoteDialogListener != null) {
                    addANoteDialogListener.delANote(id, this.pageSelStart);
                }
                break;
        }
        // These steps run after either button, even after a rejected empty note, so the dialog
        // closes after the toast.
        if (this.addANoteDialogListener != null) {
            addANoteDialogListener.dismiss();
        }
        hideDialog();
        EventBus.getDefault().post(new CloseNoteDialogEvent());
    }

    private void addNoteDoneButtonClick() {
        // The text is trimmed, so a note of only spaces counts as empty and triggers the toast.
        String text = noteText.getText().toString().trim();
        if (text.isEmpty()) {
            BibleToast.showShortDurationToast(noteText.getContext(), R.string.note_toast_text);
        } else {
            if (addANoteDialogListener != null) {
                // Unchanged text skips the save. For example, loaded "Amen" and submitted " Amen "
                // are equal after trimming, so addANote is not called.
                if (!text.equals(noteRoot)) {
                    addANoteDialogListener.addANote(this.id, text, this.pageSelStart, min, max);
                }
            }
        }
    }

    public long getId() {
        return this.id;
    }

    public String getTitleStr() {
        return this.titleStr;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    /**
     * Reports the dialog's own flag, which show sets and only hideDialog clears.
     */
    @Override
    public boolean isShowing() {
        return this.mShow;
    }

    @Override
    public void show() {
        mShow = true;
        super.show();
    }

    /**
     * This value, 0 by default, is passed to the listener for both adding and deleting.
     */
    public void setPageSelStart(float pageSelStart) {
        this.pageSelStart = pageSelStart;
    }

    public float getPageSelStart() {
        return this.pageSelStart;
    }

    public String getText() {
        return noteText.getText().toString();
    }

    public void setText(String text) {
        noteText.setText(text);
        // Moves the cursor to the end of the newly set text.
        noteText.setSelection(this.noteText.getText().length());
    }

    private void hideDialog() {
        dismiss();
        mShow = false;
    }

    public void setAddANoteDialogListener(AddANoteDialogListener addANoteDialogListener) {
        this.addANoteDialogListener = addANoteDialogListener;
    }

    public AddANoteDialogListener getAddANoteDialogListener() {
        return addANoteDialogListener;
    }
}

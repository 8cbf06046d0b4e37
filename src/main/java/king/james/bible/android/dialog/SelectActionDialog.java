package king.james.bible.android.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import king.james.bible.android.R;
import king.james.bible.android.model.DialogDataBookmark;
import king.james.bible.android.utils.Preferences;

/**
 * Menu of what to do with a selection: a highlight colour, underline, clear, bookmark, note, copy
 * or share. A pick goes to the listener with the dialog's data and closes the dialog; closing it
 * with back or a tap outside tells the listener actionDismiss.
 */
public class SelectActionDialog extends BaseDialog implements View.OnClickListener {

    public enum DialogActions {
        blue, yellow, red, green, uline, off, bookmark, note, copy, share
    }

    public interface SelectActionDialogListener {
        void actionSelected(DialogActions action, DialogDataBookmark mDialogDataBookmark);

        void actionDismiss();
    }

    private DialogDataBookmark mDialogDataBookmark;
    private SelectActionDialogListener mSelectActionDialogListener;

    /**
     * For a book page: the data only carries the place on the page, set with setPageSelStart.
     */
    public SelectActionDialog(Activity activity) {
        // The page place is filled in later by setPageSelStart.
        this(activity, new DialogDataBookmark(0));
    }

    /**
     * For Bible verses: the data carries the selected verses.
     */
    public SelectActionDialog(Activity activity, DialogDataBookmark dialogDataBookmark) {
        super(activity);
        // Kept by reference, so changes made through setPageSelStart reach the listener in this
        // same object.
        this.mDialogDataBookmark = dialogDataBookmark;
        // A tap outside cancels the dialog, so it goes through the cancel listener below.
        setCanceledOnTouchOutside(true);
        // Only a cancel (back or a tap outside) calls this. The dismiss after a pick does not, so
        // the listener hears either actionSelected or actionDismiss, never both.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mSelectActionDialogListener != null) {
                    mSelectActionDialogListener.actionDismiss();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Preferences preferences = Preferences.getInstance();
        // Restored before isNightMode is read, as in the note dialog.
        preferences.restore();
        if (preferences.isNightMode()) {
            setContentView(R.layout.select_action_dialog_n);
        } else {
            setContentView(R.layout.select_action_dialog);
        }

        findViewById(R.id.action_blue).setOnClickListener(this);
        findViewById(R.id.action_yellow).setOnClickListener(this);
        findViewById(R.id.action_red).setOnClickListener(this);
        findViewById(R.id.action_green).setOnClickListener(this);
        findViewById(R.id.action_underline).setOnClickListener(this);
        findViewById(R.id.action_off).setOnClickListener(this);
        findViewById(R.id.action_bookmark).setOnClickListener(this);
        findViewById(R.id.action_note).setOnClickListener(this);
        findViewById(R.id.action_copy).setOnClickListener(this);
        findViewById(R.id.action_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays null for a view not matched below; every view given this listener in onCreate is
        // matched.
        DialogActions action = null;
        switch (v.getId()) {
            case R.id.action_blue:
                action = DialogActions.blue;
                break;
            case R.id.action_yellow:
                action = DialogActions.yellow;
                break;
            case R.id.action_red:
                action = DialogActions.red;
                break;
            case R.id.action_green:
                action = DialogActions.green;
                break;
            case R.id.action_underline:
                action = DialogActions.uline;
                break;
            case R.id.action_off:
                action = DialogActions.off;
                break;
            case R.id.action_bookmark:
                action = DialogActions.bookmark;
                break;
            case R.id.action_note:
                action = DialogActions.note;
                break;
            case R.id.action_copy:
                action = DialogActions.copy;
                break;
            case R.id.action_share:
                action = DialogActions.share;
                break;
        }
        // The listener acts before the dialog closes, so a note dialog it opens follows this one.
        if (mSelectActionDialogListener != null) {
            mSelectActionDialogListener.actionSelected(action, mDialogDataBookmark);
        }
        dismiss();
    }

    public void setPageSelStart(float pageSelStart) {
        // Changes the data object in place; call it before the user picks, or the listener gets
        // the old place.
        mDialogDataBookmark.setPageSelStart(pageSelStart);
    }

    public void setSelectActionDialogListener(SelectActionDialogListener selectActionDialogListener) {
        this.mSelectActionDialogListener = selectActionDialogListener;
    }
}

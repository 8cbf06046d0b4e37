/*
 * Keeps one shared instance per kind of dialog in static fields and shows note, selection, chapter
 * and progress dialogs with common window setup: a transparent background and centred gravity.
 * Each show method uses its field to decide whether to reuse, replace or skip a dialog. The
 * chapter-note and bookmark-selection methods set a dismiss listener that clears the field, the
 * chapter dialog replaces any open one, and the book-note dialog is never stored but is posted on
 * the EventBus. The progress spinner posts CancelProgressEvent when it is dismissed other than
 * through hideProgressDialog. Because the fields are static, they hold their dialogs until
 * cleared.
 */
package king.james.bible.android.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import de.greenrobot.event.EventBus;

import king.james.bible.android.R;
import king.james.bible.android.dialog.listener.AddANoteDialogListener;
import king.james.bible.android.event.CancelProgressEvent;
import king.james.bible.android.event.CreateNoteDialogEvent;
import king.james.bible.android.model.DialogDataBookmark;
import king.james.bible.android.utils.Preferences;

public class DialogUtil {
    /**
     * Open selection dialog, or null. isShowSelectedAcion and both selection show methods check
     * it, and clearSelectActionDialog lets callers reset it.
     */
    private static SelectActionDialog dialogSelection;
    /**
     * A separate field from the one in ProgressDialog, so hiding one spinner does not hide the
     * other.
     */
    private static android.app.ProgressDialog progressDialog;
    private static AddANoteDialog sAddANoteDialog;
    private static SelectBookChaptersDialog selectBookChaptersDialog;

    private DialogUtil() {
    }

    /**
     * Needs a non-null activity; otherwise nothing happens. The new dialog gets the activity as
     * its owner, which is what the guard compares against on the next call.
     */
    public static void showAddANoteDialog(Activity activity, long chapterId, long subChapterId, int position, AddANoteDialog.AddANoteDialogListener addANoteDialogListener) {
        // A second request while a note dialog of this activity is open is ignored; the dismiss
        // listener clears the field so the next request can show one. A dialog left by a destroyed
        // activity is never dismissed, so it does not block the new activity's request.
        if ((sAddANoteDialog == null || sAddANoteDialog.getOwnerActivity() != activity) && activity != null) {
            sAddANoteDialog = new AddANoteDialog(activity, chapterId, subChapterId, position);
            sAddANoteDialog.setOwnerActivity(activity);
            sAddANoteDialog.setAddANoteDialogListener(addANoteDialogListener);
            sAddANoteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The soft keyboard is always shown, so the note field gets the keyboard.
            sAddANoteDialog.getWindow().setGravity(Gravity.CENTER);
            sAddANoteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            sAddANoteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    DialogUtil.sAddANoteDialog = null;
                }
            });
            sAddANoteDialog.show();
        }
    }

    /**
     * Opens a new note dialog that copies an existing one's id, title, selection start, listener
     * and min and max bounds; the given dialog is not dismissed here.
     */
    public static AddANoteBookDialog showAddANoteDialog(Activity activity, AddANoteBookDialog sAddAnote) {
        return showAddANoteDialog(activity, sAddAnote.getId(), sAddAnote.getTitleStr(), sAddAnote.getPageSelStart(), sAddAnote.getAddANoteDialogListener(), sAddAnote.getMin(), sAddAnote.getMax());
    }

    /**
     * This dialog is not kept in a field, so each call creates and shows a new one. After show,
     * the new instance is posted in a CreateNoteDialogEvent so subscribers receive it.
     */
    public static AddANoteBookDialog showAddANoteDialog(Activity activity, long id, String title, float pageSelStart, AddANoteDialogListener addANoteDialogListener, int min, int max) {
        AddANoteBookDialog sAddANoteBookDialog = new AddANoteBookDialog(activity, id, title, min, max);
        sAddANoteBookDialog.setAddANoteDialogListener(addANoteDialogListener);
        sAddANoteBookDialog.setPageSelStart(pageSelStart);
        sAddANoteBookDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sAddANoteBookDialog.getWindow().setGravity(Gravity.CENTER);
        sAddANoteBookDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        sAddANoteBookDialog.show();
        EventBus.getDefault().post(new CreateNoteDialogEvent(sAddANoteBookDialog));
        return sAddANoteBookDialog;
    }

    /**
     * Returns false once clearSelectActionDialog has dropped the reference, even if that dialog is
     * still on screen.
     */
    public static boolean isShowSelectedAcion() {
        return dialogSelection != null && dialogSelection.isShowing();
    }

    public static void showSelectActionDialog(Activity activity, DialogDataBookmark mDialogDataBookmark, SelectActionDialog.SelectActionDialogListener mSelectActionDialogListener) {
        // An empty selection shows nothing and leaves any open selection dialog in place.
        if (!mDialogDataBookmark.getSelectedSet().isEmpty()) {
            if (dialogSelection != null) {
                // The old dialog is dismissed without its dismiss listener, so the listener does
                // not clear the new reference.
                dialogSelection.setOnDismissListener(null);
                dialogSelection.dismiss();
                dialogSelection = null;
            }
            dialogSelection = new SelectActionDialog(activity, mDialogDataBookmark);
            dialogSelection.setSelectActionDialogListener(mSelectActionDialogListener);
            dialogSelection.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogSelection.getWindow().setGravity(Gravity.CENTER);
            dialogSelection.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    DialogUtil.dialogSelection = null;
                }
            });
            dialogSelection.show();
        }
    }

    /**
     * Shows a dialog only when none is held; if one is held, it is kept and the new arguments are
     * dropped. Here the caller's listener replaces the field-clearing one, so unless the caller
     * calls clearSelectActionDialog, later calls of this method show nothing.
     */
    public static void showSelectActionDialog(Activity activity, float pageSelStart, SelectActionDialog.SelectActionDialogListener mSelectActionDialogListener, DialogInterface.OnDismissListener onDismissListener) {
        if (dialogSelection == null) {
            dialogSelection = new SelectActionDialog(activity);
            dialogSelection.setPageSelStart(pageSelStart);
            dialogSelection.setSelectActionDialogListener(mSelectActionDialogListener);
            dialogSelection.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogSelection.getWindow().setGravity(Gravity.CENTER);
            dialogSelection.setOnDismissListener(onDismissListener);
            dialogSelection.show();
        }
    }

    /**
     * Drops the reference without dismissing the dialog.
     */
    public static void clearSelectActionDialog() {
        dialogSelection = null;
    }

    /**
     * Any open chapter dialog is dismissed and replaced, so only the latest request is shown;
     * searchMode is passed to show.
     */
    public static void showSelectBookChaptersDialog(Activity activity, int searchMode, SelectBookChaptersDialog.SelectBookChaptersListener selectBookChaptersListener) {
        if (selectBookChaptersDialog != null) {
            selectBookChaptersDialog.dismiss();
            selectBookChaptersDialog = null;
        }
        selectBookChaptersDialog = new SelectBookChaptersDialog(activity);
        selectBookChaptersDialog.setSelectBookChaptersListener(selectBookChaptersListener);
        selectBookChaptersDialog.show(searchMode);
    }

    /**
     * The spinner is created once and reused while the field holds it. The night-mode style is
     * read only when it is created, so a theme change takes effect only after the field has been
     * cleared.
     */
    public static void showProgressDialog(Context context) {
        if (progressDialog == null) {
            Preferences preferences = Preferences.getInstance();
            preferences.restore();
            progressDialog = new android.app.ProgressDialog(context, preferences.isNightMode() ? R.style.DialogTheme_n : R.style.DialogTheme);
        }
        // If setting the message or showing fails, the dialog is hidden and dropped, so the next
        // call builds a new one.
        try {
            progressDialog.setMessage(context.getResources().getString(R.string.wait));
            // The listener is set again on each show because hideProgressDialog removes it.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getDefault().post(new CancelProgressEvent());
                }
            });
            progressDialog.show();
        } catch (Exception ex) {
            Log.e("", ex.getMessage(), ex);
            progressDialog.hide();
            progressDialog = null;
        }
    }

    /**
     * Dismisses the dialog without its listener, so no cancel event is posted; the field is
     * cleared either way.
     */
    public static void hideProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.setOnDismissListener(null);
                progressDialog.dismiss();
            } catch (Exception ex) {
                Log.e("", ex.getMessage(), ex);
                progressDialog = null;
            }
            progressDialog = null;
        }
    }
}

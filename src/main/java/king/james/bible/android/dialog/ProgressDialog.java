package king.james.bible.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import de.greenrobot.event.EventBus;

import king.james.bible.android.R;
import king.james.bible.android.event.CancelProgressEvent;
import king.james.bible.android.utils.Preferences;

/**
 * Progress dialog with a single static instance that is rebuilt on every show so the current day
 * or night theme applies.
 */
public class ProgressDialog {
    private static android.app.ProgressDialog progressDialog;

    private ProgressDialog() {
    }

    public static void showProgressDialog(final Context context) {
        // The earlier dialog is dismissed first so two spinners never stack; its listener is
        // dropped first, so this does not post a cancel event.
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(null);
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = getNewDialog(context);
        try {
            progressDialog.setMessage(context.getResources().getString(R.string.wait));
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    // Posted on every dismissal so listeners can stop the work the spinner stands
                    // for.
                    EventBus.getDefault().post(new CancelProgressEvent());
                }
            });
            progressDialog.show();
        } catch (Exception ex) {
            Log.e("", ex.getMessage(), ex);
            progressDialog = null;
        }
    }

    private static android.app.ProgressDialog getNewDialog(Context context) {
        Preferences preferences = Preferences.getInstance();
        preferences.restore();
        return new android.app.ProgressDialog(context, preferences.isNightMode() ? R.style.DialogTheme_n : R.style.DialogTheme);
    }

    /**
     * Dismisses the dialog without its listener, so no cancel event is posted; clears the
     * reference whether or not dismiss succeeds.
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

package king.james.bible.android.utils;

import android.app.Activity;
import android.content.Intent;

import king.james.bible.android.R;

/**
 * Opens the user's mail app, through a chooser, with a message ready to send.
 */
public class EmailUtils {

    /**
     * Static helpers only; no instances.
     */
    private EmailUtils() {
    }

    /**
     * cc and bcc may be null, in which case they are left out.
     */
    public static void sendEmail(Activity activity, String[] emails, String subject, String text, String[] cc, String[] bcc) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        // message/rfc822 limits the chooser to mail apps.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, emails);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, cc);
        }
        if (bcc != null) {
            intent.putExtra(Intent.EXTRA_BCC, bcc);
        }
        // The user picks the app each time, under the send_email title. It is started from the
        // activity, so no new-task flag is needed.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_email)));
    }
}

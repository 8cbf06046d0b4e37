/*
 * Shows a feedback screen whose rows and icon buttons open the app's store page, share a link to
 * it or start a feedback email, plus a back button that returns to the previous fragment. The
 * banner is hidden each time the screen resumes and shown again when its view is destroyed,
 * through ShowHideBannerEvent on the EventBus. The layout follows the night-mode preference, and
 * PowerManagerService is started each time the view is created.
 */
package king.james.bible.android.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import king.james.bible.android.R;
import king.james.bible.android.event.ShowHideBannerEvent;
import king.james.bible.android.fragment.listener.FragmentCallBackListener;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.utils.EmailUtils;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.utils.ScreenUtil;

public class FeedbackFragment extends Fragment implements View.OnClickListener {
    private FragmentCallBackListener fragmentListener;
    private Preferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = Preferences.getInstance();
        preferences.restore();

        final View root;
        // Night mode picks a separate layout; both layouts must contain every id looked up below.
        if (preferences.isNightMode()) {
            root = inflater.inflate(R.layout.activity_feedback_new_n, null);
        } else {
            root = inflater.inflate(R.layout.activity_feedback_new, null);
        }

        ImageButton backBtn = (ImageButton) root.findViewById(R.id.feedback_page_back_btn);
        backBtn.setOnClickListener(this);

        ImageButton rateUsBtn = (ImageButton) root.findViewById(R.id.rate_us_button);
        rateUsBtn.setOnClickListener(this);

        ImageButton shareBtn = (ImageButton) root.findViewById(R.id.share_button);
        shareBtn.setOnClickListener(this);

        ImageButton feedbackBtn = (ImageButton) root.findViewById(R.id.feedback_button);
        feedbackBtn.setOnClickListener(this);

        TextView feedbackText = (TextView) root.findViewById(R.id.feedback_text);
        // The feedback text is a string resource parsed as HTML.
        feedbackText.setText(Html.fromHtml(getResources().getString(R.string.feedback_text_html)));

        // Each row and its icon button share one branch in onClick, so tapping either does the
        // same thing.
        root.findViewById(R.id.rate_us_row).setOnClickListener(this);
        root.findViewById(R.id.share_row).setOnClickListener(this);
        root.findViewById(R.id.feedback_row).setOnClickListener(this);

        PowerManagerService.getInstance().start();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the banner whenever the screen resumes; onDestroyView posts the opposite event.
        EventBus.getDefault().post(new ShowHideBannerEvent(false));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_page_back_btn:
                feedbackPageBackButtonClick();
                break;
            case R.id.rate_us_row:
            case R.id.rate_us_button:
                rateUs();
                break;
            case R.id.share_row:
            case R.id.share_button:
                share();
                break;
            case R.id.feedback_row:
            case R.id.feedback_button:
                sendFeedback();
                break;
        }
    }

    private void feedbackPageBackButtonClick() {
        // Notifies the activity before hiding the keyboard and popping this fragment.
        if (fragmentListener != null) {
            fragmentListener.onFragmentResultBack();
        }
        ScreenUtil.hideKeyboard(getActivity());
        getFragmentManager().popBackStack();
    }

    private void rateUs() {
        // Opens the store page for this app's package with a market: URI. If no app handles it,
        // the ActivityNotFoundException is caught and the KJB_app_url string plus the package name
        // is opened instead.
        final Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen off the back stack; NEW_DOCUMENT with MULTIPLE_TASK
        // opens it as a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Log.e("", e.getMessage(), e);
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.KJB_app_url) + getActivity().getPackageName())));
        }
    }

    private void share() {
        // Shares a plain-text message of the app name, a space and the store URL through a system
        // chooser.
        final Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.KJB_androidApp) + getString(R.string.space) + getString(R.string.KJB_app_url) + getActivity().getPackageName());
        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_text)));
    }

    private void sendFeedback() {
        // Sends the feedback address, the subject and the space string to EmailUtils, with the
        // last two arguments null.
        EmailUtils.sendEmail(getActivity(), new String[]{getResources().getString(R.string.feedback_email)}, getResources().getString(R.string.feedback_subject), getString(R.string.space), null, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement FragmentCallBackListener; otherwise the cast
            // failure is logged and rethrown with a message.
            fragmentListener = (FragmentCallBackListener) activity;
        } catch (ClassCastException e) {
            Log.e("", e.getMessage(), e);
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onDestroyView() {
        // Shows the banner again as the view goes away, pairing with the hide in onResume.
        EventBus.getDefault().post(new ShowHideBannerEvent(true));
        super.onDestroyView();
    }
}

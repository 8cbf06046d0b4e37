/*
 * Shows one entry of the bookmarks list: title, formatted time and verse text, with a delete
 * confirmation panel sized to the row's height. Views are looked up once in onFinishInflate.
 * updateView must then be called with a BookmarkBook before setup or a Cancel click, because both
 * read the model it stores. The delete-mode flag kept in the model decides whether the panel
 * shows, so a rebound row restores its state. A Delete click is passed to the injected
 * DeleteHandler.
 */
package king.james.bible.android.view.item;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.R;
import king.james.bible.android.fragment.span.bookspan.DeleteHandler;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.BookmarkBook;
import king.james.bible.android.utils.DateFormatUtil;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.utils.builder.BookmarkBuilder;
import king.james.bible.android.view.MarkerTextView;

public class BookmarksBookRelativeLayout extends RelativeLayout implements View.OnClickListener {
    private TextView mTitleTextView;

    private TextView mTimeTextView;

    private MarkerTextView mTextTextView;

    private RelativeLayout mBookmarkItemRelativeLayout;

    private BookmarkBook mModel;

    private LinearLayout mDeleteLinearLayout;
    private TextView mDeleteTextView;
    private Button mDeleteButton;
    private Button mCancelButton;

    private DeleteHandler deleteHandler;

    private Preferences mPreferences;

    public BookmarksBookRelativeLayout(Context context) {
        super(context);
    }

    public BookmarksBookRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookmarksBookRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BookmarksBookRelativeLayout(Context context, AttributeSet attrs,
                                       int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mapViews();
    }

    /**
     * Every id looked up here must exist in the inflated layout.
     */
    protected void mapViews() {
        mTitleTextView = (TextView) findViewById(R.id.bookmark_item_title);
        mTimeTextView = (TextView) findViewById(R.id.bookmark_item_time);
        mTextTextView = (MarkerTextView) findViewById(R.id.bookmark_item_text);
        mDeleteLinearLayout = (LinearLayout) findViewById(R.id.bookmark_item_del_layout);
        mDeleteTextView = (TextView) findViewById(R.id.span_item_del_text);
        mDeleteButton = (Button) findViewById(R.id.span_item_delete);
        mCancelButton = (Button) findViewById(R.id.span_item_cancel);

        mBookmarkItemRelativeLayout = (RelativeLayout) findViewById(R.id.bookmark_item_layout);

        // The item layout is measured with UNSPECIFIED specs, so the panel starts at the content's
        // natural height before the first real layout pass.
        mBookmarkItemRelativeLayout.measure(0, 0);
        mDeleteLinearLayout.getLayoutParams().height = mBookmarkItemRelativeLayout.getMeasuredHeight();

        mDeleteButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
    }

    /**
     * Any model that is not a BookmarkBook throws ClassCastException. Preferences are restored on
     * each bind so text settings and colours follow the current settings.
     */
    public void updateView(Object model) {
        mPreferences = Preferences.getInstance();
        mPreferences.restore();
        mModel = (BookmarkBook) model;

        BookmarkBuilder.setupTextSettings(mTitleTextView);
        BookmarkBuilder.setupTextSettings(mTimeTextView);
        BookmarkBuilder.setupTextSettings(mTextTextView);

        mTitleTextView.setText(Html.fromHtml(mModel.getTitleView()));

        mTimeTextView.setText(DateFormatUtil.getInstance().getBookmarkTime(mModel.getBookSpan().getDate()));

        // Note, Bookmark and Empty spans show plain text; every other type goes through
        // initSpannable, which adds a span only for Underline.
        if (mModel.getBookSpan().getBookSpanType() != BookSpanType.Note
                && mModel.getBookSpan().getBookSpanType() != BookSpanType.Bookmark
                && mModel.getBookSpan().getBookSpanType() != BookSpanType.Empty) {
            initSpannable();
        } else {
            mTextTextView.setText(mModel.getText());
        }

        prepareViewMode();

        if (mModel.isDeleteMode()) {
            showDeleteView();
        } else {
            hideDeleteView();
        }
    }

    /**
     * Types other than Underline end with the text set as spannable and carrying no span.
     */
    private void initSpannable() {
        mTextTextView.setText(mModel.getText(), TextView.BufferType.SPANNABLE);
        mTextTextView.measure(0, 0);

        List<BookSpan> mRectList = new ArrayList<>();

        int min = mModel.getBookSpan().getStartPosition();
        int max = mModel.getBookSpan().getEndPosition();

        mRectList.add(mModel.getBookSpan());

        if (mModel.getBookSpan().getBookSpanType() == BookSpanType.Underline) {
            // The span is built over the HTML-stripped text, so the start and end positions count
            // visible characters.
            SpannableString mSpannableString = new SpannableString(Html.fromHtml(mModel.getText()));
            // An end past the text underlines everything; for example, end 30 on a 20-character
            // text underlines 0..20. Otherwise setSpan needs 0 <= start <= end.
            if (max > mSpannableString.length()) {
                mSpannableString.setSpan(new UnderlineSpan(), 0, mSpannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                mSpannableString.setSpan(new UnderlineSpan(), min, max, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            mTextTextView.setText(mSpannableString, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Must follow updateView, since it measures the model's text.
     */
    public void setup(int color, float lineHeight, int chapterLines) {
        // Measuring the range 0..0 measures no characters, so the value passed on as
        // firstLineLeftMargin is a zero width.
        float firstLineLeftMargin = mTextTextView.getPaint().measureText(mModel.getText(), 0, 0);
        mTextTextView.setup(color, firstLineLeftMargin, lineHeight, chapterLines);
    }

    /**
     * Day colours are the defaults that night mode overrides; the title and button colours stay
     * the same in both modes.
     */
    private void prepareViewMode() {
        int titleTextColorResId = R.color.title_text;
        int timeTextColorResId = R.color.timestamp_color;
        int textTextColorResId = R.color.main_text_color;
        int deleteColorResId = R.color.del_dialog_bg_color;
        int deleteTextColorResId = R.color.main_text_color;
        int deleteButtonTextColorResId = R.color.red_text;
        int cancelButtonTextColorResId = R.color.title_text;

        if (mPreferences.isNightMode()) {
            titleTextColorResId = R.color.title_text;
            timeTextColorResId = R.color.timestamp_color_n;
            textTextColorResId = R.color.main_text_color_n;
            deleteColorResId = R.color.title_bar_color_n;
            deleteTextColorResId = R.color.menu_text_color_n;
            deleteButtonTextColorResId = R.color.red_text;
            cancelButtonTextColorResId = R.color.title_text;
        }

        mTitleTextView.setTextColor(getContext().getResources().getColor(titleTextColorResId));
        mTimeTextView.setTextColor(getContext().getResources().getColor(timeTextColorResId));
        mTextTextView.setTextColor(getContext().getResources().getColor(textTextColorResId));
        mDeleteTextView.setTextColor(getContext().getResources().getColor(deleteTextColorResId));
        mDeleteButton.setTextColor(getContext().getResources().getColor(deleteButtonTextColorResId));
        mCancelButton.setTextColor(getContext().getResources().getColor(cancelButtonTextColorResId));
        mDeleteLinearLayout.setBackgroundResource(deleteColorResId);
    }

    public BookmarkBook getModel() {
        return mModel;
    }

    public void hideDeleteView() {
        mDeleteLinearLayout.setVisibility(View.GONE);
    }

    /**
     * The panel takes the row's height from its last measure, which is 0 if the row has not been
     * measured yet.
     */
    public void showDeleteView() {
        ViewGroup.LayoutParams params = mDeleteLinearLayout.getLayoutParams();
        params.height = getMeasuredHeight();
        mDeleteLinearLayout.setVisibility(View.VISIBLE);
    }

    public void setDeleteText(int resId) {
        mDeleteTextView.setText(resId);
    }

    public void setDeleteHandler(DeleteHandler deleteHandler) {
        this.deleteHandler = deleteHandler;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.span_item_delete:
                // Delete does nothing without a handler, and the panel stays visible until the
                // handler acts; Cancel hides the panel and ends the row's delete mode.
                if (deleteHandler != null) {
                    deleteHandler.onDelete(this);
                }
                break;
            case R.id.span_item_cancel:
                // Clearing the flag in the model keeps the panel hidden when this row is bound
                // again.
                mModel.setDeleteMode(false);
                hideDeleteView();
                break;
        }
    }
}

/*
 * Shows the verses of a BookUrl in a list and sizes the window to fit them. The verse cursor comes
 * from BibleDataBase, and the window height is capped at the screen height minus margins. The read
 * button saves the current reading position so the app can come back to it. It then switches
 * preferences to Bible mode at the passage's chapter and posts an OpenBookBibleEvent. The copy
 * constructor takes the url, listener, page and position from another dialog. isShowing uses its
 * own flag, which show sets and which onStop and hideDialog clear.
 */
package king.james.bible.android.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import king.james.bible.android.R;
import king.james.bible.android.adapter.DialogFragmentItemAdapter;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.event.OpenBookBibleEvent;
import king.james.bible.android.model.BookUrl;
import king.james.bible.android.model.navigation.PositionReturn;
import king.james.bible.android.utils.Preferences;

public class BookDialog extends BaseDialog implements View.OnClickListener {

    private Activity context;
    private BookUrl bookUrl;
    private TextView txtTitle;
    private Button btnRead;
    private Button btnOk;
    private ListView dialogList;
    private DialogInterface.OnDismissListener listener;
    private DialogFragmentItemAdapter scAdapter;
    private boolean mShow;
    /**
     * The page saved as the return point when the read button is used; the caller sets it through
     * setPageCurrent.
     */
    private int pageCurrent;
    private PositionReturn positionReturn;
    private Preferences preferences;

    public BookDialog(Activity context, BookUrl bookUrl, DialogInterface.OnDismissListener listener, PositionReturn positionReturn) {
        super(context);
        this.context = context;
        this.bookUrl = bookUrl;
        this.listener = listener;
        this.positionReturn = positionReturn;
    }

    public BookDialog(Activity context, BookDialog dialog) {
        super(context);
        this.context = context;
        this.bookUrl = dialog.getBookUrl();
        this.listener = dialog.getListener();
        this.pageCurrent = dialog.getPageCurrent();
        this.positionReturn = dialog.getPositionReturn();
    }

    public BookUrl getBookUrl() {
        return bookUrl;
    }

    public DialogInterface.OnDismissListener getListener() {
        return listener;
    }

    public PositionReturn getPositionReturn() {
        return positionReturn;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = Preferences.getInstance();
        preferences.restore();
        if (preferences.isNightMode()) {
            setContentView(R.layout.dialog_layout_n);
        } else {
            setContentView(R.layout.dialog_layout);
        }
        // The views must be found before initData fills them, and the adapter must exist before
        // updateSizeView measures its rows.
        mapView();
        initData();
        initListener();
        updateSizeView();
        setOnDismissListener(listener);
    }

    /**
     * Adds the measured title and both buttons, six button paddings and the estimated list height,
     * then caps the sum at the screen height minus two margins. For example, a 1920-pixel screen
     * with 48-pixel margins caps at 1824. Content of 1200 keeps 1200, and content of 2500 becomes
     * 1824.
     */
    public void updateSizeView() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // A spec of 0 is UNSPECIFIED, so the decor view and its children get natural heights that
        // the sum below can read.
        decorView.measure(0, 0);
        int heightButton = (getContext().getResources().getDimensionPixelOffset(R.dimen.dialog_button_padding)) * 6;
        int margin = (getContext().getResources().getDimensionPixelOffset(R.dimen.dialog_margin_top_bottom)) * 2;
        int paddingList = (getContext().getResources().getDimensionPixelOffset(R.dimen.padding_element)) * 2;

        int height = txtTitle.getMeasuredHeight() + btnRead.getMeasuredHeight() + btnOk.getMeasuredHeight() + heightButton + getListViewHeight(paddingList, size.x);

        int heightFull = size.y - margin;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // copyFrom keeps every current window attribute, including width, so only the height
        // changes.
        lp.copyFrom(this.getWindow().getAttributes());

        if (height <= heightFull) {
            heightFull = height;
        }
        lp.height = heightFull;

        getWindow().setAttributes(lp);
    }

    /**
     * The list height is the sum of each row's estimated height plus the list padding.
     */
    private int getListViewHeight(int padding, int width) {
        Integer height = 0;
        for (int i = 0; i < scAdapter.getCount(); i++) {
            Cursor cursor = (Cursor) scAdapter.getItem(i);
            int nameId = cursor.getColumnIndexOrThrow("text");
            String html = "<br>";
            // The adapter's item is its cursor moved to row i. Only the last row gets an extra
            // <br>, which adds room for a trailing line.
            SpannableString str = new SpannableString(Html.fromHtml(cursor.getString(nameId) + (cursor.getPosition() == cursor.getCount() - 1 ? html : "")));
            int heightItem = getHeightItem(str, width);
            height += heightItem;
        }
        return height + padding;
    }

    /**
     * Lays out an off-screen TextView with the user's typeface, text size and line spacing. The
     * row height is the line height times the line count plus one. For example, 3 lines of 40
     * pixels give 160.
     */
    private int getHeightItem(SpannableString str, int width) {
        TextView txt = new TextView(getContext());
        int mWidth = (int) (width / 1.3);
        txt.setWidth(mWidth);
        txt.setTypeface(preferences.getTypeface());
        // The stored text size is cut to a whole number of sp before it is applied.
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) preferences.getTextSize());
        txt.setLineSpacing(0, preferences.getSpacing());
        txt.setText(str);
        int mWidthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int mHeightSpec = View.MeasureSpec.UNSPECIFIED;
        txt.measure(mWidthSpec, mHeightSpec);
        return txt.getLineHeight() * (txt.getLineCount() + 1);
    }

    private void mapView() {
        dialogList = ((ListView) findViewById(R.id.dialogList));
        txtTitle = ((TextView) findViewById(R.id.txtTitle));
        btnRead = ((Button) findViewById(R.id.btnRead));
        btnOk = ((Button) findViewById(R.id.btnOk));
    }

    private void initListener() {
        btnRead.setOnClickListener(this);
        btnOk.setOnClickListener(this);
    }

    private void initData() {
        txtTitle.setText(bookUrl.getRword());
        btnRead.setText(getContext().getString(R.string.read) + bookUrl.getChapter() + " " + bookUrl.getChapterNum());
        BibleDataBase dataBase = BibleDataBase.getInstance();
        Cursor mCur = dataBase.getText(bookUrl);
        if (preferences.isNightMode()) {
            // The adapter maps the cursor's position column to item_text1; night mode only changes
            // the row layout.
            this.scAdapter = new DialogFragmentItemAdapter(context, R.layout.text_item_layout_n, mCur, new String[]{"position"},
                    new int[]{R.id.item_text1}, 0);
        } else {
            this.scAdapter = new DialogFragmentItemAdapter(context, R.layout.text_item_layout, mCur, new String[]{"position"},
                    new int[]{R.id.item_text1}, 0);
        }
        dialogList.setAdapter(this.scAdapter);
    }

    /**
     * set current page from bible
     *
     * @param pageCurrent (current page)
     *                    current page, which will be set after clicking on read button;
     */
    public void setPageCurrent(int pageCurrent) {
        this.pageCurrent = pageCurrent;
    }

    public int getPageCurrent() {
        return this.pageCurrent;
    }

    @Override
    public void show() {
        this.mShow = true;
        super.show();
    }

    @Override
    public boolean isShowing() {
        return mShow;
    }

    /**
     * Runs on every dismissal, also by the back key or a tap outside, so the dialog no longer
     * reports itself as showing. A dismissed dialog is not shown again, so its passage cursor is
     * closed here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mShow = false;
        scAdapter.changeCursor(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRead:
                readButtonClick();
                break;
            case R.id.btnOk:
                hideDialog();
                break;
        }
    }

    /**
     * The first save stores the return point: the current page, the first visible list position,
     * its offset and the back-mode flag. The chapter's position then overwrites currentPage, and a
     * second save stores it. The event is posted only after both saves.
     */
    private void readButtonClick() {
        // scAdapter is null only if initData has not run, and then the click just hides the
        // dialog.
        if (scAdapter != null) {
            preferences.setCurrentPage(pageCurrent);
            preferences.setFirstVisibleItemPositionBook(positionReturn.getLastFullLoadPosition());
            preferences.setItemOffsetCoefficientBook(positionReturn.getOffsetCoefficient());
            preferences.setNeedToBackMode(true);
            preferences.save();

            preferences.setAppMode(Preferences.AppMode.BIBLE);
            BibleDataBase dataBase = BibleDataBase.getInstance();
            preferences.setCurrentPage(dataBase.readTextsPosition(bookUrl.getChapter(), bookUrl.getChapterNum()));
            preferences.setLoadScreen(false);
            preferences.save();
            EventBus eventBus = EventBus.getDefault();
            eventBus.post(new OpenBookBibleEvent());
        }
        hideDialog();
    }

    private void hideDialog() {
        dismiss();
        mShow = false;
    }
}

/*
 * Binds one verse paragraph to a row: the HTML text becomes a SpannableStringBuilder, a marker
 * character is inserted after each span of the no-color list (bookmarks and notes), and search
 * hits, underline, italic and image spans are laid on it, while background colors go to
 * MarkerTextBookView through span lists for drawing. Text selection suppresses the system
 * action-mode menu and shows a floating menu button instead; its click opens the select-action
 * dialog, whose choice comes back through actionSelected or the note-dialog callbacks. The fields
 * min and max carry the current range between these steps and are also overwritten while spans are
 * rendered. Each change goes to BibleDataBase and the model's span list, the text is rebuilt by
 * updateListItems, and an UpdateHolderEvent is posted.
 */
package king.james.bible.android.adapter.holder;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView.BufferType;

import com.crashlytics.android.Crashlytics;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;

import king.james.bible.android.R;
import king.james.bible.android.adapter.recycler.BaseRecyclerViewAdapter.BaseViewHolder;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.BookDialog;
import king.james.bible.android.dialog.DialogUtil;
import king.james.bible.android.dialog.SelectActionDialog;
import king.james.bible.android.dialog.SelectActionDialog.DialogActions;
import king.james.bible.android.dialog.listener.AddANoteDialogListener;
import king.james.bible.android.event.CreateDialogEvent;
import king.james.bible.android.event.UpdateHolderEvent;
import king.james.bible.android.fragment.BookPageFragment.ScrollHandler;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.BookmarkSpan;
import king.james.bible.android.model.CenterImageSpan;
import king.james.bible.android.model.DialogDataBookmark;
import king.james.bible.android.model.NoteSpan;
import king.james.bible.android.model.Paragraph;
import king.james.bible.android.model.SpanItem;
import king.james.bible.android.model.comparator.BookSpanComparator;
import king.james.bible.android.model.comparator.SpanItemComparator;
import king.james.bible.android.utils.BibleToast;
import king.james.bible.android.utils.Preferences;
import king.james.bible.android.utils.ScreenUtil;
import king.james.bible.android.utils.UrlUtil;
import king.james.bible.android.view.MarkerTextBookView;
import king.james.bible.android.view.MarkerTextBookView.OnSelectionListener;

public class ParagraphViewHolder extends BaseViewHolder implements SelectActionDialog.SelectActionDialogListener, AddANoteDialogListener {

    /**
     * Marker characters inserted after a bookmark or note: "." normally, " " when the span shares
     * its start or end with the previous one in sorted order. copyString strips the "." markers
     * again.
     */
    private static final String B_SYMBOL = ".";
    private static final String B_EMPTY_SYMBOL = " ";
    /**
     * Internal type codes. initBookSpan maps them to BookSpanType values (RED to BackgroundPink),
     * and BLUE to GREEN are also stored in a SpanItem as its background color.
     */
    private static final int BLUE = 1;
    private static final int YELLOW = 2;
    private static final int RED = 3;
    private static final int GREEN = 4;
    private static final int UNDERLINE = 5;
    private static final int NOTE = 6;
    private static final int BOOKMARK = 7;
    private static final int URL = 8;


    /**
     * Supplies the page offset coefficient for the select-action dialog and the return position
     * for BookDialog; it is used without a null check, so it must be set before the user can tap
     * or select.
     */
    private ScrollHandler mScrollHandler;
    private MarkerTextBookView textSpan;
    private RelativeLayout rlMain;
    private OnSelectionListener listener;
    private Button textItemMenuButton;
    private ActionMode.Callback callback;
    /**
     * Captured when the floating menu button is clicked, then read by the copy and share actions.
     */
    private CharSequence selectedText;
    private Paragraph mModel;
    private Context mContext;
    private BibleDataBase bibleDB;
    private Preferences preferences;
    private float lineSpacing = 0.0f; //default value
    private Typeface typeface = Typeface.SANS_SERIF; //default value
    private int textSizeSp = 0;
    /**
     * One SpanItem for each span shown in the current builder; initSpan and updateListItems clear
     * it and updateList refills it.
     */
    private List<SpanItem> listSpan = new ArrayList<>();
    /**
     * Displayed text; it is replaced, not edited, whenever spans change, and holds one inserted
     * marker character per no-color span, so it is longer than the HTML text.
     */
    private SpannableStringBuilder builder;
    private String searchText = "";
    private boolean exactPhrase;
    /**
     * Last ActionMode created by the selection callback; finishing it drops the text selection.
     */
    private ActionMode modeRoot;
    private BookDialog bookDialog;
    private Bitmap bookmarkBm;
    private Bitmap noteBm;
    private Bitmap bookmarkNoteBm;
    /**
     * Line and end line of the tracked selection or tap; -1 means nothing is tracked, and most
     * dialog and reset paths return both to -1.
     */
    private int positionLineRoot = -1;
    private int positionLineEndRoot = -1;
    /**
     * True from a menu-button click until the select-action dialog is dismissed; while set,
     * selection and tap events are ignored.
     */
    private boolean isShowDialog = false;
    private boolean isOpenActionMode = true;
    /**
     * Set when the select-action dialog closes, so the next tap that reaches clickSpan only clears
     * this flag and does nothing else.
     */
    private boolean hideSelectActionDialog;
    /**
     * Item and page indexes, sent in each UpdateHolderEvent so the right row can be refreshed.
     */
    private int itemPosition = -1;
    private int pagePosition = -1;
    /**
     * Font size limits and base button size, read from resources in updateView; oneCutSizeSp is a
     * third of the font range, used by updateSizeButton.
     */
    private int textSizeSpMin = 0;
    private int textSizeSpMax = 0;
    private int correctSizeDefault = 0;
    private int oneCutSizeSp = 0;
    /**
     * Current range shared by most methods: set from the selection, a tapped span or the note
     * dialog, then read by the add and remove actions. updateList and addSpanColor also use these
     * fields as loop variables, so after a render they hold the last rendered span's range.
     */
    private int min;
    private int max;
    private int selStart;
    private int selEnd;
    /**
     * Bookmark and note spans, kept sorted with BookSpanComparator; after initSpan this is the
     * model's own list, so adding or removing here also changes the model.
     */
    private List<BookSpan> listNoColor = new ArrayList<BookSpan>();


    /**
     * The three bitmaps are the icons drawn for a bookmark, a note, and a bookmark and note on the
     * same range.
     */
    public ParagraphViewHolder(View itemView, Bitmap bookmarkBm, Bitmap noteBm, Bitmap bookmarkNoteBm, int position) {
        super(itemView);
        this.bookmarkBm = bookmarkBm;
        this.bookmarkNoteBm = bookmarkNoteBm;
        this.noteBm = noteBm;
        itemPosition = position;
    }

    public void setPagePosition(int pagePosition) {
        this.pagePosition = pagePosition;
    }

    public void setScrollHandler(ScrollHandler scrollHandler) {
        this.mScrollHandler = scrollHandler;
    }

    /**
     * initListener needs textSpan and textItemMenuButton, so it runs only after the views are
     * found.
     */
    @Override
    protected void mapViews(View rootView) {
        textItemMenuButton = (Button) rootView.findViewById(R.id.text_item_menu_button);
        textSpan = (MarkerTextBookView) rootView.findViewById(R.id.item_text);
        rlMain = (RelativeLayout) rootView.findViewById(R.id.rlMain);
        bibleDB = BibleDataBase.getInstance();
        preferences = Preferences.getInstance();
        initListener();
    }

    /**
     * Installs the ActionMode callback that empties the system selection menu and the selection
     * listener that places the floating menu button. It sets isOpenActionMode so that the first
     * tap is handled.
     */
    public void initListener() {
        isOpenActionMode = true;
        callback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(final android.view.ActionMode mode, final Menu menu) {
                isOpenActionMode = true;
                hideMenu(menu);
                modeRoot = mode;
                modeRoot.setTitle("");
                modeRoot.setSubtitle("");
                // A second hideMenu pass runs 300 ms later on the creating thread's looper, so
                // items present in the menu by then are also disabled and blanked.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideMenu(menu);
                    }
                }, 300);
                return true;
            }

            @Override
            public boolean onActionItemClicked(final android.view.ActionMode mode, final MenuItem item) {
                // A click only attaches a listener that finishes the mode on the item's next
                // click; returning true marks the click as handled.
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        mode.finish();
                        return false;
                    }
                });

                return true;
            }

            // Ending the action mode clears line tracking and both flags, so the next selection
            // starts from an untracked state.
            @Override
            public void onDestroyActionMode(final android.view.ActionMode mode) {
                positionLineRoot = -1;
                positionLineEndRoot = -1;
                isShowDialog = false;
                isOpenActionMode = false;

                if (modeRoot != null) {
                    modeRoot.setTitle("");
                    modeRoot.setSubtitle("");
                }
            }

            // Returning false tells the framework the menu was not changed, after hideMenu has
            // cleared it again.
            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                isOpenActionMode = true;
                hideMenu(menu);
                return false;
            }

            // From Lollipop on, it disables every item and its group, blanks each title and
            // collects the distinct group ids; with more than two items, those groups are removed
            // outright. Earlier versions only blank the titles.
            private void hideMenu(Menu menu) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    List<Integer> groupList = new ArrayList<Integer>();
                    for (int i = 0; i < menu.size(); i++) {
                        menu.setGroupEnabled(menu.getItem(i).getGroupId(), false);
                        if (!groupList.contains(menu.getItem(i).getGroupId())) {
                            groupList.add(menu.getItem(i).getGroupId());
                        }
                        menu.getItem(i).setEnabled(false);
                        menu.getItem(i).setTitle("");
                    }
                    if (menu.size() > 2) {
                        for (Integer i : groupList) {
                            menu.removeGroup(i);
                        }
                    }
                } else {
                    for (int i = 0; i < menu.size(); i++) {
                        menu.getItem(i).setTitle("");
                    }
                }
            }
        };
        textSpan.setCustomSelectionActionModeCallback(callback);

        listener = new OnSelectionListener() {
            // realLineSelected is the line of the selection start, or 0 when the view reports -1.
            // Events are acted on only with no dialog open and when the reported line equals that
            // line. A first-line selection with nothing tracked and no end line shows the button
            // at once; otherwise the line is recorded, the button appears only once an end line is
            // known, and an end of -1 finishes the open mode.
            @Override
            public void onSelectionChanged(int positionLine, int positionLineEnd, int heightPosition) {
                int realLineSelected = 0;
                if (textSpan.getPositionLineStart(textSpan.getSelectionStart()) > -1) {
                    realLineSelected = textSpan.getPositionLineStart(textSpan.getSelectionStart());
                }
                isOpenActionMode = true;
                if (!isShowDialog && realLineSelected == positionLine) {
                    if (positionLine == 0 && positionLineRoot == -1 && positionLineEnd == -1) {
                        textItemMenuButton.setY(heightPosition);
                        textItemMenuButton.setVisibility(View.VISIBLE);
                        showAdd();
                    } else {
                        positionLineRoot = positionLine;
                        if (positionLineEnd != -1) {
                            textItemMenuButton.setY(heightPosition);
                            textItemMenuButton.setVisibility(View.VISIBLE);
                            showAdd();
                        }
                        positionLineEndRoot = positionLineEnd;

                        if (positionLineEndRoot == -1 && modeRoot != null) {
                            modeRoot.finish();
                        }
                    }
                }
            }

            // If the button was hidden, the tap re-enables action mode handling before the button
            // is hidden. A tap whose height differs from the tracked value records it, moves the
            // button there and calls clickSpan unless the select-action dialog is already shown. A
            // second tap at the same height clears tracking instead.
            @Override
            public void onClickChanged(int position, int heightPosition) {
                isOpenActionMode = textItemMenuButton.getVisibility() == View.GONE ? true : isOpenActionMode;
                textItemMenuButton.setVisibility(View.GONE);
                if (!isShowDialog && isOpenActionMode) {
                    if (heightPosition != positionLineRoot) {
                        positionLineRoot = heightPosition;
                        textItemMenuButton.setY(heightPosition);

                        // min and max here are whatever was last left in them: the selection
                        // range, a tapped span, or the last span rendered by updateList.
                        if (max >= position && position >= min) {
                            textItemMenuButton.setVisibility(View.GONE);
                        }

                        if (!DialogUtil.isShowSelectedAcion()) {
                            clickSpan(position);
                        }
                    } else {
                        positionLineRoot = -1;
                        positionLineEndRoot = -1;
                        textItemMenuButton.setVisibility(View.GONE);
                    }
                } else {
                    isOpenActionMode = true;
                }
            }

        };
        textSpan.setOnSelectionViewListener(listener);
    }

    /**
     * Cancels the open link dialog, if any; its dismiss listener then clears the reference.
     */
    public void closeDialog() {
        if (bookDialog != null) {
            bookDialog.cancel();
        }
    }

    /**
     * With no link dialog open and the tap inside the current selection, the first URLSpan under
     * the tap opens a BookDialog for its converted URL; a tap while a dialog is open dismisses it.
     * It then arms the menu button for the first bookmark or note covering the tap, in sorted
     * order, or failing that the first matching SpanItem.
     */
    private void clickSpan(final int position) {
        if (!hideSelectActionDialog) {
            URLSpan[] urlSpans;

            if (bookDialog == null && position <= textSpan.getSelectionEnd() && position >= textSpan.getSelectionStart()) {
                urlSpans = builder.getSpans(position,
                        position, URLSpan.class);
                if (urlSpans.length > 0) {

                    bookDialog = new BookDialog((Activity) mContext, UrlUtil.converUrl(urlSpans[0].getURL()), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            positionLineRoot = -1;
                            positionLineEndRoot = -1;
                            bookDialog = null;
                        }
                    }, mScrollHandler.getPositionReturn());
                    bookDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    bookDialog.setPageCurrent(pagePosition);
                    bookDialog.show();
                    // The new dialog is posted on the EventBus so subscribers can track it.
                    EventBus.getDefault().post(new CreateDialogEvent(bookDialog));
                }
            } else if (bookDialog != null) {
                bookDialog.dismiss();
            }

            sortListNoColor(listNoColor);

            textItemMenuButton.setVisibility(View.GONE);
            for (BookSpan bookSpan : listNoColor) {
                // The +1 counts the marker character drawn right after the span: for a bookmark at
                // offset positions 10..15, taps at 10 through 16 match.
                if (bookSpan.getStartOffsetPosition() <= position && bookSpan.getEndOffsetPosition() + 1 >= position) {
                    showAddClick(bookSpan.getStartPosition(), bookSpan.getEndPosition());
                    return;
                }
            }

            for (SpanItem spanItem : listSpan) {
                if (spanItem.getPositionSpanMin() <= position && spanItem.getPositionMax() + 1 >= position) {
                    showAddClick(spanItem.getPositionSpanMin(), spanItem.getPositionMax());
                    return;
                }
            }
        } else {
            hideSelectActionDialog = false;
            positionLineRoot = -1;
        }
    }

    /**
     * Keeps the exactPhrase value from the last setSearchText call.
     */
    public void updateView(Object model, String searchText) {
        setSearchText(searchText, exactPhrase);
        updateView(model);
    }

    /**
     * Reads fonts and sizes, e.g. a font range of 10..40 gives oneCutSizeSp 10. It sets the bare
     * text first, hiding rlMain, and posts the full rebuild so initSpan and textSpan.init run on a
     * later message pass; the row is shown only once spans are applied.
     */
    @Override
    public void updateView(Object model) {
        rlMain.setVisibility(View.INVISIBLE);

        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(layoutParams);

        mContext = itemView.getContext();
        textSizeSpMax = mContext.getResources().getInteger(R.integer.max_font_size);
        textSizeSpMin = mContext.getResources().getInteger(R.integer.min_font_size);
        correctSizeDefault = mContext.getResources().getDimensionPixelSize(R.dimen.button_size);
        oneCutSizeSp = (textSizeSpMax - textSizeSpMin) / 3;

        preferences.restore();
        textSizeSp = (int) preferences.getTextSize();
        lineSpacing = preferences.getSpacing();
        typeface = preferences.getTypeface();
        updateSizeButton(textItemMenuButton);

        mModel = (Paragraph) model;

        // Null span lists are replaced with empty ones, so later code can add to and iterate them
        // without checks.
        if (mModel.getBookSpanList() == null) {
            mModel.setBookSpanList(new ArrayList<BookSpan>());
        }

        if (mModel.getBookSpanListNoColor() == null) {
            mModel.setBookSpanListNoColor(new ArrayList<BookSpan>());
        }

        textItemMenuButton.setVisibility(View.GONE);
        textSpan.setTypeface(typeface);
        textSpan.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        textSpan.setLineSpacing(0.0f, lineSpacing);

        SpannableString textSp = new SpannableString(Html.fromHtml(mModel.getText()));

        builder = new SpannableStringBuilder().append(textSp);

        if (listSpan == null) {
            listSpan = new ArrayList<SpanItem>();
        }

        textSpan.setText(builder, BufferType.SPANNABLE);
        textSpan.post(new Runnable() {
            @Override
            public void run() {
                // The builder is made again from the HTML because initSpan inserts markers into
                // whatever builder it is given.
                builder = new SpannableStringBuilder().append(new SpannableString(Html.fromHtml(mModel.getText())));
                initSpan();
                textSpan.setText(builder, BufferType.SPANNABLE);
                rlMain.setVisibility(View.VISIBLE);
                updateColorBack();
            }
        });
    }

    /**
     * Passes the line height, bookmark bitmap width and both span lists to textSpan.init, which
     * draws the backgrounds itself; no color span is set on the builder. Each background type then
     * gets a SpanItem with its color code, and other types are skipped.
     */
    private void addSpanColor(List<BookSpan> list) {
        textSpan.init(textSpan.getLineHeight(), bookmarkBm.getWidth(), list, listNoColor);
        if (list == null || list.isEmpty()) {
            return;
        }
        for (BookSpan bookSpan : list) {
            // Offset positions: a span at 4..9 with offset 2 is recorded as 6..11 in the displayed
            // text.
            min = bookSpan.getStartPosition() + bookSpan.getOffsetPosition();
            max = bookSpan.getEndPosition() + bookSpan.getOffsetPosition();

            switch (bookSpan.getBookSpanType()) {
                case BackgroundBlue: {
                    listSpan.add(new SpanItem(bookSpan, BLUE, min, max));
                    break;
                }
                case BackgroundPink: {
                    listSpan.add(new SpanItem(bookSpan, RED, min, max));
                    break;
                }
                case BackgroundYellow: {
                    listSpan.add(new SpanItem(bookSpan, YELLOW, min, max));
                    break;
                }
                case BackgroundGreen: {
                    listSpan.add(new SpanItem(bookSpan, GREEN, min, max));
                    break;
                }

                default:
            }
        }
    }

    /**
     * The search text is one needle for an exact phrase, or else split on single spaces. Each word
     * is found case-insensitively, starting one past the last hit, so "love" in "Love one another
     * in love" is highlighted at 0 and 20. Hits swap the day and night title colors as foreground
     * and background, depending on night mode.
     */
    private void initSearch() {
        String[] words;
        if (exactPhrase) {
            words = new String[1];
            words[0] = searchText;
        } else {
            words = searchText.split(" ");
        }
        for (String param : words) {
            int index = -1;
            while (true) {
                index = builder.toString().toLowerCase().indexOf(param.toLowerCase(), index + 1);
                if (index >= 0) {
                    int colorBackground;
                    if (preferences.isNightMode()) {
                        colorBackground = mContext.getResources().getColor(R.color.night_title_book);
                    } else {
                        colorBackground = mContext.getResources().getColor(R.color.day_title_book);
                    }
                    int colorForeground = preferences.isNightMode() ? mContext.getResources().getColor(R.color.day_title_book) : mContext.getResources().getColor(R.color.night_title_book);

                    builder.setSpan(new ForegroundColorSpan(colorForeground),
                            index, index + param.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new BackgroundColorSpan(colorBackground),
                            index, index + param.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    if (index < builder.toString().length()) {
                        continue;
                    }
                }

                break;
            }
        }
    }

    private void sortListNoColor(List<BookSpan> list) {
        java.util.Collections.sort(list, new BookSpanComparator());
    }

    private void sortListSpan() {
        java.util.Collections.sort(listSpan, new SpanItemComparator());
    }

    /**
     * Takes the model's span lists fresh, sorting the no-color list before updateList inserts
     * markers, since insertion indexes assume sorted order.
     */
    private void initSpan() {
        if (listSpan.size() != 0) {
            listSpan.clear();
        }
        List<BookSpan> list = mModel.getBookSpanList();
        listNoColor = mModel.getBookSpanListNoColor();
        sortListNoColor(listNoColor);

        updateList(list);
    }

    /**
     * Renders from the BookSpans of listSpan rather than the model, over a fresh builder, so
     * listSpan must already hold every span to show before this call.
     */
    private void updateListItems() {
        List<BookSpan> list = new ArrayList<BookSpan>();
        for (SpanItem spanItem : listSpan) {
            list.add(spanItem.getBookSpan());
        }

        SpannableString textSp = new SpannableString(Html.fromHtml(mModel.getText()));

        builder = new SpannableStringBuilder().append(textSp);

        listSpan.clear();

        updateList(list);
    }

    /**
     * Markers go in first, then offsets are recomputed by editList and search hits are
     * highlighted, then underline, bookmark and note spans are set. Background colors are then
     * passed on by addSpanColor, or for an empty list the view gets the just-cleared listSpan. A
     * bookmark or note whose range is already in listSpan makes the method return at once,
     * skipping the remaining spans and addSpanColor.
     */
    private void updateList(List<BookSpan> list) {
        // insert a marker character after each bookmark/note span
        for (int i = 0; i < listNoColor.size(); i++) {
            // Only the first of several markers sharing a start or end shows "."; the others
            // insert a space.
            boolean isShowSymbol = true;
            BookSpan curSpan = listNoColor.get(i);
            if (i > 0) {
                BookSpan oldSpan = listNoColor.get(i - 1);
                if (curSpan.getStartPosition() == oldSpan.getStartPosition() || curSpan.getEndPosition() == oldSpan.getEndPosition()) {
                    isShowSymbol = false;
                }
            }
            // The i markers already inserted push later text right, so the i-th span's end moves
            // by i: ends at 5 and 12 give insert points 5 and 13.
            int value = curSpan.getEndPosition() + i;

            boolean isReset = false;
            for (BookSpan bookSpan : list) {
                if (!bookSpan.getBookSpanType().equals(BookSpanType.Bookmark) && !bookSpan.getBookSpanType().equals(BookSpanType.Note)) {
                    if (bookSpan.getEndPosition() > curSpan.getEndPosition() && bookSpan.getStartPosition() < curSpan.getStartPosition()) {
                        isReset = true;
                    }
                }
            }
            // A span strictly inside a non-marker span is inserted at its own end position,
            // without the shift.
            if (isReset) {
                value = value - i;
            }

            // An insert point past the text end is clamped to one before the end: length 20 and
            // value 22 insert at 19.
            int textLength = builder.length();
            if (textLength < value) {
                value = textLength - 1;
            }

            builder = new SpannableStringBuilder().append(builder.subSequence(0, value))
                    .append(isShowSymbol ? B_SYMBOL : B_EMPTY_SYMBOL)
                    .append(builder.subSequence(value, builder.length()));
        }
        editList(list);

        if (searchText.length() > 0) {
            initSearch();
        }

        if (list != null) {
            if (!list.isEmpty()) {
                for (BookSpan bookSpan : list) {

                    // Extra shift for the image when other markers sit at the same end or start,
                    // so it lands on this span's own marker.
                    int offset = countStackedMarkers(list, bookSpan);

                    min = bookSpan.getStartPosition() + bookSpan.getOffsetPosition();
                    max = bookSpan.getEndPosition() + bookSpan.getOffsetPosition();

                    // A bookmark or note strictly inside another span drops its offset and is
                    // placed at its plain positions.
                    if (bookSpan.getBookSpanType().equals(BookSpanType.Bookmark) || bookSpan.getBookSpanType().equals(BookSpanType.Note)) {
                        for (BookSpan bookRoot : list) {
                            if (bookRoot.getEndPosition() > bookSpan.getEndPosition() && bookRoot.getStartPosition() < bookSpan.getStartPosition()) {
                                min = min - bookSpan.getOffsetPosition();
                                max = max - bookSpan.getOffsetPosition();

                                break;
                            }
                        }
                    }

                    switch (bookSpan.getBookSpanType()) {
                        case Underline: {
                            UnderlineSpan underlineSpan = new UnderlineSpan();
                            builder.setSpan(underlineSpan, min, max,
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            listSpan.add(new SpanItem(bookSpan, underlineSpan, min, max));

                            break;
                        }

                        case Bookmark: {
                            // Skipped when listSpan already holds a bookmark with the same range;
                            // a note already there switches the icon to the combined bitmap.
                            if (!isOverlapPosition(BookSpanType.Bookmark)) {
                                CenterImageSpan imageSpan = new CenterImageSpan(mContext, isOverlapPosition(BookSpanType.Note) ? bookmarkNoteBm : bookmarkBm,
                                        lineSpacing);
                                StyleSpan styleSpan = new StyleSpan(Typeface.ITALIC);

                                BookmarkSpan bookmarkSpan = new BookmarkSpan(styleSpan, imageSpan);
                                listSpan.add(new SpanItem(bookSpan, bookmarkSpan, min, max));
                                // The image covers exactly the inserted marker character, and the
                                // italic style covers the span's text.
                                builder.setSpan(imageSpan, max + offset, max + 1 + offset,
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                                builder.setSpan(styleSpan, min, max,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                return;
                            }

                            break;
                        }

                        case Note: {
                            if (!isOverlapPosition(BookSpanType.Note)) {
                                CenterImageSpan imageSpan = new CenterImageSpan(mContext, isOverlapPosition(BookSpanType.Bookmark) ? bookmarkNoteBm : noteBm,
                                        lineSpacing);
                                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD_ITALIC);

                                NoteSpan noteSpan = new NoteSpan(styleSpan, imageSpan);
                                listSpan.add(new SpanItem(bookSpan, noteSpan, min, max));
                                // If the marker index is out of range, the failure is logged to
                                // Crashlytics with the positions and the paragraph text, and the
                                // bold-italic style is still applied.
                                try {
                                    builder.setSpan(imageSpan, max + offset, max + 1 + offset,
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                } catch (Exception e) {
                                    Log.e(e.getMessage(), e.getMessage(), e);
                                    String message = e.getMessage();
                                    message += " :: max + offset = " + max + " + " + offset + " || max + 1 + offset=" + max + "+" + 1 + "+" + offset;
                                    message += " :: text=" + mModel.getText();
                                    Crashlytics.logException(new IndexOutOfBoundsException(message));
                                }
                                builder.setSpan(styleSpan, min, max,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                return;
                            }

                            break;
                        }

                        default:
                    }

                }

                addSpanColor(list);
            } else {
                refreshList();

                updateColorBack(listSpan);
            }
        }
    }

    /**
     * Returns 0 for spans other than bookmarks and notes. Otherwise it counts spans ending at the
     * same place but starting earlier, of any type, plus bookmarks or notes starting at the same
     * place but ending earlier. Example: bookmark 0..8 and note 3..8 give the note 1.
     */
    private int countStackedMarkers(List<BookSpan> list, BookSpan bookSpan) {
        int offset = 0;
        for (BookSpan bookSpanOld : list) {
            if (!bookSpan.getBookSpanType().equals(BookSpanType.Bookmark) && !bookSpan.getBookSpanType().equals(BookSpanType.Note)) {
                continue;
            }
            if (bookSpan.getEndPosition() == bookSpanOld.getEndPosition() && bookSpan.getStartPosition() > bookSpanOld.getStartPosition()) {
                offset++;
            }

            if (bookSpan.getStartPosition() == bookSpanOld.getStartPosition() && bookSpan.getEndPosition() > bookSpanOld.getEndPosition()) {
                if (bookSpanOld.getBookSpanType().equals(BookSpanType.Bookmark) || bookSpanOld.getBookSpanType().equals(BookSpanType.Note)) {
                    offset++;
                }
            }

        }

        return offset;
    }

    /**
     * Checks listSpan for an item of the type whose item range equals the current min and max.
     */
    private boolean isOverlapPosition(BookSpanType type) {
        for (SpanItem spanItem : listSpan) {
            if (spanItem.getBookSpan().getBookSpanType().equals(type)) {
                if (spanItem.getPositionMin() == min && spanItem.getPositionMax() == max) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Whether a note spans min..max of the plain text (the BookSpan's positions, without the
     * marker characters shown before it).
     */
    private boolean isNoteSpanPosition() {
        for (SpanItem spanItem : listSpan) {
            if (spanItem.getSpanNote() != null && spanItem.getPositionSpanMin() == min && spanItem.getPositionSpanMax() == max) {
                return true;
            }
        }

        return false;
    }

    /**
     * On dismissal, the shared dialog is cleared, the next tap is flagged to be ignored, the
     * button is hidden and the action mode is finished; an IllegalStateException from finishing is
     * only logged.
     */
    private void showDialog() {
        float pageSelStart = mScrollHandler.getOffsetCoefficient(itemPosition);
        DialogUtil.showSelectActionDialog((Activity) itemView.getContext(), pageSelStart, this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogUtil.clearSelectActionDialog();
                hideSelectActionDialog = true;
                positionLineRoot = -1;
                positionLineEndRoot = -1;
                textItemMenuButton.setVisibility(View.GONE);
                isShowDialog = false;
                try {
                    if (modeRoot != null) {
                        modeRoot.finish();
                    }
                } catch (IllegalStateException e) {
                    Log.e("", e.getMessage(), e);
                }
            }
        });
    }

    /**
     * The range is read when the button is clicked, not when it appears. Math.min and Math.max
     * order a backward selection (start 12, end 4 gives 4..12), and Math.max(0, …) turns a -1 into
     * 0. An unfocused view gives 0..0 and an empty selectedText.
     */
    private void showAdd() {
        textItemMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowDialog = true;
                min = 0;
                max = 0;

                if (textSpan.isFocused()) {
                    selStart = textSpan.getSelectionStart();
                    selEnd = textSpan.getSelectionEnd();

                    min = Math.max(0, Math.min(selStart, selEnd));
                    max = Math.max(0, Math.max(selStart, selEnd));
                }
                selectedText = textSpan.getText().subSequence(min, max);

                showDialog();
            }
        });
    }

    /**
     * Unlike showAdd, the range is stored right away, so min and max already hold the tapped
     * span's range while the button is shown.
     */
    private void showAddClick(final int selStart, final int selEnd) {
        textItemMenuButton.setVisibility(View.VISIBLE);
        min = Math.max(0, Math.min(selStart, selEnd));
        max = Math.max(0, Math.max(selStart, selEnd));

        textItemMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowDialog = true;

                selectedText = textSpan.getText().subSequence(min, max);

                showDialog();
            }
        });
    }

    /**
     * Every action works on the current min and max. A null action only resets line tracking and
     * hides the button.
     */
    @Override
    public void actionSelected(DialogActions action, DialogDataBookmark mDataBookmark) {
        positionLineRoot = -1;
        positionLineEndRoot = -1;

        textItemMenuButton.setVisibility(View.GONE);

        if (action != null) {
            switch (action) {
                case bookmark: {
                    addRemBookmarkSpan(BOOKMARK, mDataBookmark.getPageSelStart());

                    break;
                }

                case note: {
                    addRemNoteSpan(mDataBookmark.getPageSelStart());

                    break;
                }

                case blue: {
                    addRemBackgroundSpan(BLUE, mDataBookmark.getPageSelStart());
                    break;
                }

                case yellow: {
                    addRemBackgroundSpan(YELLOW, mDataBookmark.getPageSelStart());
                    break;
                }

                case red: {
                    addRemBackgroundSpan(RED, mDataBookmark.getPageSelStart());
                    break;
                }

                case green: {
                    addRemBackgroundSpan(GREEN, mDataBookmark.getPageSelStart());
                    break;
                }

                case uline: {
                    addRemBackgroundSpan(UNDERLINE, mDataBookmark.getPageSelStart());
                    break;
                }

                case off: {
                    removeAllBackgroundSpan(mDataBookmark.getPageSelStart());
                    break;
                }

                case copy: {
                    copyString();

                    break;
                }

                case share: {
                    // The selection goes through Html.fromHtml so the shared text is plain,
                    // offered through a chooser titled "Share Text".
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(selectedText.toString()).toString());
                    itemView.getContext().startActivity(Intent.createChooser(share, "Share Text"));

                    break;
                }
                default:
            }

            positionLineRoot = -1;
        }
    }

    /**
     * Drops each "." marker unless it is followed by a space and an uppercase letter, as at a
     * sentence end: "light. and" becomes "light and". The last two characters are copied
     * unchanged, and texts of three characters or fewer are copied as they are.
     */
    private void copyString() {
        ClipboardManager myClipboard = (ClipboardManager) itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        String text = Html.fromHtml(selectedText.toString()).toString();
        String newText = "";

        if (text != null && text.length() > 3) {
            for (int i = 0; i < text.length() - 2; i++) {
                if (text.substring(i, i + 1).equals(B_SYMBOL)) {
                    if (text.substring(i + 1, i + 2).equals(B_EMPTY_SYMBOL) &&
                            Character.isUpperCase(text.substring(i + 2, i + 3).codePointAt(0))) {
                        newText += text.substring(i, i + 1);
                    }
                } else {
                    newText += text.substring(i, i + 1);
                }
            }

            newText += text.substring(text.length() - 2, text.length() - 1);
            newText += text.substring(text.length() - 1, text.length());
        } else {
            newText = text;
        }

        ClipData myClip;
        myClip = ClipData.newPlainText("text", newText);

        myClipboard.setPrimaryClip(myClip);

        BibleToast.showShortDurationToast(itemView.getContext(), R.string.copied);
    }

    /**
     * The offset counts no-color spans starting before min: markers starting at 2 and 7 with min 9
     * give 2. A code outside the listed ones leaves the type null.
     */
    private BookSpan initBookSpan(int typeCode, String withText) {
        int offset = 0;
        for (BookSpan bookSpan : listNoColor) {
            if (min > bookSpan.getStartPosition()) {
                offset++;
            }
        }

        BookSpan bookSpan = createBookSpan(offset, withText);

        BookSpanType type = null;
        switch (typeCode) {
            case BLUE: {
                type = BookSpanType.BackgroundBlue;
                break;
            }
            case YELLOW: {
                type = BookSpanType.BackgroundYellow;
                break;
            }
            case RED: {
                type = BookSpanType.BackgroundPink;
                break;
            }
            case GREEN: {
                type = BookSpanType.BackgroundGreen;

                break;
            }
            case UNDERLINE: {
                type = BookSpanType.Underline;

                break;
            }
            case NOTE: {
                type = BookSpanType.Note;

                break;
            }
            case BOOKMARK: {
                type = BookSpanType.Bookmark;

                break;
            }
            default:
        }
        bookSpan.setBookSpanType(type);

        return bookSpan;
    }

    /**
     * Copies the verse identity from the model, stamps the current time and stores the current min
     * and max as the span's positions.
     */
    private BookSpan createBookSpan(int offset, String withText) {
        BookSpan bookSpan = new BookSpan();
        bookSpan.setCommentId(mModel.getCommentId());
        bookSpan.setPosition(mModel.getPosition());
        bookSpan.setChapterId(mModel.getChapterId());
        bookSpan.setChapterRootId(mModel.getChapterRootId());
        bookSpan.setDate(new Date().getTime());

        bookSpan.setStartPosition(min);
        bookSpan.setEndPosition(max);
        bookSpan.setOffsetPosition(offset);
        if (withText != null) {
            bookSpan.setText(withText);
        }
        return bookSpan;
    }

    /**
     * The span is added to the model list before the insert, and since it is the same object, the
     * database id set afterwards is also in the model. correctDownSpan is called only when the
     * range had no overlapping span.
     */
    private BookSpan saveBookSpan(int typeCode, String withText, boolean isOffset) {
        BookSpan bookSpan = initBookSpan(typeCode, withText);

        mModel.getBookSpanList().add(bookSpan);

        if (isOffset) {
            bookSpan.correctDownSpan();
        }

        long id = bibleDB.createBookSpan(bookSpan);
        bookSpan.setId(id);

        return bookSpan;
    }

    /**
     * Writes the rebuilt span under the existing id, then swaps it in for the first model entry
     * with the same start, end and type; the rendered text is not rebuilt here.
     */
    private void updateBookSpan(long idRoot, int typeCode, String withText) {
        BookSpan bookSpan = initBookSpan(typeCode, withText);
        bookSpan.setId(idRoot);

        bibleDB.updateBookSpan(bookSpan);

        for (BookSpan tempBookSpan : mModel.getBookSpanList()) {
            if (tempBookSpan.getStartPosition() == bookSpan.getStartPosition() &&
                    tempBookSpan.getEndPosition() == bookSpan.getEndPosition() &&
                    tempBookSpan.getBookSpanType().equals(bookSpan.getBookSpanType())) {
                mModel.getBookSpanList().set(mModel.getBookSpanList().indexOf(tempBookSpan), bookSpan);
                break;
            }
        }
    }

    private void removeBookSpan(BookSpan bookSpan) {
        mModel.getBookSpanList().remove(bookSpan);

        List<Long> listIdRemove = new ArrayList<Long>();
        listIdRemove.add(bookSpan.getId());

        bibleDB.deleteBookSpanByIds(listIdRemove);
    }

    /**
     * After the model and database removal, offsets are recomputed, the text is rebuilt from
     * listSpan and the view gets the new list.
     */
    private void removeAllBookSpan(List<Long> listIdRemove, List<BookSpan> listBookRemove) {
        if (!listBookRemove.isEmpty()) {
            for (BookSpan bookSpan : listBookRemove) {
                mModel.getBookSpanList().remove(bookSpan);
            }
        }

        bibleDB.deleteBookSpanByIds(listIdRemove);
        refreshList();

        updateListItems();
        updateColorBack(listSpan);
    }

    /**
     * Collects every underline or color item lying inside min..max on either of its ranges,
     * removes underlines from the builder at once, then drops the items, deletes them from the
     * database and rebuilds. Bookmarks and notes inside the range are kept.
     */
    private void removeAllBackgroundSpan(float pageSelStart) {


        List<Integer> containsPosition = new ArrayList<Integer>();
        for (SpanItem spanItem : listSpan) {
            if ((spanItem.getPositionSpanMin() >= min && spanItem.getPositionSpanMax() <= max) || (spanItem.getPositionMin() >= min && spanItem.getPositionMax() <= max)) {
                if (spanItem.getSpanUnderline() != null) {
                    builder.removeSpan(spanItem.getSpanUnderline());
                    containsPosition.add(listSpan.indexOf(spanItem));
                }

                if (spanItem.isColorSpan()) {
                    containsPosition.add(listSpan.indexOf(spanItem));
                }
            }
        }

        List<SpanItem> listRemove = new ArrayList<SpanItem>();
        List<Long> listIdRemove = new ArrayList<Long>();
        List<BookSpan> listBookRemove = new ArrayList<BookSpan>();

        for (Integer position : containsPosition) {
            listRemove.add(listSpan.get(position));
            listBookRemove.add(listSpan.get(position).getBookSpan());
            listIdRemove.add(listSpan.get(position).getId());
        }

        if (!listRemove.isEmpty()) {
            for (SpanItem spanItem : listRemove) {
                listSpan.remove(spanItem);
            }
        }

        removeAllBookSpan(listIdRemove, listBookRemove);

        textSpan.updateNoColorList(listNoColor);

        EventBus.getDefault().post(new UpdateHolderEvent(pagePosition, itemPosition, pageSelStart));

        textSpan.setText(builder, BufferType.SPANNABLE);
    }

    /**
     * Each item's offset becomes the number of markers ending at or before its start: markers
     * ending at 3 and 10 give a span starting at 10 an offset of 2.
     */
    private void refreshList() {
        for (SpanItem spanItem : listSpan) {
            spanItem.getBookSpan().setOffsetPosition(0);

            for (BookSpan bookSpan : listNoColor) {
                if (spanItem.getBookSpan().getStartPosition() >= bookSpan.getEndPosition()) {
                    spanItem.getBookSpan().upOffsetPosition();
                }
            }
        }
    }

    /**
     * Toggles a bookmark on min..max. A same-range bookmark is removed; a same-range note, or a
     * span containing the range, makes the new one use the combined bitmap and skip
     * correctDownSpan. Matches on the item range rewrite min and max to the plain range first. The
     * scan stops after a match only when the bookmark was found at an index above 0.
     */
    private void addRemBookmarkSpan(int typeCode, float pageSelStart) {
        int containsPosition = -1;
        boolean isOffset = true;

        sortListSpan();
        for (SpanItem spanItem : listSpan) {
            if ((spanItem.getPositionSpanMin() == min && spanItem.getPositionSpanMax() == max) || (spanItem.getPositionMin() == min && spanItem.getPositionMax() == max)) {
                if (spanItem.getSpanBookmark() != null) {
                    containsPosition = listSpan.indexOf(spanItem);
                    if (spanItem.getPositionMin() == min && spanItem.getPositionMax() == max) {
                        min = spanItem.getPositionSpanMin();
                        max = spanItem.getPositionSpanMax();
                    }
                }

                if (spanItem.getSpanNote() != null) {
                    if (spanItem.getPositionMin() == min && spanItem.getPositionMax() == max) {
                        min = spanItem.getPositionSpanMin();
                        max = spanItem.getPositionSpanMax();
                    }

                    isOffset = false;
                }

                if (containsPosition <= 0) {
                    continue;
                }

                break;
            } else if ((spanItem.getPositionMin() <= min && spanItem.getPositionMax() >= max)) {
                // The range is moved to plain positions only when textSpan reports the selection
                // end aligned with the containing item's end.
                if (textSpan.isAligned(max, spanItem.getPositionMax())) {
                    correctMinMax(spanItem);
                }

                isOffset = false;

                break;
            }
        }

        if (containsPosition == -1) {
            if (isOverlapPosition(BookSpanType.Bookmark)) {
                return;
            }

            CenterImageSpan imageSpan = new CenterImageSpan(mContext, !isOffset ? bookmarkNoteBm : bookmarkBm,
                    lineSpacing);
            StyleSpan styleSpan = new StyleSpan(Typeface.ITALIC);

            BookmarkSpan bookmarkSpan = new BookmarkSpan(styleSpan, imageSpan);

            BookSpan bookSpan = saveBookSpan(typeCode, null, isOffset);

            bookSpan.setOffsetPosition(0);

            // The new bookmark's offset counts markers starting at or before min, leaving out a
            // note with the exact same range, since both share the same place.
            for (BookSpan bookSpanTemp : listNoColor) {
                if (bookSpanTemp.getStartPosition() <= min) {
                    if (bookSpanTemp.getStartPosition() == min && bookSpanTemp.getEndPosition() == max) {
                        continue;
                    }
                    bookSpan.upOffsetPosition();
                }
            }

            listNoColor.add(bookSpan);
            sortListNoColor(listNoColor);

            SpanItem spanItem = new SpanItem(bookSpan, bookmarkSpan, bookSpan.getStartOffsetPosition(), bookSpan.getEndOffsetPosition());
            listSpan.add(spanItem);

            refreshList();
        } else {
            removeBookSpan(listSpan.get(containsPosition).getBookSpan());

            SpanItem spanItem = listSpan.get(containsPosition);

            listSpan.remove(spanItem);
            listNoColor.remove(spanItem.getBookSpan());
            sortListNoColor(listNoColor);

            refreshList();
        }

        // The view gets the new marker list before the text is rebuilt and set.
        textSpan.updateNoColorList(listNoColor);

        updateListItems();

        EventBus.getDefault().post(new UpdateHolderEvent(pagePosition, itemPosition, pageSelStart));

        textSpan.setText(builder, BufferType.SPANNABLE);
    }

    /**
     * Callback passed to the note dialog, with the plain-text range the dialog was opened for.
     */
    @Override
    public void addANote(long id, String note, float pageSelStart, int min, int max) {
        this.min = min;
        this.max = max;
        // An existing note with a positive id at this range is edited in place; otherwise a new
        // note is created. The dialog hands back the note's range in the plain text.
        if (isNoteSpanPosition() && id > 0) {
            updateBookSpan(id, NOTE, note);
        } else {
            // For a new note, a same-range bookmark switches to the combined icon, and a
            // containing span moves the range to plain positions via correctMinMax. The offset
            // loop below compares against the min parameter, not the field, which may have been
            // rewritten.
            boolean isOffset = true;

            sortListSpan();
            for (SpanItem spanItem : listSpan) {
                if (((spanItem.getPositionSpanMin() == min && spanItem.getPositionSpanMax() == max) || (spanItem.getPositionMin() == min && spanItem.getPositionMax() == max))
                        && spanItem.getSpanBookmark() != null) {
                    if (spanItem.getPositionMin() == min && spanItem.getPositionMax() == max) {
                        this.min = spanItem.getPositionSpanMin();
                        this.max = spanItem.getPositionSpanMax();
                    }
                    isOffset = false;

                    break;
                } else if ((spanItem.getPositionSpanMin() <= min && spanItem.getPositionSpanMax() >= max) || (spanItem.getPositionMin() <= min && spanItem.getPositionMax() >= max)) {
                    correctMinMax(spanItem);

                    isOffset = false;

                    break;
                }
            }

            CenterImageSpan imageSpan = new CenterImageSpan(mContext, !isOffset ? bookmarkNoteBm : noteBm,
                    lineSpacing);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD_ITALIC);

            NoteSpan noteSpan = new NoteSpan(styleSpan, imageSpan);

            BookSpan bookSpan = saveBookSpan(NOTE, note, isOffset);

            bookSpan.setOffsetPosition(0);

            for (BookSpan bookSpanTemp : listNoColor) {
                if (bookSpanTemp.getStartPosition() <= min) {
                    bookSpan.upOffsetPosition();
                }
            }

            listNoColor.add(bookSpan);
            sortListNoColor(listNoColor);

            SpanItem spanItem = new SpanItem(bookSpan, noteSpan, bookSpan.getStartOffsetPosition(), bookSpan.getEndOffsetPosition());
            listSpan.add(spanItem);

            refreshList();

            textSpan.updateNoColorList(listNoColor);

            updateListItems();

            EventBus.getDefault().post(new UpdateHolderEvent(pagePosition, itemPosition, pageSelStart));

            textSpan.setText(builder, BufferType.SPANNABLE);
        }

    }

    /**
     * Deletes the note matching min..max on either range, moving each bound to its plain position
     * separately; the last match in listSpan wins. With no match nothing changes.
     */
    @Override
    public void delANote(long id, float pageSelStart) {
        int containsPosition = -1;
        for (SpanItem spanItem : listSpan) {
            if ((spanItem.getPositionSpanMin() == min && spanItem.getPositionSpanMax() == max) || (spanItem.getPositionMin() == min && spanItem.getPositionMax() == max)) {
                if (spanItem.getSpanNote() != null) {

                    if (spanItem.getPositionMin() == min) {
                        min = spanItem.getPositionSpanMin();
                    }

                    if (spanItem.getPositionMax() == max) {
                        max = spanItem.getPositionSpanMax();
                    }

                    containsPosition = listSpan.indexOf(spanItem);
                }
            }
        }

        if (containsPosition != -1) {
            removeBookSpan(listSpan.get(containsPosition).getBookSpan());

            SpanItem spanItem = listSpan.get(containsPosition);

            listSpan.remove(spanItem);
            listNoColor.remove(spanItem.getBookSpan());
            sortListNoColor(listNoColor);

            refreshList();

            textSpan.updateNoColorList(listNoColor);

            updateListItems();

            EventBus.getDefault().post(new UpdateHolderEvent(pagePosition, itemPosition, pageSelStart));

            textSpan.setText(builder, BufferType.SPANNABLE);
        }
    }

    /**
     * Adds nothing itself: it opens the note dialog with the existing note's id, or -1 for a new
     * note, and the result comes back through addANote or delANote.
     */
    private void addRemNoteSpan(float pageSelStart) {
        int containsPosition = -1;

        for (SpanItem spanItem : listSpan) {
            if ((spanItem.getPositionSpanMin() == min && spanItem.getPositionSpanMax() == max) || (spanItem.getPositionMin() == min && spanItem.getPositionMax() == max)) {
                if (spanItem.getSpanNote() != null) {
                    containsPosition = listSpan.indexOf(spanItem);
                    if (spanItem.getPositionMin() == min) {
                        min = spanItem.getPositionSpanMin();
                    }

                    if (spanItem.getPositionMax() == max) {
                        max = spanItem.getPositionSpanMax();
                    }
                }
            }
        }

        String title = bibleDB.getTitleName(mModel.getChapterId(), mModel.getCommentId());
        if (containsPosition == -1) {
            DialogUtil.showAddANoteDialog((Activity) itemView.getContext(), -1, title, pageSelStart, this, min, max);
        } else {
            DialogUtil.showAddANoteDialog((Activity) itemView.getContext(), listSpan.get(containsPosition).getId(), title, pageSelStart, this, min, max);
        }
    }

    /**
     * If no note has this id, min and max keep their previous values; if several match, the last
     * wins.
     */
    public void openNoteDialog(long noteId, float pageSelStart) {
        // The dialog gets the plain-text range of the note it opens, as a tap on the note gives.
        for (SpanItem spanItem : listSpan) {
            if (spanItem.getSpanNote() != null && spanItem.getId() == noteId) {
                min = spanItem.getPositionSpanMin();
                max = spanItem.getPositionSpanMax();
            }
        }
        String title = bibleDB.getTitleName(mModel.getChapterId(), mModel.getCommentId());
        DialogUtil.showAddANoteDialog((Activity) itemView.getContext(), noteId, title, pageSelStart, this, min, max);
    }

    /**
     * Iterates a copy of listSpan, since matches are removed from listSpan inside the loop. A
     * same-range underline or same-color item toggles off; a same-range item of another color is
     * deleted and replaced by the new color, e.g. yellow on blue leaves only yellow. A same-range
     * item of another kind, or a span containing the range, moves the range to plain positions and
     * stops the scan.
     */
    private void addRemBackgroundSpan(int color, float pageSelStart) {
        int containsPosition = -1;
        boolean isOffset = true;
        try {
            sortListSpan();

            for (SpanItem spanItem : new ArrayList<SpanItem>(listSpan)) {
                if (color == UNDERLINE) {
                    if ((spanItem.getPositionSpanMin() == min && spanItem.getPositionSpanMax() == max) || (spanItem.getPositionMin() == min && spanItem.getPositionMax() == max)) {
                        if (spanItem.getSpanUnderline() != null) {
                            containsPosition = listSpan.indexOf(spanItem);

                            continue;
                        }

                        if (spanItem.getPositionMin() == min) {
                            min = spanItem.getPositionSpanMin();
                        }

                        if (spanItem.getPositionMax() == max) {
                            max = spanItem.getPositionSpanMax();
                        }

                        isOffset = false;

                        break;
                    } else if ((spanItem.getPositionSpanMin() <= min && spanItem.getPositionSpanMax() >= max) || (spanItem.getPositionMin() <= min && spanItem.getPositionMax() >= max)) {
                        correctMinMax(spanItem);
                        isOffset = false;

                        break;
                    }
                } else {
                    if ((spanItem.getPositionSpanMin() == min && spanItem.getPositionSpanMax() == max) || (spanItem.getPositionMin() == min && spanItem.getPositionMax() == max)) {
                        if (spanItem.isColorSpan()) {
                            containsPosition = listSpan.indexOf(spanItem);

                            if (color != spanItem.getColorBackground()) {
                                removeBookSpan(listSpan.get(containsPosition).getBookSpan());

                                SpanItem oldColorItem = listSpan.get(containsPosition);

                                listSpan.remove(oldColorItem);

                                containsPosition = -1;
                            }

                            continue;
                        }

                        if (spanItem.getPositionMin() == min) {
                            min = spanItem.getPositionSpanMin();
                        }

                        if (spanItem.getPositionMax() == max) {
                            max = spanItem.getPositionSpanMax();
                        }

                        isOffset = false;

                        break;
                    } else if (spanItem.getPositionSpanMin() <= min && spanItem.getPositionSpanMax() >= max || (spanItem.getPositionMin() <= min && spanItem.getPositionMax() >= max)) {
                        correctMinMax(spanItem);

                        isOffset = false;

                        break;
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            // A ConcurrentModificationException is only logged, and the action then falls through
            // to adding a new span.
            Log.e("", e.getMessage(), e);
            containsPosition = -1;
        }

        if (containsPosition == -1) {
            UnderlineSpan underlineSpan = new UnderlineSpan();
            if (color == UNDERLINE) {
                BookSpan bookSpan = saveBookSpan(color, null, isOffset);
                // The new item uses the saved span's plain start and end, not offset positions.
                SpanItem spanItem = new SpanItem(bookSpan, underlineSpan, bookSpan.getStartPosition(), bookSpan.getEndPosition());
                listSpan.add(spanItem);
            } else {
                BookSpan bookSpan = saveBookSpan(color, null, isOffset);
                SpanItem spanItem = new SpanItem(bookSpan, color, bookSpan.getStartPosition(), bookSpan.getEndPosition());
                listSpan.add(spanItem);
            }
        } else {
            removeBookSpan(listSpan.get(containsPosition).getBookSpan());
            listSpan.remove(listSpan.get(containsPosition));
        }

        updateListItems();

        EventBus.getDefault().post(new UpdateHolderEvent(pagePosition, itemPosition, pageSelStart));

        textSpan.setText(builder, BufferType.SPANNABLE);
    }

    /**
     * Moves the range from displayed to plain positions, keeping its length. If the selection
     * starts where the item's displayed range starts, it moves to the item's plain start; likewise
     * at the end. Otherwise the item's offset is subtracted: offset 2 and selection 14..17 give
     * 12..15.
     */
    private void correctMinMax(SpanItem spanItem) {
        int lenght = max - min;
        if (spanItem.getPositionMin() == min) {
            min = spanItem.getPositionSpanMin();
            max = min + lenght;
        } else if (spanItem.getPositionMax() == max) {
            max = spanItem.getPositionSpanMax();
            min = max - lenght;
        } else {
            int offsetMin = spanItem.getBookSpan().getOffsetPosition();

            min = min - offsetMin;
            max = max - offsetMin;
        }
    }

    /**
     * After the posted rebuild, recomputes offsets on the model's spans and reinitialises the
     * view; an empty list leaves the view as updateList set it.
     */
    private void updateColorBack() {
        List<BookSpan> list = mModel.getBookSpanList();
        if (!list.isEmpty()) {
            editList(list);
            textSpan.init(textSpan.getLineHeight(), bookmarkBm.getWidth(), list, listNoColor);
        }
    }

    /**
     * Hands the view the BookSpans of the given items and forces a redraw.
     */
    private void updateColorBack(List<SpanItem> listItem) {
        List<BookSpan> list = new ArrayList<BookSpan>();
        for (SpanItem spanItem : listItem) {
            list.add(spanItem.getBookSpan());
        }

        textSpan.init(textSpan.getLineHeight(), bookmarkBm.getWidth(), list, listNoColor);

        textSpan.invalidate();
    }

    /**
     * An offset counts the markers ending at or before the span's start. A bookmark or note also
     * counts markers of other ranges lying strictly inside it, or that it straddles by starting
     * inside and ending past them. Example: note 0..20 around bookmark 5..9 gets +1.
     */
    private void editList(List<BookSpan> list) {
        for (BookSpan tempSpan : list) {
            tempSpan.setOffsetPosition(0);

            for (BookSpan bookSpanNoColor : listNoColor) {
                if (tempSpan.getStartPosition() >= bookSpanNoColor.getEndPosition()) {
                    tempSpan.upOffsetPosition();
                } else if (!tempSpan.equals(bookSpanNoColor) && ((tempSpan.getEndPosition() != bookSpanNoColor.getEndPosition() || (tempSpan.getStartPosition() != bookSpanNoColor.getStartPosition())) &&
                        ((tempSpan.getBookSpanType().equals(BookSpanType.Bookmark) || tempSpan.getBookSpanType().equals(BookSpanType.Note))))) {
                    if (tempSpan.getStartPosition() < bookSpanNoColor.getStartPosition() && tempSpan.getEndPosition() > bookSpanNoColor.getEndPosition()) {
                        tempSpan.upOffsetPosition();
                    } else if (tempSpan.getStartPosition() > bookSpanNoColor.getStartPosition() && tempSpan.getStartPosition() < tempSpan.getEndPosition() &&
                            tempSpan.getEndPosition() > bookSpanNoColor.getEndPosition()) {
                        tempSpan.upOffsetPosition();
                    }
                }
            }
        }
    }

    /**
     * Tablets only. With font range 10..40 the button keeps its base size at 15 sp, grows ×1.5 at
     * 28 sp and ×2 at 35 sp, as the font nears the maximum.
     */
    private void updateSizeButton(Button menuButton) {
        if (ScreenUtil.getInstance().isTablet()) {
            ViewGroup.LayoutParams params = menuButton.getLayoutParams();
            double correctSize = correctSizeDefault;
            if (textSizeSpMax - textSizeSp > oneCutSizeSp * 2) {
                correctSize *= 1;
            } else if (textSizeSpMax - textSizeSp > oneCutSizeSp) {
                correctSize *= 1.5;
            } else {
                correctSize *= 2;
            }
            params.width = (int) correctSize;
            params.height = (int) correctSize;
            menuButton.setLayoutParams(params);
        }
    }

    /**
     * An empty string turns highlighting off. Both values take effect at the next updateView.
     */
    public void setSearchText(String searchText, boolean exactPhrase) {
        this.searchText = searchText;
        this.exactPhrase = exactPhrase;
    }

    /**
     * Runs only when the text has focus; the callback's destroy step resets the tracking state
     * even when no mode exists, before the menu is closed and the mode finished.
     */
    public void hideTextSelection() {
        if (textSpan.isFocused()) {
            callback.onDestroyActionMode(modeRoot);
            if (modeRoot != null) {
                modeRoot.getMenu().close();
                modeRoot.finish();
            }
            textSpan.clearFocus();
        }
    }

    public MarkerTextBookView getTextSpan() {
        return textSpan;
    }

    @Override
    public void actionDismiss() {
        dismiss();
    }

    /**
     * Resets line tracking and hides the menu button; the selection itself is left alone.
     */
    @Override
    public void dismiss() {
        positionLineRoot = -1;
        positionLineEndRoot = -1;
        textItemMenuButton.setVisibility(View.GONE);
    }
}

/*
 * Implements a search dialog for finding remote-control entries in a local code database and
 * importing one. The search button splits the typed text into tags, runs up to three SQL queries
 * over the search table and merges them. A non-empty merge goes to a RemoconDownloadDialog that
 * reports back through onDataReceived; an empty one opens a web search dialog instead. A
 * successful import appends the record, selects it, notifies the activity's handler and sets the
 * static found flag, which decides whether the dialog reports code 1 or 0 when it closes. The
 * constructor sets the static instance, found, dbHelper and remoconConnection, and must run before
 * any search or download callback uses them.
 */
package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

public class SearchDialog2 extends Dialog implements RemoconDownloadDialog.DownloadCallback {
    private IntCallback listener;
    static WaveFileWriter registry = new WaveFileWriter();
    static SearchDialog2 instance;
    static SearchLayout searchLayout = null;
    static boolean searching = false;
    static boolean found = false;
    static RemoconDatabase dbHelper = null;
    private static RemoconListAdapter remoconConnection;

    /**
     * Absolute-positioned content view holding one text field and three buttons; each control
     * takes its hint or text, size and position from the outer tables through editIndices and
     * buttonIndices.
     */
    private static class SearchLayout extends AbsoluteLayout {
        private OnIndexSelectedListener closeCallback;
        private Context context;
        String[] labels = {AppUtil.getStringRes(R.string.sample_string), "", AppUtil.getStringRes(R.string.detail_search), AppUtil.getStringRes(R.string.close), AppUtil.getStringRes(R.string.menu_each_remocon_load), AppUtil.getStringRes(R.string.send_email_request), ""};
        EditText[] editFields;
        Button searchButton = null, closeButton = null, detailButton = null, loadButton = null, emailButton = null;
        Bitmap normalImage = null, pressedImage = null;
        Bitmap tempBitmap1 = null, tempBitmap2 = null;
        StateListDrawable stateDrawable = null;
        Bitmap scaledNormal = null, scaledPressed = null, tempBitmap3 = null, tempBitmap4 = null;
        BitmapDrawable normalDrawable = null, pressedDrawable = null, extraDrawable1 = null, extraDrawable2 = null;

        ArrayList searchTags = new ArrayList();
        ArrayList shortTags = new ArrayList();
        public boolean ready = false;

        SearchLayout(Context context, OnIndexSelectedListener closeCallback) {
            super(context);

            this.context = context;
            this.closeCallback = closeCallback;
            setBackgroundColor(0xFF646464);
            setPadding(AppUtil.scaleX(10), AppUtil.scaleY(10), AppUtil.scaleX(10), AppUtil.scaleY(10));

            // editIndices is {0}, so one field is built, with the hint labels[0], size sizes[0]
            // (300x60) and position positions[0] (10,30).
            editFields = new EditText[editIndices.length];
            for (int i = 0; i < editIndices.length; ++i) {
                int labelIndex = editIndices[i];
                editFields[i] = new EditText(this.context);
                editFields[i].setHint(labels[labelIndex]);
                editFields[i].setHintTextColor(Color.GRAY);
                editFields[i].setTextColor(Color.BLACK);
                editFields[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
                // DONE as the IME action, together with the listener below, makes the keyboard's
                // action key hide the soft keyboard instead of moving focus or submitting.
                editFields[i].setImeOptions(EditorInfo.IME_ACTION_DONE);
                editFields[i].setSingleLine();
                editFields[i].setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            return true;
                        }
                        return false;
                    }
                });
                addView(editFields[i], new PositionLayoutParams(sizes[labelIndex].x, sizes[labelIndex].y, positions[labelIndex].x, positions[labelIndex].y));
            }
            // Button
            int targetIndex = buttonIndices[0];
            searchButton = new Button(this.context);
            stateDrawable = new StateListDrawable();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // inScaled false together with inSampleSize 1 decodes the images at their stored pixel
            // size, with no density scaling and no downsampling.
            opts.inSampleSize = 1;
            opts.inScaled = false;
            normalImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_search_n, opts);
            pressedImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_search_p, opts);
            normalDrawable = new BitmapDrawable(normalImage);
            pressedDrawable = new BitmapDrawable(pressedImage);
            // StateListDrawable uses the first state set that matches, so the empty set must be
            // added last as the fallback; added earlier, it would hide the pressed image.
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
            stateDrawable.addState(new int[]{}, normalDrawable);
            searchButton.setBackgroundDrawable(stateDrawable);
            addView(searchButton, new PositionLayoutParams(sizes[targetIndex].x, sizes[targetIndex].y, positions[targetIndex].x, positions[targetIndex].y));
            searchButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    searchTags.clear();
                    // Only editFields[0] is read, since it is the only field.
                    String searchKey = AppUtil.sanitizeSqlInput(editFields[0].getText().toString());
                    StringTokenizer st;
                    if (AppUtil.isJapanese()) {
                        // On Japanese locales the particles の, と and や also split tokens, so
                        // "ソニーのテレビ" gives two tags.
                        st = new StringTokenizer(searchKey, " のとや");
                    } else {
                        st = new StringTokenizer(searchKey, " ");
                    }

                    int maxlength = 0;
                    while (st.hasMoreTokens())
                    {
                        String str = st.nextToken().trim(); //공백 제거

                        // Tokens shorter than two characters are dropped, so input made only of
                        // such tokens leaves searchTags empty and shows the alert below.
                        if (str.length() >= 2) { //2글자 이상만 검색
                            searchTags.add(str);

                            // keep the first 5 letters of the longest tag for the fallback query
                            if (str.length() > maxlength) {
                                maxlength = str.length();
                                shortTags.clear();
                                if (maxlength >= 5)
                                    str = str.substring(0, 5);
                                shortTags.add(str);
                            }
                        }
                    }

                    if (searchTags.size() > 0) {
                        String escapedTags = "";
                        String selectString = "select * from MyRemoconsearchTable  " +
                                "where ";
                        // Tags are ANDed: "sony tv" gives "tags like '%sony%' and  tags like
                        // '%tv%'" and escapedTags "sony+tv". sqlEscapeString quotes each pattern
                        // and doubles any single quotes inside it.
                        for (int i = 0; i < searchTags.size(); i++) {
                            String tag = (String) searchTags.get(i);
                            selectString += " tags like " + DatabaseUtils.sqlEscapeString("%" + tag + "%");
                            if (i != searchTags.size() - 1) {
                                selectString += " and "; // 검색 태그가 여러개 일 경우 AND 조건으로 매핑
                            }
                            if (i == 0) {
                                escapedTags += tag;
                            } else {
                                escapedTags += "+" + tag;
                            }
                        }

                        // Both queries share the tag conditions, and getNationDescription's text
                        // is concatenated right after the last one. The first sorts by allcodeflag
                        // then cover length; the second sorts by nation first.
                        String selectString1 = selectString + AppUtil.getNationDescription(true) + " COLLATE NOCASE  order by  allcodeflag desc ,length(cover) desc  ";
                        String selectString2 = selectString + AppUtil.getNationDescription(false) + " COLLATE NOCASE   order by  nation desc,allcodeflag desc, length(cover) desc  ";
                        String selectString3 = null;

                        // The fallback query is built only for two or more tags. It matches the
                        // shortened longest tag alone and uses except with the plain tag query, so
                        // rows already matching every tag are left out.
                        if (searchTags.size() > 1 && shortTags.size() > 0) {
                            selectString3 = "select * from MyRemoconsearchTable  " +
                                    "where ";
                            for (int i = 0; i < shortTags.size(); i++) {
                                String tag = (String) shortTags.get(i);
                                selectString3 += " tags like " + DatabaseUtils.sqlEscapeString("%" + tag + "%") + " ";
                                if (i != shortTags.size() - 1) {
                                    selectString3 += " and "; // 검색 태그가 여러개 일 경우 AND 조건으로 매핑
                                }
                            }
                            selectString3 += " except " + selectString;
                        }

                        Cursor cursor1 = dbHelper.queryIndexed(selectString1, 0);
                        Cursor cursor2 = dbHelper.queryIndexed(selectString2, 1);
                        Cursor cursor3 = null;

                        // few results: also search with the shortened tag
                        if (cursor1 != null && cursor2 != null && selectString3 != null) {
                            if (cursor1.getCount() + cursor2.getCount() <= 5) {
                                cursor3 = dbHelper.queryIndexed(selectString3, 2);
                            }
                        }

                        // MergeCursor skips null entries, so a missing cursor3 or a failed query
                        // adds no rows, and getCount is the sum of the remaining cursors.
                        MergeCursor cur = new MergeCursor(new Cursor[]{cursor1, cursor2, cursor3});

                        int cnt = cur.getCount();
                        if (cnt > 0) {
                            // The merged cursor is handed to the download dialog and is not closed
                            // here; this dialog is passed as its DownloadCallback, so a chosen
                            // entry arrives in onDataReceived.
                            RemoconDownloadDialog downloadDialog = new RemoconDownloadDialog(context, instance, cur, escapedTags);
                            downloadDialog.show();
                            String country = Locale.getDefault().getCountry();
                            String keyword = editFields[0].getText().toString().trim();
                            AppUtil.logSearchEvent(keyword, country, "OK");
                        } else {
                            // Only the empty merged cursor is closed here, because nothing else
                            // holds it on this path.
                            cur.close();

                            String country = Locale.getDefault().getCountry();

                            String keyword = editFields[0].getText().toString().trim();
                            AppUtil.logSearchEvent(keyword, country, "Fail");
                            // Each tag is URL-encoded and joined with "+", so "sony tv" becomes
                            // "sony+tv" in the search_keyword parameter.
                            String strList = "";
                            for (int i = 0; i < searchTags.size(); i++)
                            {
                                String search_keyword = (String) searchTags.get(i);
                                strList = strList + Uri.encode(search_keyword);
                                if (i != searchTags.size() - 1)
                                    strList = strList + "+";
                            }

                            AppUtil.commandSent = 1;
                            AppUtil.retryCount = 0;
                            // closeCallback is passed on, so the web dialog can close this search
                            // dialog with an index just as the buttons do.
                            WebDownloadDialog downloadDialog = new WebDownloadDialog(getContext(), "https://www.remote-app.example/?_filter=search&act=&vid=&mid=RemoconDownload&" +
                                    "category=&search_target=title_content&search_keyword=" + strList, AppUtil.getStringRes(R.string.search_remocon), closeCallback);
                            downloadDialog.show();
                        }
                    } else {
                        // The alert's OK handler does nothing beyond the default dismissal, so the
                        // search dialog stays open for new input.
                        new AlertDialog.Builder(getContext()).setTitle(AppUtil.getStringRes(R.string.notification)).setMessage(AppUtil.getStringRes(R.string.above_2_letters)).setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    }
                }
            });

            // buttonIndices[1] is 2, so this button shows labels[2] and is placed at (10,100) with
            // size 300x60.
            targetIndex = buttonIndices[1];
            detailButton = new Button(context);
            detailButton.setText(labels[targetIndex]);
            detailButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
            stateDrawable = new StateListDrawable();
            // These images are decoded without opts and then resized to the button size by
            // createRoundedBitmap. The decoded sources are recycled right after, so only the
            // scaled bitmaps may be drawn from then on.
            normalImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_noselector_n);
            pressedImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_noselector_p);
            scaledNormal = AppUtil.createRoundedBitmap(normalImage, sizes[targetIndex].x, sizes[targetIndex].y, 0, 0);
            scaledPressed = AppUtil.createRoundedBitmap(pressedImage, sizes[targetIndex].x, sizes[targetIndex].y, 0, 0);
            normalImage.recycle();
            pressedImage.recycle();
            normalDrawable = new BitmapDrawable(scaledNormal);
            pressedDrawable = new BitmapDrawable(scaledPressed);
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
            stateDrawable.addState(new int[]{}, normalDrawable);
            detailButton.setBackgroundDrawable(stateDrawable);
            addView(detailButton, new PositionLayoutParams(sizes[targetIndex].x, sizes[targetIndex].y, positions[targetIndex].x, positions[targetIndex].y));
            detailButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index 2 goes through searchSelectListener to the owner's IntCallback, which
                    // is what separates the detail request from a close.
                    closeCallback.onIndexSelected(2);
                }
            });

            // buttonIndices[2] is 3, so the close button sits at (340,100) with size 42x42. It has
            // only pressed and default states, unlike the other two buttons.
            targetIndex = buttonIndices[2];
            closeButton = new Button(context);
            closeButton.setGravity(Gravity.CENTER);
            closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));

            stateDrawable = new StateListDrawable();

            normalImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_exit_n, opts);
            pressedImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_exit_p, opts);
            normalDrawable = new BitmapDrawable(normalImage);
            pressedDrawable = new BitmapDrawable(pressedImage);
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            stateDrawable.addState(new int[]{}, normalDrawable);
            closeButton.setBackgroundDrawable(stateDrawable);

            addView(closeButton, new PositionLayoutParams(sizes[targetIndex].x, sizes[targetIndex].y, positions[targetIndex].x, positions[targetIndex].y));
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports 1 when an entry was imported during this dialog's life and 0
                    // otherwise, matching onBackPressed.
                    if (SearchDialog2.found) {
                        SearchDialog2.SearchLayout.this.closeCallback.onIndexSelected(1);
                    } else {
                        SearchDialog2.SearchLayout.this.closeCallback.onIndexSelected(0);
                    }
                }
            });
        }
    }

    /**
     * Layout tables, indexed by the values in editIndices and buttonIndices: 0 is the text field,
     * and 1, 2 and 3 are the search, detail and close buttons.
     */
    static final Point positions[] = {
            new Point(10, 30),
            new Point(340, 30),
            new Point(10, 100),
            new Point(340, 100)
    };
    static final Point sizes[] = {
            new Point(300, 60),
            new Point(45, 45),
            new Point(300, 60),
            new Point(42, 42)
    };
    static final int editIndices[] = {0};
    static final int buttonIndices[] = {1, 2, 3};

    static RemoconPicker pendingItems[] = {null};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every close path in the layout goes through this listener. It clears the static
        // instance, passes the index to the owner's callback and then dismisses.
        OnIndexSelectedListener searchSelectListener = new OnIndexSelectedListener() {
            @Override
            public void onIndexSelected(int index) {
                instance = null;
                listener.onCode(index);
                dismiss();
            }
        };

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The new layout is also kept in the static searchLayout field.
        setContentView(searchLayout = new SearchLayout(getContext(), searchSelectListener));

        setTitle(AppUtil.getStringRes(R.string.search_remocon));
        // Styles the dialog's default title view, which exists only because setTitle was called on
        // a dialog that uses the standard title.
        TextView t = (TextView) findViewById(android.R.id.title);
        t.setTextColor(0xfff5f5f5);
        t.setBackgroundColor(0xff161616);
        t.setGravity(Gravity.CENTER);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
    }

    @Override
    public void onBackPressed() {
        // Back press reports the same codes as the close button, 1 after an import and 0
        // otherwise, before dismissing.
        if (found) {
            listener.onCode(1);
        } else {
            listener.onCode(0);
        }
        dismiss();
        super.onBackPressed();
    }

    /**
     * Receives the bytes of the entry chosen in the download dialog. Null data and a failed append
     * both post message 11 to the activity's handler; a successful append posts 10.
     */
    @Override
    public void onDataReceived(byte[] data) {
        Message msg = null;

        if (data != null) {
            if (remoconConnection.model.appendRecord(data)) {
                // Selects index count − 1, the last entry, right after the append succeeds.
                MyRemocon.selectRemocon(MyRemocon.getRemoconCount() - 1);
                msg = new Message();
                msg.what = 10;
                MyRemoconActivity.instance.downloadHandler.sendMessage(msg);
                found = true;
            } else {
                msg = new Message();
                msg.what = 11;
                MyRemoconActivity.instance.downloadHandler.sendMessage(msg);
            }
        } else {
            msg = new Message();
            msg.what = 11;
            MyRemoconActivity.instance.downloadHandler.sendMessage(msg);
        }

        // found is reset when a new search dialog is made, so only an import of this search
        // schedules the close message.
        if (found) {
            // Message 0 is handled by this dialog's own handler, which closes the dialog with code
            // 1.
            handler.sendEmptyMessageAtTime(0, 100);
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built the dialog.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // found is checked again when the message runs, so a reset by a newer dialog
                    // stops this close.
                    if (found) {
                        instance = null;
                        listener.onCode(1);
                        dismiss();
                    }
                    break;
            }
        }
    };

    public SearchDialog2(Context context, IntCallback listener, RemoconListAdapter connection) {
        super(context);
        this.listener = listener;
        // The connection is stored in a static field, so creating a newer dialog replaces the one
        // that onDataReceived uses.
        remoconConnection = connection;
        instance = this;
        // Resets the shared found flag, so an import made under an earlier dialog does not make
        // this one report code 1 or close itself.
        found = false;
        // Queries run against the activity's static code database, so it must be set before the
        // search button is pressed.
        dbHelper = MyRemoconActivity.codeDatabase;
    }
}

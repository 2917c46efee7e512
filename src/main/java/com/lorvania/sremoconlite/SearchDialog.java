/*
 * Shows a search dialog where the user picks a brand and a device type, queries the local code
 * database, and passes the matches to a download dialog. It also offers a keyword web search and a
 * plain website link, both opened in WebViewActivity. The constructor stores the caller's
 * callback, the list adapter and the database in fields that the static nested SearchLayout reads,
 * so it must run before onCreate builds that layout. When RemoconDownloadDialog returns bytes
 * through onDataReceived, the record is appended and the main activity's downloadHandler is told
 * the outcome. After a successful save, resultReady is set and the dialog closes through its
 * handler. The close paths report an int to the listener: 1 once a record was saved, 0 otherwise;
 * the two web buttons always report 0.
 */
package com.lorvania.sremoconlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Implements DownloadCallback because the search button passes the static instance to
 * RemoconDownloadDialog, which hands the fetched record bytes back through onDataReceived.
 */
public class SearchDialog extends Dialog implements RemoconDownloadDialog.DownloadCallback {
    /**
     * Static and shared by every dialog; the layout's handler resets it when it gets message 0.
     */
    static WaveFileWriter searchHelper = new WaveFileWriter();
    /**
     * Set by the constructor and passed as the download callback by the search button; the close
     * listener and the success handler set it back to null before dismissing.
     */
    static SearchDialog instance;
    /**
     * Static so the manufacturer button's click handler can pass it to ItemPickerDialog as the
     * pick listener; it is assigned in onCreate, before any click can happen.
     */
    static SearchLayout layout = null;
    static boolean searching = false;
    static boolean resultReady = false;
    /**
     * Copied from MyRemoconActivity.codeDatabase in the constructor; SearchLayout reads brands and
     * types from it while it is being built.
     */
    static RemoconDatabase database = null;
    /**
     * Static copy of the adapter given to the constructor; onDataReceived appends downloaded
     * records to its model.
     */
    private static RemoconListAdapter codeSource;
    private IntCallback listener;

    /**
     * Closes the dialog only for message 0 and only after a record was saved, reporting 1 to the
     * listener and clearing instance first.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == 0)
            {
                if(resultReady)
                {
                    instance = null;
                    listener.onCode(1);
                    SearchDialog.this.dismiss();
                }
            }
        }
    };
    @Override
    public void onDataReceived(byte[] data)
    {
        // result codes for the main activity's download handler: 10 saved, 11 failed
        int resultState = 11;
        if(data != null)
        {
            Message msg;
            // appendRecord reports whether the bytes were stored. On success, the last entry is
            // selected: with 5 remocons after the append, index 4 is chosen.
            if(codeSource.model.appendRecord(data)) {
                MyRemocon.selectRemocon(MyRemocon.getRemoconCount() -1);
                resultState = 10;
                msg = new Message();
            }
            else {
                msg = new Message();
            }
            msg.what = resultState;
            MyRemoconActivity.instance.downloadHandler.sendMessage(msg);
            // Set only after a successful parse of non-null data; the close step and the
            // back and exit results all read it.
            if(resultState == 10)
                resultReady = true;

        }
        else
        {
            Message msg = new Message();
            msg.what = resultState;
            MyRemoconActivity.instance.downloadHandler.sendMessage(msg);

        }
        // resultReady is static and only the constructor resets it. A true value left by an
        // earlier save in this dialog therefore also schedules the close here, even when this call
        // failed.
        if(resultReady)
        {
            // The close goes through the handler's message queue, so the listener call and the
            // dismiss run in handleMessage rather than inside this callback.
            handler.sendEmptyMessageAtTime(0, 100);
        }
    }

    /**
     * Resets resultReady, because the static flag would otherwise carry a saved state over from an
     * earlier dialog.
     */
    public SearchDialog(Context context, IntCallback listener, RemoconListAdapter model)
    {
        super(context);
        this.listener = listener;
        codeSource = model;
        instance = this;
        resultReady = false;
        database = MyRemoconActivity.codeDatabase;
    }

    @Override
    public void onBackPressed() {
        // Reports 1 if a record was saved while the dialog was open, otherwise 0, and then closes.
        listener.onCode(resultReady ? 1 : 0);
        dismiss();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout's buttons close the dialog through this listener: it clears instance,
        // forwards the index unchanged and dismisses.
        OnIndexSelectedListener closeListener = new OnIndexSelectedListener() {
            @Override
            public void onIndexSelected(int index) {
                instance = null;
                listener.onCode(index);
                SearchDialog.this.dismiss();
            }
        };

        // While the dialog has focus, the volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        layout = new SearchLayout(getContext(), closeListener);

        setContentView(layout);
        setTitle(AppUtil.getStringRes(R.string.detail_search));

        // The platform's default title view exists only after setContentView and setTitle, so it
        // is styled last; its text size is scaled from 22.
        TextView titleTextView = (TextView)findViewById(android.R.id.title);
        titleTextView.setTextColor(0xFFF5F5F5);
        titleTextView.setBackgroundColor(0xFF161616);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
    }

    /**
     * Nine layout slots. Slot i is placed at positions[i] with its width and height from sizes[i],
     * both passed to PositionLayoutParams. For example, slot 1 (the type spinner) sits at 10,65
     * and is 300 by 60.
     */
    static final Point[] positions = {
            new Point(10, 0), new Point(10, 65), new Point(330, 0),
            new Point(10, 195), new Point(10, 225), new Point(10, 320),
            new Point(330, 320), new Point(10, 385), new Point(330, 385)
    };

    static final Point[] sizes = {
            new Point(300, 60), new Point(300, 60), new Point(50, 50),
            new Point(380, 60), new Point(380, 80), new Point(300, 60),
            new Point(50, 50), new Point(300, 60), new Point(45, 45)
    };

    /**
     * These index arrays map widget kinds to slots: labels use 3 and 4, the spinner uses 1, the
     * text field uses 5, and the buttons use 0 (manufacturer), 2 (search), 6 (web search), 7
     * (website) and 8 (exit). The same slot number also selects the entry in labels.
     */
    static final int[] textIndices = {3, 4};
    static final int[] spinnerIndices = {1};
    static final int[] editIndices = {5};
    static final int[] buttonIndices = {0, 2, 6, 7, 8};
    static RemoconPicker[] dialogHolder = {null};

    /**
     * Absolute layout that builds every control in its constructor. It implements
     * OnItemPickedListener so the manufacturer picker can report the chosen brand back to it.
     */
    private static class SearchLayout extends AbsoluteLayout implements ItemPickerDialog.OnItemPickedListener {
        private Context context;
        /**
         * Brand names from database.getBrands(). Index 0 means no brand filter: picking it shows
         * every type, and the search then adds no brand condition.
         */
        private ArrayList manufacturers;
        /**
         * types holds every type from the database; filteredItems holds the types returned for the
         * chosen brand. Whichever one is current backs the spinner's adapter.
         */
        private ArrayList types;
        private ArrayList filteredItems;
        private StringSpinnerAdapter adapter;
        private OnIndexSelectedListener closeListener;
        ArrayList keywords = new ArrayList();
        public boolean searching = false;

        String labels[] = {
                "",
                "",
                "",
                AppUtil.getStringRes(R.string.search_by_web),
                AppUtil.getStringRes(R.string.search_commnet),
                AppUtil.getStringRes(R.string.sample_string),
                "",
                AppUtil.getStringRes(R.string.go_website),
                AppUtil.getStringRes(R.string.close),
                ""};

        TextView black[] = new TextView[textIndices.length];
        Spinner spinners[] = new Spinner[spinnerIndices.length];
        Button manufactureButton = null;
        Button searchButton = null;
        Button webSearchButton = null;
        Button exitButton = null;
        Button websiteButton = null;
        EditText commentEditText [] = new EditText[editIndices.length];
        CheckBox[] checkBoxes = null;
        /**
         * Index into manufacturers of the current brand. It starts at 0, which means no brand
         * filter.
         */
        int selectedIndex = 0;

        Bitmap normal = null;
        Bitmap pressed = null;

        Bitmap normal2 = null;
        Bitmap pressed2 = null;

        Bitmap normal3 = null;
        Bitmap pressed3 = null;

        Bitmap normal4 = null;
        Bitmap pressed4 = null;

        /**
         * border, the bitmaps and the drawables are reused for each control in turn. Every control
         * gets a fresh StateListDrawable, so each field keeps only the last control's values.
         */
        StateListDrawable border = null;

        BitmapDrawable bhNormal = null;
        BitmapDrawable bhPressed = null;

        BitmapDrawable ohNormal = null;
        BitmapDrawable ohPressed = null;

        /**
         * On message 0, clears WaveFileWriter.busy and resets the shared searchHelper.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    WaveFileWriter.busy = false;
                    searchHelper.reset();
                }
            }
        };

        @Override
        public void onItemPicked(int itemIndex)
        {
            // Negative indices are ignored, so the brand button, selectedIndex and the spinner
            // stay as they were.
            if(itemIndex >= 0)
            {
                selectedIndex = itemIndex;
                String selectedItem = (String)manufacturers.get(itemIndex);
                manufactureButton.setText(selectedItem);

                // Index 0 restores the full type list. Any other brand replaces the spinner's
                // adapter with only that brand's types, taken from getTypesForBrand.
                if(itemIndex == 0)
                {
                    adapter = new StringSpinnerAdapter(context, android.R.layout.simple_spinner_item, types);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinners[0].setAdapter(adapter);
                }
                else
                {
                    filteredItems = database.getTypesForBrand(selectedItem);
                    adapter = new StringSpinnerAdapter(context, android.R.layout.simple_spinner_item, filteredItems);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinners[0].setAdapter(adapter);
                }

            }
        }

        /**
         * Reads the static database during construction, so SearchDialog's constructor must have
         * assigned it first.
         */
        SearchLayout(Context context, final OnIndexSelectedListener closeListener)
        {
            super(context);
            this.context = context;
            this.closeListener = closeListener;
            setBackgroundColor(0xFF646464);
            manufacturers = database.getBrands();

            setPadding(AppUtil.scaleX(10), AppUtil.scaleY(20), AppUtil.scaleX(10), AppUtil.scaleY(20));
            for(int i=0;i<textIndices.length;i++)
            {
                int localI = textIndices[i];
                black[i] = new TextView(context);
                black[i].setText(labels[localI]);
                black[i].setTextColor(0xffeeeeee);
                // The two labels get different text sizes: the first is scaled from 22 and the
                // second from 18.
                if(i == 0)
                    black[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
                else if(i == 1)
                    black[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
                black[i].setGravity(Gravity.LEFT);
                addView(black[i], new PositionLayoutParams(sizes[localI].x, sizes[localI].y, positions[localI].x, positions[localI].y));
            }

            for(int i=0;i<spinnerIndices.length;i++)
            {
                int localI = spinnerIndices[i];
                spinners[i] = new Spinner(context);
                spinners[i].setPadding(AppUtil.scaleX(15), AppUtil.scaleY(5), AppUtil.scaleX(5), AppUtil.scaleY(5));

                if(i == 0)
                {
                    types = database.getTypes();
                    adapter = new StringSpinnerAdapter(context, android.R.layout.simple_spinner_item, types);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinners[i].setAdapter(adapter);

                    // The rounded copies are built at 300 by 60, the same size as slot 1, where
                    // the spinner is placed.
                    int sel = 0;
                    int sx = 300;
                    int sy = 60;
                    border = new StateListDrawable();
                    Resources r = context.getResources();
                    normal = BitmapFactory.decodeResource(r, R.drawable.btn_selector_n);
                    pressed = BitmapFactory.decodeResource(r, R.drawable.btn_selector_p);
                    normal3 = AppUtil.createRoundedBitmap(normal, sx, sy, 0, sel);
                    pressed3 = AppUtil.createRoundedBitmap(pressed, sx, sy, 0, sel);

                    // Recycled only after createRoundedBitmap has made the copies. The fields are
                    // reassigned before their next use.
                    normal.recycle();
                    pressed.recycle();

                    ohNormal = new BitmapDrawable(normal3);
                    ohPressed = new BitmapDrawable(pressed3);
                    // StateListDrawable uses the first state set that matches, so the pressed and
                    // selected states must be added before the empty catch-all; otherwise the
                    // empty set would always win.
                    border.addState(new int[]{android.R.attr.state_pressed}, ohPressed);
                    border.addState(new int[]{android.R.attr.state_selected}, ohPressed);
                    border.addState(new int[]{}, ohNormal);

                    spinners[i].setBackgroundDrawable(border);
                }

                addView(spinners[i], new PositionLayoutParams(sizes[localI].x, sizes[localI].y, positions[localI].x, positions[localI].y));
            }

            // The button starts with manufacturers.get(0), so getBrands must return at least one
            // entry or this line throws.
            int localI = buttonIndices[0];
            manufactureButton = new Button(context);
            manufactureButton.setText((CharSequence)manufacturers.get(0));
            manufactureButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            manufactureButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
            manufactureButton.setPadding(AppUtil.scaleX(15), AppUtil.scaleY(5), AppUtil.scaleX(5), AppUtil.scaleY(5));
            border = new StateListDrawable();
            // inScaled false with inSampleSize 1 decodes each button image at its full stored
            // pixel size, without density scaling.
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 1;
            opt.inScaled = false;
            normal = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_selector_n, opt);
            pressed = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_selector_p, opt);
            ohNormal = new BitmapDrawable(normal);
            ohPressed = new BitmapDrawable(pressed);
            border.addState(new int[]{android.R.attr.state_pressed}, ohPressed);
            border.addState(new int[]{}, ohNormal);
            manufactureButton.setBackgroundDrawable(border);

            addView(manufactureButton, new PositionLayoutParams(sizes[localI].x, sizes[localI].y, positions[localI].x, positions[localI].y));
            manufactureButton.setOnClickListener(new OnClickListener(){
                public void onClick(View arg0) {
                    // Passes the static layout, which is this view, as the listener, so the pick
                    // arrives in onItemPicked.
                    ItemPickerDialog dialog = new ItemPickerDialog(context, layout, manufacturers, AppUtil.getStringRes(R.string.select_manufacture));
                    dialog.show();
                }
            });

            localI = buttonIndices[1];
            searchButton = new Button(context);
            border = new StateListDrawable();

            normal = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_search_n, opt);
            pressed = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_search_p, opt);

            ohNormal = new BitmapDrawable(normal);
            ohPressed = new BitmapDrawable(pressed);
            border.addState(new int[]{android.R.attr.state_pressed}, ohPressed);
            border.addState(new int[]{}, ohNormal);
            searchButton.setBackgroundDrawable(border);
            searchButton.setGravity(Gravity.CENTER);
            searchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
            addView(searchButton, new PositionLayoutParams(sizes[localI].x, sizes[localI].y, positions[localI].x, positions[localI].y));
            searchButton.setOnClickListener(new OnClickListener(){
                public void onClick(View arg0) {
                    // Column names pair with comment by index: comment[0] holds the brand and
                    // matches manufacturer, comment[1] holds the type and matches type. Only the
                    // first two entries are read by the loop.
                    String commentField[] = {"manufacturer", "type", "ModelNo"};
                    String modelName = "";
                    String comment[] = new String[]{ "", ""};

                    // With no brand chosen and the spinner on item id 0, nothing would filter the
                    // query, so an alert asks the user to select again and the search stops.
                    if(selectedIndex == 0 && spinners[0].getSelectedItemId() == 0)
                    {
                        AlertDialog alert = new AlertDialog.Builder(context).setIcon(R.drawable.icon).
                                setTitle(AppUtil.getStringRes(R.string.select_again)).
                                setMessage(AppUtil.getStringRes(R.string.select_again_contents)).
                                setPositiveButton("OK",
                                        new DialogInterface.OnClickListener(){
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();

                        return;
                    }

                    if(selectedIndex > 0)
                        comment[0] = (String)manufacturers.get(selectedIndex);

                    // The spinner shows display strings; getTypeName converts the selected one
                    // into the value that is matched in the type column.
                    if(spinners[0].getSelectedItemId() > 0)
                        comment[1] = database.getTypeName((String)spinners[0].getSelectedItem());

                    String expression = "select * from MyRemoconsearchTable ";

                    boolean hasCondition = false;
                    // Builds the WHERE clause and the label together. With brand BrandA and type
                    // TV, this gives " where  manufacturer like '%BrandA%'  and  type like '%TV%'
                    // " and modelName "BrandA+TV". With only one value set there is no "and".
                    for(int i=0;i<2;i++)
                    {
                        if(comment[i].length() > 0)
                        {
                            if(hasCondition)
                            {
                                expression += " and ";
                                modelName += "+";
                            }
                            else
                            {
                                expression += " where ";
                            }

                            modelName += comment[i].trim();

                            comment[i] = comment[i].trim();
                            // single quotes are doubled so the value stays inside the SQL literal
                            expression += " " + commentField[i].trim() + " like '%" + comment[i].trim().replace("'", "''") + "%' ";

                            hasCondition = true;
                        }
                    }

                    // Both queries share the filter. Each appends AppUtil.getNationDescription,
                    // with true for the first and false for the second, plus a case-insensitive
                    // collation. The second query also sorts by nation before the allcodeflag and
                    // cover-length ordering the first one uses.
                    String kwhereuery = expression + AppUtil.getNationDescription(true) + " COLLATE NOCASE " +  " order by allcodeflag desc, length(cover) desc ";
                    String japquery = expression + AppUtil.getNationDescription(false) + " COLLATE NOCASE  " +  " order by " + " nation desc,allcodeflag desc,length(cover) desc " + " ";

                    Cursor cursor_Kor = database.queryIndexed(kwhereuery, 0);
                    Cursor cursor_Jap = database.queryIndexed(japquery, 1);
                    Cursor cursors[] = new Cursor[2];
                    cursors[0] = cursor_Kor;
                    cursors[1] = cursor_Jap;

                    // MergeCursor returns the rows of the first cursor and then those of the
                    // second, and its count is their sum. When rows exist, the cursor goes to the
                    // download dialog along with this dialog as the callback and modelName as the
                    // label. When there are none, it is closed here and a not-found alert is
                    // shown.
                    MergeCursor mergeCursor = new MergeCursor(cursors);
                    if(mergeCursor.getCount() > 0)
                        new RemoconDownloadDialog(context, instance, mergeCursor, modelName).show();
                    else
                    {
                        mergeCursor.close();
                        AlertDialog alert = new AlertDialog.Builder(getContext()).
                                setTitle(AppUtil.getStringRes(R.string.remocon_not_found)).
                                setPositiveButton(AppUtil.getStringRes(R.string.btn_ok),
                                        new DialogInterface.OnClickListener(){
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).show();
                    }

                }
            });

            // There is a single text field, in slot 5, with its hint from labels[5]. The
            // keyboard's Done action hides the soft keyboard and consumes the event.
            for(int i=0;i<editIndices.length;i++)
            {
                int localIndex = editIndices[i];

                commentEditText[i] = new EditText(context);
                commentEditText[i].setHint(labels[localIndex]);

                if(i == 0)
                {
                    commentEditText[i].setHintTextColor(Color.GRAY);
                    commentEditText[i].setTextColor(Color.BLACK);
                }

                commentEditText[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
                commentEditText[i].setImeOptions(EditorInfo.IME_ACTION_DONE);
                commentEditText[i].setSingleLine();

                OnEditorActionListener editActionListener = new TextView.OnEditorActionListener(){
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        if (actionId == EditorInfo.IME_ACTION_DONE)
                        {
                            InputMethodManager manager = (InputMethodManager)v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            return true;
                        }
                        return false;
                    }};

                commentEditText[i].setOnEditorActionListener(editActionListener);
                addView(commentEditText[i], new PositionLayoutParams(sizes[localIndex].x, sizes[localIndex].y, positions[localIndex].x, positions[localIndex].y));
            }

            localI = buttonIndices[2];
            webSearchButton = new Button(context);
            border = new StateListDrawable();

            normal = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_search_n, opt);
            pressed = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_search_p, opt);
            ohNormal = new BitmapDrawable(normal);
            ohPressed = new BitmapDrawable(pressed);
            border.addState(new int[]{android.R.attr.state_pressed}, ohPressed);
            border.addState(new int[]{}, ohNormal);
            webSearchButton.setBackgroundDrawable(border);

            addView(webSearchButton, new PositionLayoutParams(sizes[localI].x, sizes[localI].y, positions[localI].x, positions[localI].y));
            webSearchButton.setOnClickListener(new OnClickListener(){
                public void onClick(View arg0) {

                    // Cleared on every click so that words from a previous search are not carried
                    // over.
                    keywords.clear();

                    // The text is sanitized and split on spaces, and words shorter than 2
                    // characters are dropped. For example, "a tv remote" keeps tv and remote.
                    String expression = AppUtil.sanitizeSqlInput(commentEditText[0].getText().toString());
                    StringTokenizer tokenizer = new StringTokenizer(expression, " ");
                    while(tokenizer.hasMoreTokens())
                    {
                        String word = tokenizer.nextToken().trim();
                        if(word.length() >= 2)
                            keywords.add(word);
                    }

                    // Logs the trimmed, sanitized text with the device's display country, whether
                    // or not any keyword qualified.
                    AppUtil.logSearchEvent(expression.trim(), Locale.getDefault().getDisplayCountry(), "Web Search");

                    if (keywords.size() > 0) {

                        String title = AppUtil.getStringRes(R.string.search_remocon);
                        String path = "";
                        String collection = "";

                        path = "https://www.remote-codes.example/?_filter=search&act=&vid=&mid=RemoconDownload&category=";
                        collection = "&search_target=title_content&search_keyword=";

                        String query = "";

                        // Each keyword is URI-encoded and joined with "+", so tv and remote become
                        // "tv+remote" at the end of the path.
                        for (int i = 0; i < keywords.size(); i++) {
                            query += Uri.encode((String)keywords.get(i));

                            if(i != keywords.size() - 1)
                                query += "+";
                        }

                        Locale.getDefault().getLanguage();

                        // These shared AppUtil values are set before the web view starts, the same
                        // way the website button does it.
                        AppUtil.commandSent = 1;
                        AppUtil.retryCount = 0;

                        Intent intent = new Intent(MyRemoconActivity.instance, WebViewActivity.class);
                        intent.putExtra( "path", path + collection + query );
                        intent.putExtra("title", title);
                        MyRemoconActivity.instance.startActivity(intent);

                        // Once the web view is started, the dialog closes and reports 0.
                        closeListener.onIndexSelected(0);
                    }
                    else
                        new AlertDialog.Builder(getContext()).
                                setTitle(AppUtil.getStringRes(R.string.notification)).
                                setMessage(AppUtil.getStringRes(R.string.above_2_letters)).
                                setPositiveButton(AppUtil.getStringRes(R.string.btn_ok),
                                        new DialogInterface.OnClickListener(){
                                            public void onClick(DialogInterface dialog, int which) { }
                                        }).show();
                }
            });

            localI = buttonIndices[3];
            websiteButton = new Button(context);
            websiteButton.setText(AppUtil.getStringRes(R.string.go_website));

            // When AppUtil.isJapanese() is true, the text is scaled from 18 instead of 20.
            if(AppUtil.isJapanese())
                websiteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
            else
                websiteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));

            border = new StateListDrawable();
            normal = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_noselector_n, opt);
            pressed = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_noselector_p, opt);
            ohNormal = new BitmapDrawable(normal);
            ohPressed = new BitmapDrawable(pressed);
            border.addState(new int[]{android.R.attr.state_pressed}, ohPressed);
            border.addState(new int[]{}, ohNormal);
            websiteButton.setBackgroundDrawable(border);
            addView(websiteButton, new PositionLayoutParams(sizes[localI].x, sizes[localI].y, positions[localI].x, positions[localI].y));
            websiteButton.setOnClickListener(new OnClickListener(){
                public void onClick(View arg0) {

                    String title;
                    // Opens a fixed page with no query. The title and the AppUtil values are set
                    // the same way as for the web search.
                    String path = "https://www.remote-codes.example/index.php?mid=RemoconDownload";
                    Locale.getDefault().getLanguage();

                    title = AppUtil.getStringRes(R.string.search_remocon);

                    AppUtil.commandSent = 1;
                    AppUtil.retryCount = 0;

                    Intent intent = new Intent(MyRemoconActivity.instance, WebViewActivity.class);
                    intent.putExtra( "path", path );
                    intent.putExtra("title", title);
                    MyRemoconActivity.instance.startActivity(intent);

                    closeListener.onIndexSelected(0);
                }
            });

            localI = buttonIndices[4];
            exitButton = new Button(context);
            exitButton.setGravity(Gravity.CENTER);
            exitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
            border = new StateListDrawable();
            normal = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_exit_n, opt);
            pressed = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_exit_p, opt);
            ohNormal = new BitmapDrawable(normal);
            ohPressed = new BitmapDrawable(pressed);
            border.addState(new int[]{android.R.attr.state_pressed}, ohPressed);
            border.addState(new int[]{}, ohNormal);
            exitButton.setBackgroundDrawable(border);
            addView(exitButton, new PositionLayoutParams(sizes[localI].x, sizes[localI].y, positions[localI].x, positions[localI].y));
            exitButton.setOnClickListener(new OnClickListener(){
                public void onClick(View arg0) {
                    // Reports 1 if a record was saved during this dialog, otherwise 0.
                    closeListener.onIndexSelected(resultReady ? 1 : 0);
                }
            });
        }

    }


}

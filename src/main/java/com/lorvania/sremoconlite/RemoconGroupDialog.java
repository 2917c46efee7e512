/*
 * Builds a dialog for composing named groups of remote buttons, listing the stored groups, and
 * loading, saving and applying them. A single GroupPanel, created in onCreate, places every
 * control by slot index and sends every button tap through one listener keyed by the button's tag.
 * Group data lives in the static groupStore, which the list adapter, the add and delete actions
 * and the save and apply steps all read or change. Messages that reach resultHandler are passed to
 * the panel's eventHandler, which redraws the selection strip, refreshes the group list or fills
 * the name field.
 */
package com.lorvania.sremoconlite;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Kept as one shared instance through getInstance. onCreate also records itself as the instance,
 * and clearInstance drops it so the next getInstance builds a fresh dialog.
 */
public class RemoconGroupDialog extends Dialog {
    public Context context = null;
    /**
     * Static, so every dialog and the panel's list adapter share it. Each constructor call
     * replaces it with the result of AppUtil.getGroupSettings().
     */
    public static GroupData groupStore;
    public GroupPanel contentView = null;
    /**
     * Set by GroupPanel's constructor from the callback onCreate creates, and called by the close
     * button (tag 1).
     */
    private CodeCallback dismissListener;
    boolean dismissed = false;
    // controls
    TextView[] textViews = null;
    Button[] buttons = null;
    EditText[] editTexts = null;
    ItemStripView[] selectionViews = null;
    ListView[] listViews = null;
    LinearLayout[] layouts = null;
    /**
     * True only for MyRemocon.mode 4, 5 or 6. When false, the microphone button (buttons[0]) is
     * hidden and its tap case does nothing.
     */
    boolean voiceEnabled = false;
    final String numberPattern = "^[0-9]*$";
    /**
     * what 0 with arg1 0 carries a file path to load, and what 2 with arg1 0 carries a name. Both
     * forward to contentView.eventHandler, so they rely on onCreate having built the panel.
     */
    public Handler resultHandler;

    static RemoconGroupDialog instance;
    public static void clearInstance() {
        instance = null;
    }
    /**
     * Creates the dialog on the first call. Later calls ignore the context argument and return the
     * kept instance.
     */
    public static RemoconGroupDialog getInstance(Context context) {
        if (instance == null) {
            instance = new RemoconGroupDialog(context);
        }

        return instance;
    }

    /**
     * Returns early when onCreate has not yet built the panel.
     */
    public void resetContent() {
        if (contentView == null) return;
        contentView.clearAll();
    }
    public RemoconGroupDialog(Context context) {
        super(context);
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    // load group settings from the given file
                    if (msg.arg1 == 0) {
                        // Only arg1 0 triggers a load. A null read result leaves groupStore
                        // untouched.
                        byte[] data = AppUtil.readFileBytes((String) msg.obj);
                        if (data != null) {
                            // Creates an empty store when none exists, so parseBytes has a target.
                            if (groupStore == null) {
                                groupStore = new GroupData();
                            }
                            // Only a successful parse asks the panel, with message 1, to redraw
                            // the strip and refresh the group list.
                            if (groupStore.parseBytes(data)) {
                                contentView.eventHandler.sendEmptyMessage(1);
                            }
                        }
                    }
                } else if (msg.what == 2 && msg.arg1 == 0) {
                    // pass the received name on to the panel
                    String name = (String) msg.obj;
                    // An empty name is dropped. Any other name goes to the panel as message 12
                    // with arg1 0.
                    if (name.length() > 0) {
                        Message nameMsg = new Message();
                        nameMsg.what = 12;
                        nameMsg.arg1 = 0;
                        nameMsg.obj = name;
                        contentView.eventHandler.sendMessage(nameMsg);
                    }
                }
            }
        };
        this.context = context;
        groupStore = AppUtil.getGroupSettings();
        if (MyRemocon.mode == 4 || MyRemocon.mode == 5 || MyRemocon.mode == 6) {
            voiceEnabled = true;
        } else {
            voiceEnabled = false;
        }
    }


    @Override
    public void onBackPressed() {
        // dismiss runs before the default back handling in super.onBackPressed.
        this.dismiss();
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records this dialog as the shared instance even when it was built with new rather than
        // through getInstance.
        instance = this;
        // Handed to GroupPanel, which stores it as dismissListener. The close button calls it, and
        // it dismisses this dialog.
        CodeCallback listener = new CodeCallback() {
            @Override
            public void onResult(int result) {
                dismiss();
            }
        };
        contentView = new GroupPanel(this.getContext(), listener);

        setContentView(contentView);
        setTitle(AppUtil.getStringRes(R.string.make_group_btn_list));
        // Recolors, centers and scales the platform title view that setTitle filled, using the
        // same 22-unit scaled size as the panel's labels.
        TextView titleView = (TextView) this.findViewById(android.R.id.title);
        titleView.setTextColor(0xfff5f5f5);	// light gray
        titleView.setBackgroundColor(0xff161616);	// near black
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
    }

    /**
     * Each slot index picks one entry from origins, sizes and labels. The *Indexes arrays say
     * which kind of control each slot becomes, and the controls are kept in the dialog's arrays in
     * the order their slots are listed.
     */
    private class GroupPanel extends AbsoluteLayout {
        // global variables for this class
        final Point[] sizes = {new Point(10, 0), new Point(70, 0), new Point(200, 0), new Point(360, 0),
                new Point(15, 62),new Point(15, 62), new Point(270, 62), new Point(260, 0), new Point(15, 124),
                new Point(310, 0), new Point(10, 196), new Point(10, 248),
                new Point(10, 548), new Point(150, 548), new Point(280, 548)};
        /**
         * Each slot also takes the sizes pair at the same index, and both pairs go to
         * PositionLayoutParams. For example, slot 11 (the list) uses origins (400, 280) and sizes
         * (10, 248). The origins pair is also passed as the two dimensions given to
         * createRoundedBitmap for each button's images.
         */
        final Point[] origins = {new Point(100, 55), new Point(120, 50), new Point(50, 50),  new Point(45, 45),
                new Point(260, 130), new Point(250, 50),new Point(70, 50), new Point(50, 50), new Point(330, 55),
                new Point(50, 50), new Point(400, 50), new Point(400, 280),
                new Point(120, 50), new Point(120, 50), new Point(120, 50)};

        /**
         * Indexed by slot, not by control. Empty strings belong to slots whose controls show only
         * an image or no label.
         */
        final String[] labels = {AppUtil.getStringRes(R.string.r_name), "", "", "",
                "", AppUtil.getStringRes(R.string.make_group_btn), AppUtil.getStringRes(R.string.voice_add), "",
                "", "", AppUtil.getStringRes(R.string.group_btn_list), "",
                AppUtil.getStringRes(R.string.btn_load), AppUtil.getStringRes(R.string.btn_save), AppUtil.getStringRes(R.string.apply)};

        /**
         * Indexed by button position n (0 to 8), not by slot index. btnSelectedImageIds pairs with
         * it for the pressed, focused and selected look.
         */
        int[] btnImageIds = {R.drawable.menu_mic_on_n, R.drawable.btn_exit_n, R.drawable.btn_noselector_n, R.drawable.btn_noselector_n,
                R.drawable.help_icon_n, R.drawable.video_n, R.drawable.btn_noselector_n, R.drawable.btn_noselector_n, R.drawable.btn_noselector_n};
        int[] btnSelectedImageIds = {R.drawable.menu_mic_on_p, R.drawable.btn_exit_p, R.drawable.btn_noselector_n, R.drawable.btn_noselector_p,
                R.drawable.help_icon_p, R.drawable.video_p, R.drawable.btn_noselector_p, R.drawable.btn_noselector_p, R.drawable.btn_noselector_p};
        final int[] textViewIndexes = {0, 10};
        final int[] editIndexes = {1};
        /**
         * Button n sits at slot buttonIndexes[n] and carries tag n. Tags 0 to 8 are microphone,
         * close, make group, add, help, video, load, save and apply.
         */
        final int[] buttonIndexes = {2,3,5,6,7,9,12,13,14};
        final int[] selectionIndexes = {8};
        final int[] layoutIndexes = {4};
        final int[] listIndexes = {11};

        Bitmap btnImage = null;
        Bitmap btnSelectedImage = null;
        Bitmap btnImage7 = null;
        Bitmap btnSelectedImage7 = null;
        StateListDrawable d = null;
        Bitmap btnImageScaled0 = null;
        Bitmap btnSelectedImageScaled0 = null;
        Bitmap btnImageScaled7 = null;
        Bitmap btnSelectedImageScaled7 = null;
        BitmapDrawable bd1 = null;
        BitmapDrawable bd2 = null;
        BitmapDrawable bd3 = null;
        BitmapDrawable bd4 = null;
        private Context context;
        /**
         * Empties the name field and gives each selection strip a new empty RemoconData. It needs
         * the constructor to have filled editTexts and selectionViews.
         */
        public void clearAll() {
            editTexts[0].setText("");

            for(int n = 0; n < selectionIndexes.length; n++) {
                selectionViews[n].setItems(new RemoconData());
            }
        }
        /**
         * Redraws the group list from groupStore.entries through its adapter.
         */
        public void refreshList() {
            ((ButtonListAdapter)listViews[0].getAdapter()).notifyDataSetChanged();
        }
        GroupPanel(Context context, CodeCallback onDismiss) {
            super(context);
            this.context = context;
            // Writes into the enclosing dialog's field, so the panel's close button reaches the
            // callback that onCreate created.
            RemoconGroupDialog.this.dismissListener = onDismiss;

            setBackgroundColor(0xff646464);
            setPadding(AppUtil.scaleX(10), AppUtil.scaleY(10), AppUtil.scaleX(10), AppUtil.scaleY(10));

            // create layouts
            layouts = new LinearLayout[layoutIndexes.length];
            for (int n = 0 ; n < layoutIndexes.length; n++) {
                final int idx = layoutIndexes[n];
                layouts[n] = new LinearLayout(this.context);
                addView(layouts[n] , new PositionLayoutParams(
                        origins[idx].x, origins[idx].y, sizes[idx].x, sizes[idx].y));
            }
            // create textviews
            textViews = new TextView[textViewIndexes.length];
            for (int n = 0 ; n < textViewIndexes.length; n++) {
                final int idx = textViewIndexes[n];
                textViews[n] = new TextView(this.context);
                textViews[n].setText(labels[idx]);
                textViews[n].setTextColor(0xffeeeeee);
                textViews[n].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
                // Only the second text view (slot 10, the group list heading) is centered. The
                // name label is left-aligned and vertically centered.
                textViews[n].setGravity(n == 1 ? Gravity.CENTER : Gravity.LEFT | Gravity.CENTER_VERTICAL);

                addView(textViews[n] , new PositionLayoutParams(
                        origins[idx].x, origins[idx].y, sizes[idx].x, sizes[idx].y));
            }
            // create buttons
            buttons = new Button[buttonIndexes.length];
            for (int n = 0 ; n < buttonIndexes.length; n++) {
                final int idx = buttonIndexes[n];
                buttons[n] = new Button(this.context);
                buttons[n].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
                buttons[n].setText(labels[idx]);

                // The tag is the position n, not the slot index. The click listener's switch reads
                // it to pick the action.
                buttons[n].setTag(Integer.valueOf(n));
                buttons[n].setGravity(Gravity.CENTER);
                buttons[n].setBackgroundColor(0xffeeeeee);
                buttons[n].setTextColor(0xff000000);

                d = new StateListDrawable();

                // Images come from btnImageIds[n] and btnSelectedImageIds[n], indexed by button
                // position.
                btnImage = BitmapFactory.decodeResource(context.getResources(), btnImageIds[n]);
                btnSelectedImage = BitmapFactory.decodeResource(context.getResources(), btnSelectedImageIds[n]);
                btnImageScaled0 = AppUtil.createRoundedBitmap(btnImage, origins[idx].x, origins[idx].y, 0, 0);
                btnSelectedImageScaled0 = AppUtil.createRoundedBitmap(btnSelectedImage, origins[idx].x, origins[idx].y, 0, 0);

                // The decoded originals are recycled once the rounded copies exist, and only the
                // copies are wrapped in drawables.
                btnImage.recycle();
                btnSelectedImage.recycle();

                bd1 = new BitmapDrawable(btnImageScaled0);
                bd2 = new BitmapDrawable(btnSelectedImageScaled0);
                // The highlighted image is added for pressed, focused and selected first, and the
                // empty state set last. StateListDrawable uses the first matching entry and an
                // empty set matches every state, so putting it first would always show the normal
                // image.
                d.addState(new int[]{android.R.attr.state_pressed}, bd2);
                d.addState(new int[]{android.R.attr.state_focused}, bd2);
                d.addState(new int[]{android.R.attr.state_selected}, bd2);
                d.addState(new int[]{}, bd1);
                buttons[n].setBackgroundDrawable(d);

                addView(buttons[n], new PositionLayoutParams(
                        origins[idx].x, origins[idx].y, sizes[idx].x, sizes[idx].y));
                buttons[n].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String lang;
                        final int tag = (Integer)v.getTag();
                        Intent intent = null;
                        switch (tag) {
                            case 0:
                                // Does nothing unless voice is enabled. Without RECORD_AUDIO the
                                // activity's permissionHandler gets message 4; otherwise
                                // startVoiceIntent(1) is called.
                                if (voiceEnabled) {
                                    int permissionCheck = ContextCompat.checkSelfPermission(MyRemoconActivity.instance, Manifest.permission.RECORD_AUDIO);
                                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                        MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(4);
                                    } else {
                                        MyRemoconActivity.instance.startVoiceIntent(1);
                                    }
                                }
                                break;
                            case 1:
                                // close the dialog
                                dismissListener.onResult(0);
                                break;

                            case 2: {
                                // show groupmake dialog
                                GroupMakeDialog dlgMake = new GroupMakeDialog(context, eventHandler, 2);
                                // The make dialog receives eventHandler and 2. The current strip
                                // contents are offered to it as the command names returned by
                                // AppUtil.extractCommands.
                                ArrayList items = selectionViews[0].items;
                                // A null item list skips submitButtons, so the dialog opens with
                                // nothing preset.
                                if (items != null) {
                                    ArrayList btnNames = AppUtil.extractCommands(items);
                                    dlgMake.submitButtons(btnNames);
                                }
                                dlgMake.show();
                                break;
                            }

                            case 3: {
                                // Adding a group needs a non-blank trimmed name and at least one
                                // strip item. Otherwise a notice is shown, and for a blank name
                                // the field also regains focus.
                                String name = editTexts[0].getText().toString().trim();
                                if (name.length() > 0) {
                                    if (selectionViews[0].items.size() > 0) {
                                        RemoconSaveData item = new RemoconSaveData();
                                        item.setData(name, selectionViews[0].items);
                                        // Appended to groupStore.entries, which backs the list
                                        // adapter, so notifying the adapter shows the new row. No
                                        // check for an existing name happens here.
                                        groupStore.entries.add(item);
                                        // refresh list view
                                        ((ButtonListAdapter) listViews[0].getAdapter()).notifyDataSetChanged();
                                    } else {
                                        AppUtil.showNotificationDialog(context, AppUtil.getStringRes(R.string.voice_gr_btn_comments02));
                                    }
                                } else {
                                    AppUtil.showNotificationDialog(context, AppUtil.getStringRes(R.string.voice_gr_btn_comments03));
                                    editTexts[0].requestFocus();
                                }
                                break;
                            }
                            case 4:
                                lang = Locale.getDefault().getLanguage();
                                // Sets AppUtil.commandSent to 1 and resets retryCount before
                                // opening the help page, as case 5 also does.
                                AppUtil.commandSent = 1;
                                AppUtil.retryCount = 0;
                                String url = "https://manual.example/xe/man/kmanual.html#a4_1_1_1";
                                // Shows the manual page inside WebViewActivity, titled like this
                                // dialog.
                                intent = new Intent(MyRemoconActivity.instance, WebViewActivity.class);
                                intent.putExtra("path", url);
                                intent.putExtra("title", AppUtil.getStringRes(R.string.make_group_btn_list));
                                MyRemoconActivity.instance.startActivity(intent);
                                break;
                            case 5:
                                lang = Locale.getDefault().getLanguage();
                                AppUtil.commandSent = 1;
                                AppUtil.retryCount = 0;
                                // Opens the help video with whichever app handles the view intent.
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://video.example/help"));
                                MyRemoconActivity.instance.startActivity(intent);
                                break;
                            case 6:
                                // load group entry
                                if (AppUtil.isStoragePermissionGranted(MyRemoconActivity.instance)) {
                                    // With storage permission, the activity's intentHandler gets
                                    // message 41 to start the load. Otherwise permissionHandler
                                    // gets message 3, as the save case also does.
                                    MyRemoconActivity.instance.intentHandler.sendEmptyMessage(41);
                                } else {
                                    MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(3);
                                }
                                break;
                            case 7:
                                // save group entry
                                // ask for new group settings filename
                                if (groupStore == null) break;
                                // Saving needs storage permission. Without it, the same permission
                                // message 3 is sent and nothing is written.
                                if (AppUtil.isStoragePermissionGranted(MyRemoconActivity.instance)) {
                                    Calendar cd = Calendar.getInstance();
                                    // Default name: Mm, then the two-digit year, month and day, an
                                    // underscore, then hour, minute and second, each zero-padded,
                                    // then .kkv. Calendar months start at 0, hence the + 1.
                                    final String newFilename = String.format("Mm%02d%02d%02d_%02d%02d%02d.kkv", cd.get(Calendar.YEAR) % 100, cd.get(Calendar.MONTH) + 1, cd.get(Calendar.DAY_OF_MONTH),
                                            cd.get(Calendar.HOUR_OF_DAY), cd.get(Calendar.MINUTE), cd.get(Calendar.SECOND));

                                    LayoutInflater inflater = (LayoutInflater) GroupPanel.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    // popup_layout is inflated fresh on each save. Its dirname
                                    // field carries the suggested name, which the user may edit.
                                    final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.popup_layout, null);
                                    EditText editText = (EditText) layout.findViewById(R.id.dirname);
                                    editText.setText(newFilename);

                                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(GroupPanel.this.getContext());
                                    builder.setTitle(AppUtil.getStringRes(R.string.voice_gr_btn_comments04))
                                            .setView(layout)
                                            .setPositiveButton(GroupPanel.this.getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {

                                                    EditText filename = (EditText) layout.findViewById(R.id.dirname);
                                                    // Newlines are removed before the name is checked,
                                                    // while spaces and other characters stay.
                                                    String remotename = filename.getText().toString().replaceAll("\n", "");
                                                    // A blank name is not saved; any other name not
                                                    // ending in kkv gets ".kkv", e.g. "abc" becomes "abc.kkv".
                                                    if (remotename.length() > 0) {
                                                        // A blank name writes nothing and shows no notice.
                                                        String ext2 = AppUtil.getFileExtension(remotename);
                                                        // The comparison ignores case, so an extension
                                                        // reported as KKV keeps the name unchanged.
                                                        if (!ext2.equalsIgnoreCase("kkv")) remotename = remotename + ".kkv";
                                                        // save group settings to "remotename" file
                                                        byte[] output = groupStore.toBytes();
                                                        // The whole store is serialized with toBytes and
                                                        // written under MyRemocon.getReservedDir().
                                                        final String destFilename = MyRemocon.getReservedDir() + "/" + remotename;
                                                        try {
                                                            AppUtil.writeFile(destFilename, output);
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                            // A write failure is shown to the user as the
                                                            // exception text after being printed.
                                                            AppUtil.showNotificationDialog(context, e.toString());
                                                        }
                                                    }
                                                }
                                            })
                                            .setNegativeButton(GroupPanel.this.getResources().getString(R.string.btn_cancel),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                        }
                                                    }).show();
                                } else {
                                    MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(3);
                                }
                                break;
                            case 8:
                                // apply
                                AppUtil.saveGroupSettings(groupStore);

                                // After saving, the widget provider is sent the refresh action
                                // with EXTRA_ITEM 2 through an immutable broadcast PendingIntent.
                                Intent updateIntent = new Intent(context, RemoconAppWidgetProvider.class);
                                updateIntent.setAction("com.lorvania.sremoconlite.REFRESH_WIDGET_ACTION");
                                updateIntent.putExtra("com.lorvania.sremoconlite.EXTRA_ITEM", 2);
                                final PendingIntent pendingIntent = PendingIntent
                                        .getBroadcast(context, 0,
                                                updateIntent, PendingIntent.FLAG_IMMUTABLE);
                                try {
                                    // A cancelled PendingIntent is only printed, and the dialog
                                    // still closes below.
                                    pendingIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    e.printStackTrace();
                                }
                                // close this dialog
                                RemoconGroupDialog.this.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });													 // listener

            }
            // create editTexts
            editTexts = new EditText[editIndexes.length];
            for (int n = 0 ; n < editIndexes.length; n++) {
                final int idx = editIndexes[n];
                editTexts[n] = new EditText(this.context);
                editTexts[n].setTag(Integer.valueOf(n));
                // Done as the IME action, together with a single line, gives the keyboard a Done
                // key. The listener below handles it by hiding the keyboard.
                editTexts[n].setImeOptions(EditorInfo.IME_ACTION_DONE);
                editTexts[n].setSingleLine();

                editTexts[n].setHintTextColor(0xff616161);
                editTexts[n].setTextColor(0xff161616);
                editTexts[n].setBackgroundColor(0xffffffff);

                editTexts[n].setSelectAllOnFocus(true);
                editTexts[n].setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(
                            TextView view,
                            int actionId,
                            KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            InputMethodManager manager = (InputMethodManager) view.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Returns true to consume Done. Any other action returns false so
                            // default handling runs.
                            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            return true;
                        }
                        return false;
                    }
                });
                addView(editTexts[n], new PositionLayoutParams(
                        origins[idx].x, origins[idx].y, sizes[idx].x, sizes[idx].y));

            }
            // create selectionViews
            selectionViews = new ItemStripView[selectionIndexes.length];
            for (int n = 0 ; n < selectionIndexes.length; n++) {
                final int idx = selectionIndexes[n];
                selectionViews[n] = new ItemStripView(this.context);

                // Each strip starts with an empty RemoconData and the selection2_bg background,
                // given the same origins pair as the layout parameters.
                selectionViews[n].appendItems(new RemoconData(), origins[idx].x, origins[idx].y, R.drawable.selection2_bg);

                addView(selectionViews[n], new PositionLayoutParams(
                        origins[idx].x, origins[idx].y, sizes[idx].x, sizes[idx].y));
            }
            // create listViews
            listViews = new ListView[listIndexes.length];
            for (int n = 0 ; n < listIndexes.length; n++) {
                final int idx = listIndexes[n];
                listViews[n] = new ListView(this.context);
                listViews[n].setTag(Integer.valueOf(n));

                // The adapter is bound to the current groupStore.entries list along with
                // listItemListener. Adds and deletes change that same list and then call
                // notifyDataSetChanged.
                ButtonListAdapter adapter = new ButtonListAdapter(this.context, android.R.layout.simple_dropdown_item_1line, groupStore.entries, listItemListener);
                listViews[n].setAdapter(adapter);
                listViews[n].setPadding(AppUtil.scaleX(5), AppUtil.scaleY(10), AppUtil.scaleX(5), AppUtil.scaleY(10));
                listViews[n].setBackgroundColor(0xff888888);

                addView(listViews[n], new PositionLayoutParams(
                        origins[idx].x, origins[idx].y, sizes[idx].x, sizes[idx].y));
            }


            // INVISIBLE leaves the microphone slot empty, and the hidden button receives no taps.
            if (!voiceEnabled) {
                buttons[0].setVisibility(View.INVISIBLE);
            }
        } // GroupPanelConstructor

        /**
         * Called by the list adapter with index 0 to load a row and 1 to delete it. data is the
         * row's position in groupStore.entries.
         */
        ResultCallback listItemListener = new ResultCallback() {
            @Override
            public void onResult(int index, Object data) {
                switch (index) {
                    case 0:
                        // load selected group entry
                        int itemIndex = (Integer)data;
                        // Fills the name field and the strip from the stored entry, then message 3
                        // asks the strip to redraw.
                        editTexts[0].setText(((RemoconSaveData) groupStore.entries.get(itemIndex)).name);
                        selectionViews[0].setItemList(((RemoconSaveData) groupStore.entries.get(itemIndex)).getButtonNames());
                        selectionViews[0].messageHandler.sendEmptyMessage(3);
                        break;
                    case 1:
                        // delete item
                        itemIndex = (Integer) data;
                        // itemIndex is a primitive int, so this removes by position rather than by
                        // matching an object.
                        groupStore.entries.remove(itemIndex);
                        // refresh list view
                        ((ButtonListAdapter) listViews[0].getAdapter()).notifyDataSetChanged();
                        break;

                    default:
                        break;
                }
            }
        };

        /**
         * 0 replaces the strip items with the ArrayList in obj, 1 redraws the strip and refreshes
         * the list, 2 clears the strip, and 12 sets the name field. Each strip change ends with
         * message 3 to the strip so it redraws.
         */
        public Handler eventHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 0) {
                    selectionViews[0].setItemList((ArrayList) msg.obj);
                    selectionViews[0].messageHandler.sendEmptyMessage(3);
                } else if(msg.what == 1) {
                    selectionViews[0].messageHandler.sendEmptyMessage(3);
                    refreshList();
                }
                // Starts a separate if chain, so messages 0 and 1 are tested here too. The four
                // codes differ, so each message matches at most one branch.
                if(msg.what == 2) {
                    // Creates the list when absent, so clear and later use have a list to work on.
                    if (selectionViews[0].items == null) {
                        selectionViews[0].items = new ArrayList<>();
                    }
                    selectionViews[0].items.clear();
                    selectionViews[0].messageHandler.sendEmptyMessage(3);

                } else if (msg.what == 12) {
                    String name = (String) msg.obj;
                    if (name.length() > 0) {
                        // Trims leading and trailing blanks and removes inner spaces, so "my
                        // group" becomes "mygroup".
                        name = name.trim().replace(" ", "");
                        editTexts[0].setText(name);
                    }
                }
            }
        };
        /**
         * On a finger-down, hides the keyboard and clears focus when the touch lands outside the
         * focused view, unless focus moved to another EditText. getCurrentFocus here is the
         * dialog's.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View focused = getCurrentFocus();
                // With nothing focused, the touch is dispatched normally.
                if (focused == null) return super.dispatchTouchEvent(ev);

                // The touch is dispatched first, so the focus change it causes can be compared
                // with the earlier focus.
                boolean ret = super.dispatchTouchEvent(ev);

                View v = getCurrentFocus();
                // If focus disappeared, the earlier view is the one to unfocus.
                if (v == null) v = focused;

                if (v.equals(focused)) {
                    Rect outR = new Rect();
                    int[] location = new int[2];
                    focused.getLocationOnScreen(location);
                    outR.set(location[0], location[1], location[0] + focused.getWidth(), location[1] + focused.getHeight());
                    // A touch inside the focused view's on-screen rectangle keeps the keyboard,
                    // for example tapping within the name field to move the cursor.
                    if (outR.contains((int) ev.getRawX(), (int) ev.getRawY()))
                        return ret;
                } else if (v instanceof EditText) {
                    return ret;
                } // focus moved to another EditText

                InputMethodManager im = (InputMethodManager) MyRemoconActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Otherwise, for example tapping the group list while typing a name, the keyboard
                // is hidden through the activity's input manager and focus is dropped.
                im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                v.clearFocus();

                return ret;
            }
            // Actions other than finger-down pass through unchanged.
            return super.dispatchTouchEvent(ev);
        }
    }; // GroupPanel

}

/*
 * Builds a dialog where the user assembles an ordered list of remote buttons. A grid shows the
 * buttons of a remote picked in one spinner, a strip holds the chosen items, and a second spinner
 * appends pause steps of 1 to 60 seconds. Every child view is placed absolutely by a shared slot
 * number from 0 to 10: labelPoints gives the slot's size, buttonPoints its position, and the four
 * index tables decide whether a slot becomes a button, spinner, label or view. messageHandler is
 * handed to both the strip and the grid; it handles code 0 by copying a grid item into the strip
 * or by removing a strip item by index. Save and back results go through a ResultCallback that
 * forwards a Message tagged with mode to the caller's Handler and then dismisses, while the static
 * instance and layout fields point at the most recently built dialog.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The dialog's whole content is one GroupMakeLayout, built in the constructor so that layout is
 * ready as soon as the dialog object exists.
 */
public class GroupMakeDialog extends Dialog {
    
    /**
     * Absolute layout that creates every widget of the dialog in its constructor. The button
     * clicks, the spinner listeners and messageHandler all work on the shared remoconView strip
     * and groupView grid fields.
     */
    private static class GroupMakeLayout extends AbsoluteLayout {

        private Context context;
        
        /**
         * Parallel to buttonIndices, labelIndices and spinnerIndices: element i is the widget for
         * slot xxxIndices[i]. Buttons and spinners carry i as their tag, and the click and
         * selection switches read that tag.
         */
        Button[] buttons = null;
        TextView[] labelViews = null;
        
        Spinner[] spinners = null;

        Handler handler = null;
        
        /**
         * Text per slot, indexed by the same slot number as the position and size tables. Slots 0
         * and 1 hold button captions and slots 4, 6 and 9 hold label texts; the empty entries
         * belong to the icon buttons, the spinners and the two views.
         */
        String[] labels = {
                AppUtil.getStringRes(R.string.make_gr_btn_item01),
                AppUtil.getStringRes(R.string.make_gr_btn_item02),
                "",
                "",
                AppUtil.getStringRes(R.string.make_gr_btn_comment01),
                "",
                AppUtil.getStringRes(R.string.remocon_name),
                "",
                "",
                AppUtil.getStringRes(R.string.make_gr_btn_comment02),
                ""
            };

        /**
         * Indexed by button position i, not by slot number, and kept entry for entry in step with
         * pressedIconIds; entries 2 and 3 are the help and exit icons, whose labels are empty.
         */
        int[] normalIconIds = {
            R.drawable.btn_noselector_n,
            R.drawable.btn_noselector_n,
            R.drawable.help_icon_n,
            R.drawable.btn_exit_n,
            R.drawable.btn_noselector_n,
            R.drawable.btn_noselector_n,
            R.drawable.btn_noselector_n,
            R.drawable.btn_noselector_n
        };
        
        int[] pressedIconIds = {
            R.drawable.btn_noselector_p,
            R.drawable.btn_noselector_p,
            R.drawable.help_icon_p,
            R.drawable.btn_exit_p,
            R.drawable.btn_noselector_p,
            R.drawable.btn_noselector_p,
            R.drawable.btn_noselector_p,
            R.drawable.btn_noselector_p
        };
        
        private ItemStripView remoconView = null;
        private RemoconGridView groupView = null;
        /**
         * Store position of each remote listed in spinner 0, in list order, so spinner position p
         * (p >= 2) maps to remoconIndexes[p - 2].
         */
        ArrayList remoconIndexes = new ArrayList();

        Bitmap normalBitmap = null;
        Bitmap pressedBitmap = null;
        Bitmap spareBitmapA = null;
        Bitmap spareBitmapB = null;
        
        /**
         * Scratch fields overwritten on each loop pass in the constructor; only the drawables
         * handed to each StateListDrawable outlive a pass.
         */
        StateListDrawable states = null;
        Bitmap nor = null;
        Bitmap pre = null;
        Bitmap sa = null;
        Bitmap sb = null;
        
        BitmapDrawable nor_dr = null;
        BitmapDrawable pre_dr = null;
        BitmapDrawable sa_dr = null;
        BitmapDrawable sb_dr = null;
        
        /**
         * Receives 0 for a save with an empty strip, 1 for a save with items, or 2 for back; the
         * dialog constructor decides what each one does.
         */
        private ResultCallback listener;
        
        /**
         * Creates the widgets in a fixed order: buttons, then spinners, then labels, then the
         * strip and the grid. groupView must exist before spinner 0 gets its initial selection,
         * because the spinner-0 listener calls groupView.
         */
        GroupMakeLayout(Context context, ResultCallback callback) {
            super(context);
            this.context = context;
            this.listener = callback;

            setBackgroundColor(0xff646464);
            
            // Array sizes come from the static index tables, so a slot added to buttonIndices also
            // needs matching entries in normalIconIds and pressedIconIds.
            buttons = new Button[buttonIndices.length];
            labelViews = new TextView[labelIndices.length];

            this.setPadding(AppUtil.scaleX(10), AppUtil.scaleY(10), AppUtil.scaleX(10), AppUtil.scaleY(10));

            for(int i = 0;i < buttonIndices.length;i ++) {
                int index = buttonIndices[i];
                buttons[i] = new Button(this.context);
                buttons[i].setText(labels[index]);
                buttons[i].setTag(i);
                buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
                buttons[i].setBackgroundColor(0xffeeeeee);
                buttons[i].setTextColor(0xff000000);
                buttons[i].setPadding(0, 0, 0, 0);

                //버튼 갯수만큼 반복하여 버튼 만들기
                states = new StateListDrawable();

                // Decodes the icon pair, renders copies sized to this slot's width and height,
                // then recycles the decoded sources, because only the rounded copies are kept.
                normalBitmap = BitmapFactory.decodeResource(context.getResources(), normalIconIds[i]);
                pressedBitmap = BitmapFactory.decodeResource(context.getResources(), pressedIconIds[i]);
                nor = AppUtil.createRoundedBitmap(normalBitmap, labelPoints[index].x, labelPoints[index].y, 0, 0);
                pre = AppUtil.createRoundedBitmap(pressedBitmap, labelPoints[index].x, labelPoints[index].y, 0, 0);

                normalBitmap.recycle();
                pressedBitmap.recycle();
                
                nor_dr = new BitmapDrawable(nor);
                pre_dr = new BitmapDrawable(pre);
                // StateListDrawable uses the first state set that matches, and the empty set
                // matches any state, so it must be added last as the fallback.
                states.addState(new int[] {android.R.attr.state_pressed}, pre_dr);
                states.addState(new int[] {android.R.attr.state_focused}, pre_dr);
                states.addState(new int[] { android.R.attr.state_selected }, pre_dr);
                states.addState(new int[] {}, nor_dr);
                
                
                buttons[i].setBackgroundDrawable(states);
                
                // Passes the slot's labelPoints entry (the same values used as the bitmap size)
                // and then its buttonPoints entry; for example, the save button, slot 1, gets
                // 80x60 and (180, 5).
                addView(buttons[i], new PositionLayoutParams(labelPoints[index].x, labelPoints[index].y, buttonPoints[index].x, buttonPoints[index].y));

            //button onClick
                buttons[i].setOnClickListener(new View.OnClickListener() {
                    
                    public void onClick(View v) {
                        int tag = (Integer)v.getTag();
                        
                        // The tag is the button position i: 0 clears the strip, 1 saves, 2 opens
                        // help and 3 goes back.
                        switch(tag) {
                            //clear items
                            case 0:
                            // Clears only a non-empty strip; message 2 is the same code
                            // messageHandler sends after removing a single item.
                            if (remoconView.items.size() > 0) {
                                remoconView.items.clear();
                                remoconView.messageHandler.sendEmptyMessage(2);
                            }
                            
                            break;
                            //save
                            case 1:
                            // A non-empty strip reports result 1 and passes the strip's own item
                            // list rather than a copy. An empty strip reports result 0 with no
                            // data, and both results close the dialog.
                            if (remoconView.items.size() > 0) {
                                listener.onResult(1, remoconView.items);
                            }
                            else {
                                listener.onResult(0, null);
                            }
                            break;
                            //help
                            case 2:
                                Locale.getDefault().getLanguage();
                                
                                    // Sets AppUtil.commandSent to 1 and resets retryCount to 0,
                                    // then opens WebViewActivity from MyRemoconActivity.instance,
                                    // passing the page address and the dialog title as the path
                                    // and title extras.
                                    AppUtil.commandSent = 1;
                                	AppUtil.retryCount = 0;
                                    Intent webIntent = new Intent(MyRemoconActivity.instance, WebViewActivity.class);
                                    webIntent.putExtra("path", "https://app.example/xe/app/man/kmanual.html#a4_1_1_1");
                                    webIntent.putExtra("title", AppUtil.getStringRes(R.string.make_group_btn));
                                    
                                    MyRemoconActivity.instance.startActivity(webIntent);
                            break;

                            //back
                            case 3:
                                // Result 2 only dismisses; the caller's Handler gets no message.
                                listener.onResult(2, null);
                                break;
                        }
                    }

                });
            }

            //spinner
            spinners = new Spinner[spinnerIndices.length];
            
            for (int i = 0; i < spinnerIndices.length; i ++) {
                // Spinner 0 (slot 7) picks the remote shown in the grid, and spinner 1 (slot 8)
                // appends a pause item. Position 0 of each is a prompt entry that the listener
                // ignores.
                int index = spinnerIndices[i];

                spinners[i] = new Spinner(this.context);
                spinners[i].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                spinners[i].setTag(i);
                spinners[i].setPadding(15, 3, 3, 3);

                // This local list shadows the labels field only inside this loop; the label loop
                // further down reads the field again.
                ArrayList labels = new ArrayList();

                switch(i) {
                case 0:
                    // Positions 0 and 1 are the prompt and favorites, so store remote m lands at
                    // position m + 2, and remoconIndexes records m in the same order.
                    labels.add(AppUtil.getStringRes(R.string.make_gr_btn_item05));
                    labels.add(AppUtil.getStringRes(R.string.favorites));
                    for (int m = 0; m < MyRemocon.getStore().getCount(); m ++) {
                        MyRemocon.getStore().getRemocon(m);

                        labels.add(String.format("%s", MyRemocon.getStore().getRemocon(m).cleanName()));
                        remoconIndexes.add(m);
                }

                break;
                case 1:
                labels.add(AppUtil.getStringRes(R.string.make_gr_btn_item04));
                // Adds 60 entries, each starting with m + 1, so spinner position p stands for p
                // seconds in the listener.
                for (int m = 0; m < 60; m ++) {
                    labels.add(String.format("%d %s" , m + 1, AppUtil.getStringRes(R.string.make_gr_btn_item07)));
                }
            }


            

            ArrayAdapter adapter = new StringSpinnerAdapter(
                    this.context, android.R.layout.simple_spinner_item, labels);
                adapter.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item);
                // Each spinner gets its own StringSpinnerAdapter over that spinner's label list,
                // with the platform drop-down item layout for the open list.
                spinners[i].setAdapter(adapter);
                
                states = new StateListDrawable();

                // Both spinners use the same selector image pair, sized to the slot and recycled
                // after rounding, as for the buttons.
                normalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_selector_n);
                pressedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_selector_p);
                nor = AppUtil.createRoundedBitmap(normalBitmap, labelPoints[index].x, labelPoints[index].y, 0, 0);
                pre = AppUtil.createRoundedBitmap(pressedBitmap, labelPoints[index].x, labelPoints[index].y, 0, 0);

                normalBitmap.recycle();
                pressedBitmap.recycle();
                
                nor_dr = new BitmapDrawable(nor);
                pre_dr = new BitmapDrawable(pre);
                states.addState(new int[] {android.R.attr.state_pressed}, pre_dr);
                states.addState(new int[] {android.R.attr.state_focused}, pre_dr);
                states.addState(new int[] { android.R.attr.state_selected }, pre_dr);
                states.addState(new int[] {}, nor_dr);
                
                
                
                spinners[i].setBackgroundDrawable(states);
                addView(spinners[i], new PositionLayoutParams(labelPoints[index].x, labelPoints[index].y, buttonPoints[index].x, buttonPoints[index].y));

                spinners[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    public void onItemSelected(AdapterView parent, View view, int pos, long id) {
                        // The tag is the spinner position i, so one listener body serves both
                        // spinners.
                        int tag = (Integer)parent.getTag();
                        switch(tag) {
                        case 0:
                            spinners[tag].setSelection(pos);
                            // The code treats the selected item id as the list position; position
                            // 0 is the prompt and changes nothing.
                            if (spinners[0].getSelectedItemId() != 0) {
                                RemoconData remocon = null;

                                // rIndex 0 means favorites; otherwise rIndex - 1 indexes
                                // remoconIndexes. For example, position 4 gives rIndex 3, which
                                // reads remoconIndexes[2], the third store remote.
                                long rIndex = spinners[0].getSelectedItemId() -1;

                                if (rIndex == 0) {
                                    remocon = MyRemocon.getRemoconById(RemoconPanel2.REMOCON_HOT);
                                    if (remocon != null) {
                                        groupView.setPage(remocon);
                                    }
                                }
                                else {
                                    // The value stored in remoconIndexes is a store position, and
                                    // it is passed to getRemoconById as the id.
                                    remocon = MyRemocon.getRemoconById((Integer)remoconIndexes.get((int)(rIndex - 1)));

                                    if (remocon != null) {
                                        // A DEVICE_ZIPPER remote is not shown as it is. A fresh
                                        // RemoconData is filled from a clone: first the frame
                                        // built with (2, 0), then one frame with (4, m) for each m
                                        // below countOptions(cso, 12). Each frame is placed by
                                        // addToFirstFree and skipped when null.
                                        if (remocon.deviceType == RemoconData.DEVICE_ZIPPER) {
                                            RemoconData copy = new RemoconData();
                                            RemoconData cso = MyRemocon.cloneRemocon(remocon);
                                            
                                            RemoconButton item = ExtraKeyPanel.buildStatusFrame(cso, 2, 0);

                                            if (item != null) {
												copy.addToFirstFree(item);
                                            }
                                                
                                            int maxCount = ExtraKeyPanel.countOptions(cso, 12);
                                            for (int m = 0; m < maxCount; m ++) {
                                                item = ExtraKeyPanel.buildStatusFrame(cso, 4, m);
                                                if (item != null) {
                                                    copy.addToFirstFree(item);
                                                }
                                            }
                                            groupView.setPage(copy);
                                        }
                                        else {
                                            groupView.setPage(remocon);
                                        }
                                    }
                                }

                                // Sent for every non-prompt choice, even when getRemoconById
                                // returned null and the page was left as it was.
                                groupView.innerHandler.sendEmptyMessage(2);
                            }
                        break;


                        case 1:
                            spinners[tag].setSelection(pos);
                            if (spinners[1].getSelectedItemId() != 0) {
                                // The position equals the seconds: position 5 gives pauseSeconds 5
                                // and a pause of 5000 ms.
                                long pauseSeconds = spinners[1].getSelectedItemId();

                                RemoteCommand rc = new RemoteCommand();
                                rc.setPause(new com.lorvania.sremoconlite.SerializableLong(pauseSeconds * 1000));

                                RemoconButton btn = new RemoconButton();

                                // The pause becomes a button named like the spinner entry, with
                                // the RemoteCommand as its extra, and it is appended to the end of
                                // the strip.
                                btn.setName(String.format("%d %s" , pauseSeconds, AppUtil.getStringRes(R.string.make_gr_btn_item07)));
                                btn.setExtra(rc);

                                remoconView.items.add(btn);
                                // Message 1 follows each append, the same code messageHandler
                                // sends after copying a grid item.
                                remoconView.messageHandler.sendEmptyMessage(1);
                            }

                        break;
                        }
                           
                    }
                        
                    //선택된것이 없을 때 호출되는 메소드이다.
                    public void onNothingSelected(AdapterView parent) {
                    
                    }
                });

                // Position 0 is the prompt, so a selection event for it leaves the grid and the
                // strip unchanged.
                spinners[i].setSelection(0);
            }

            //label
            for(int i = 0;i < labelIndices.length;i ++) {
                int index = labelIndices[i];
                labelViews[i] = new TextView(this.context);
                labelViews[i].setText(labels[index]);
                labelViews[i].setTextColor(0xffeeeeee);
                labelViews[i].setPadding(0, 0, 0, 0);

                // Labels are display-only texts for slots 4, 6 and 9; labelViews index 2 (slot 9)
                // uses the smaller 18 base size instead of 22.
                if (i != 2) {
                labelViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
                }
                else {
                labelViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
                }

                labelViews[i].setGravity(Gravity.LEFT	| Gravity.CENTER_VERTICAL);
                labelViews[i].setSelectAllOnFocus(true);
                addView(labelViews[i], new PositionLayoutParams(labelPoints[index].x, labelPoints[index].y, buttonPoints[index].x, buttonPoints[index].y));
            }

            //view
            int i = 0;
            // viewIndices[0] is slot 5, 380x60 at (10, 120), for the strip; viewIndices[1] is slot
            // 10, 380x360 at (10, 305), for the grid.
            int idx = viewIndices[i];
                // The third argument is 0 for the strip and 1 for the grid, matching the arg1
                // cases that messageHandler switches on.
                remoconView = new ItemStripView(this.context, messageHandler, 0);

                // The strip is seeded from a freshly constructed RemoconData rather than from a
                // stored remote; submitButtons can replace its items later.
                RemoconData group = new RemoconData();

            //group item -> itemStripView
            remoconView.appendItems(group, labelPoints[idx].x, labelPoints[idx].y, R.drawable.selection2_bg);

            addView(remoconView, new PositionLayoutParams(labelPoints[idx].x, labelPoints[idx].y, buttonPoints[idx].x, buttonPoints[idx].y));
////////////////////////////////////////////////////////////////////////////
            idx = viewIndices[1];
                groupView = new RemoconGridView(this.context, messageHandler, 1);

                // Preselects spinner 0 to match the current remote. Favorites go to position 1;
                // any other id is looked up in remoconIndexes, and a match at position k selects k
                // + 2, so a match at k = 0 selects position 2.
                int rid = MyRemocon.getCurrentRemoconId();
                RemoconData remocon = MyRemocon.getRemoconById(rid);

                if (rid == RemoconPanel2.REMOCON_HOT) {
                    remocon = MyRemocon.getRemoconById(RemoconPanel2.REMOCON_HOT);
                    spinners[0].setSelection(1);
                }
                else {
                    
                    // If no entry equals rid, the loop leaves rid holding the id value itself, and
                    // rid + 2 is used as the position.
                    for (int k = 0; k < remoconIndexes.size(); k ++) {
                        if ((Integer)remoconIndexes.get(k) == rid) {
                            rid = k;
                            break;
                        }
                    }
                    spinners[0].setSelection(rid + 2);
                }


                // The grid is sized for slot 10, using the same zipper conversion as the spinner
                // listener, so both paths build the same frames for that device type.
                if (remocon.deviceType == RemoconData.DEVICE_ZIPPER) {
                            RemoconData copy = new RemoconData();
                            RemoconData cso = MyRemocon.cloneRemocon(remocon);

                            RemoconButton item = ExtraKeyPanel.buildStatusFrame(cso, 2, 0);

                            if (item != null) {
								copy.addToFirstFree(item);
                            }

                            int maxCount = ExtraKeyPanel.countOptions(cso, 12);
                            for (int m = 0; m < maxCount; m ++) {
                                item = ExtraKeyPanel.buildStatusFrame(cso, 4, m);
                                if (item != null) {
                                    copy.addToFirstFree(item);
                                }
                            }
                groupView.setPageSize(copy, labelPoints[idx].x, labelPoints[idx].y);
                }
                else {
                    groupView.setPageSize(remocon, labelPoints[idx].x, labelPoints[idx].y);
                }

                addView(groupView, new PositionLayoutParams(labelPoints[idx].x, labelPoints[idx].y, buttonPoints[idx].x, buttonPoints[idx].y));
        }
        
        /**
         * Declared with a field initializer, so it exists before the constructor body passes it to
         * the two views. The no-argument Handler constructor binds it to the looper of the thread
         * that builds the layout. Only code 0 is handled: arg1 selects the view and arg2 is the
         * item index.
         */
        Handler messageHandler = new Handler() {
            public void handleMessage(Message msg) {
              switch (msg.what) {

                  case 0:

                  {
                      int from = msg.arg1;

                      switch(from) {
                          case 0:

                              // arg2 is an int, so this removes by index, and message 2 then
                              // follows, as after a clear.
                              remoconView.items.remove(msg.arg2);

                              remoconView.messageHandler.sendEmptyMessage(2);

                              break;
                          case 1:
                              int index = msg.arg2;

                              RemoconButton btn = groupView.page.getAt(index);

                              // Appends copy() of the grid button rather than the grid's own
                              // object; for example, arg2 = 3 appends a copy of page item 3.
                              remoconView.items.add(btn.copy());

                              remoconView.messageHandler.sendEmptyMessage(1);
                              break;
                      }
                  }
                  break;
              }
            }
        };

    }

    // view positions
    static final Point[] buttonPoints = {
            new Point(10,5),
            new Point(180, 5),
            new Point(280, 5),
            new Point(340, 5),
            new Point(10, 70),
            new Point(10, 120),
            new Point(10, 195),
            new Point(105, 195),
            new Point(260, 195),
            new Point(10, 255),
            new Point(10, 305),
    };

    // view sizes
    static final Point[] labelPoints = {
            new Point(140, 60),
            new Point(80, 60),
            new Point(50, 50),
            new Point(45, 45),
            new Point(380, 50),
            new Point(380, 60),
            new Point(110, 50),
            new Point(140, 50),
            new Point(130, 50),
            new Point(380, 50),
            new Point(380, 360),
    };

    //click button index
    static final int[] buttonIndices = {
            0, 1, 2, 3
    };
    //spinner index
    static final int[] spinnerIndices = {
            7, 8
    };

    //click label index
    static final int[] labelIndices = { 4, 6, 9};

    //grid view index
    static final int[] viewIndices = { 5, 10 };

    /**
     * Echoed back as arg1 of every Message sent to handler.
     */
    public int mode;
    private Context context;
    /**
     * May be null; then save results just dismiss the dialog without sending anything.
     */
    public Handler handler;

    /**
     * Static, so submitButtons and other callers reach the most recently constructed dialog;
     * instance is set to null on each result path before dismiss.
     */
    static GroupMakeLayout layout;
    static GroupMakeDialog instance;
    
    /**
     * Replaces the strip contents with a new list holding copy() of each given RemoconButton, so
     * the caller's list itself is never handed to the strip. A null list leaves the strip
     * unchanged, and the static layout makes this act on the newest dialog.
     */
    public void submitButtons(ArrayList items) {
        if (items != null) {
            ArrayList in = new ArrayList();

            for (int i = 0; i < items.size(); i ++) {
                RemoconButton btn = (RemoconButton)items.get(i);
                in.add(btn.copy());
            }
            layout.remoconView.setItemList(in);
        }
    }

    public GroupMakeDialog(Context context, Handler h, int m) {
        super(context);

        handler = h;
        this.context = context;
        mode = m;
        instance = this;
        
        ResultCallback listener = new ResultCallback() {

            // which 0 (empty save) sends a Message with what 2 and null data; which 1 sends what 0
            // with the item list; both set arg1 to mode. which 2 only closes, and with no handler,
            // results 0 and 1 also only close.
            public void onResult(int which, Object data) {
                switch(which) {
                    case 0:
                    if (handler == null) {
                        instance = null;
                        dismiss();
                    }
                    else {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = data;
                        msg.arg1 = mode;

                        handler.sendMessage(msg);
                        instance = null;
                        dismiss();
                    }
                    break;

                    case 1:
                    if (handler == null) {
                        instance = null;
                        dismiss();
                    }
                    else {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = data;
                        msg.arg1 = mode;

                        handler.sendMessage(msg);
                        instance = null;
                        dismiss();
                    }
                    break;

                    case 2:
                    instance = null;
                    dismiss();
                    break;
                }
            }
        };
        layout = new GroupMakeLayout(getContext(), listener);
        setContentView(layout);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      // Sets the title text, then looks up the platform title view by android.R.id.title and
      // restyles it, using the same scaled pixel text size as the layout.
      setTitle(AppUtil.getStringRes(R.string.make_group_btn));
      TextView textView = (TextView)findViewById(android.R.id.title);
      textView.setTextColor(0xfff5f5f5);
      textView.setBackgroundColor(0xff161616);
      textView.setGravity(Gravity.CENTER);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
      
        super.onCreate(savedInstanceState);
    }

}

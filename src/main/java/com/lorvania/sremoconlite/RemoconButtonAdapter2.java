/*
 * Supplies one RemoconButton2 view per entry of a RemoconData set, draws each background as a
 * normal and pressed bitmap pair, and attaches touch, click and long-click listeners. In useMode a
 * click sends the button's RemoteCommand through the output chosen by MyRemocon.mode, after
 * permission, connection and dongle checks. Otherwise a click posts the button index to the drag
 * layout's popup handler for editing. ButtonEditDialog reports back through onResult. A long click
 * in useMode starts a thread that resends the command while MyRemocon.keyRepeating stays true, and
 * the touch listener clears that flag.
 */
package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import androidx.core.content.ContextCompat;
import android.view.Gravity;

public class RemoconButtonAdapter2 extends BaseAdapter implements ButtonEditDialog.ResultListener {
    /**
     * Static, so every adapter shares it; each what-0 message replaces the reference with a new
     * dialog.
     */
    static ButtonEditDialog dialog = null;
    /**
     * Set true after each edit result and false when a click requests the edit popup.
     */
    boolean needsRefresh = true;
    public double scale = 1.0d;
    public RemoconData buttonSet = null;
    private Context context = null;
    public Handler eventHandler = null;
    // opens the edit dialog for the button index given in arg1
    Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            if (msg.what == 0) {
                RemoconButtonAdapter2.dialog = null;
                RemoconButtonAdapter2.dialog = new ButtonEditDialog(RemoconButtonAdapter2.this.context, RemoconButtonAdapter2.this, RemoconButtonAdapter2.this, msg.arg1);
                RemoconButtonAdapter2.dialog.show();
            }
        }
    };

    @Override
    public void onResult(RemoconButton button) {
        // Only results whose mode is typeTwo or typeMax send what 1 to eventHandler; a null result
        // only sets the refresh flag.
        if (button != null && (button.mode == RemoconButton.typeTwo || button.mode == RemoconButton.typeMax)) {
            this.eventHandler.sendEmptyMessage(1);
        }
        this.needsRefresh = true;
    }

    public void reset() {
        this.buttonSet.layout();
    }

    public void setScale(double scale) {
        // The stored scale also drives the text and label sizes computed in getView.
        this.scale = scale;
        this.buttonSet.rescale(scale);
    }

    public RemoconButtonAdapter2(Context ctx, RemoconData remConData, Handler handler) {
        this.buttonSet = remConData;
        this.context = ctx;
        this.eventHandler = handler;
    }

    public int getCount() {
        return this.buttonSet.countEntries();
    }

    public Object getItem(int position) {
        return this.buttonSet.getAt(position);
    }

    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0L;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Bitmap btnImg;
        // Base size 24 times scale; at scale 1.5 both start at 36, where maxHeight is the bottom
        // label offset.
        int textSize = (int) (24.0d * this.scale);
        int maxHeight = (int) (24.0d * this.scale);
        // A recycled view is reused as is, so every branch below must reset text, background and
        // listeners it may have kept.
        RemoconButton2 btn = convertView != null ? (RemoconButton2) convertView : new RemoconButton2(this.context);
        RemoconButton remButton = this.buttonSet.getAt(position);
        String text = this.buttonSet.getAt(position).getName();
        btn.setTextColor(remButton.textColor);
        btn.setRemoconBtn(remButton);
        // Mode is 0 when the button carries command data. Without data, it is 1 when useMode is
        // set and 2 otherwise. Touch and click listeners are attached only for modes 0 and 2.
        final int mode = MyRemocon.useMode ? (remButton.extra == null || !remButton.extra.hasData()) ? 1 : 0 : (remButton.extra == null || !remButton.extra.hasData()) ? 2 : 0;
        try {
            if (this.buttonSet.layoutMode == 16) {
                // With layout mode 16, the stored or normal image is used unless useMode is set
                // and the button has no data. In that case, a transparent image is used.
                boolean useImage = remButton.getExtra().hasData() || !MyRemocon.useMode;
                if (useImage && remButton.data != null) {
                    btnImg = AppUtil.decodeBitmap(remButton.data);
                    // With a stored image the label offset is dropped when there is no text or the
                    // button is shorter than the offset.
                    if (text.length() <= 0 || remButton.height < maxHeight) {
                        maxHeight = 0;
                    }
                } else {
                    if (useImage) {
                        btnImg = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.button_normal);
                    } else {
                        btnImg = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.transbtn);
                    }
                    if (text.length() <= 0) {
                        text = "";
                    } else {
                        // A button shorter than the text is grown to the text size and the font
                        // shrinks by 2 * scale; at scale 1, height 20 becomes 24 and textSize
                        // becomes 22.
                        if (remButton.height - textSize < textSize && remButton.height < textSize) {
                            remButton.height = (short) textSize;
                            textSize -= (int) (2.0d * this.scale);
                        }
                        btn.setGravity(Gravity.CENTER);
                        btn.setPadding(0, 0, 0, AppUtil.scaleY(0));
                        Paint paint = btn.getPaint();
                        paint.setTextSize(AppUtil.scaleY(textSize));
                        float len = paint.measureText(text.trim());
                        // Font size that would make the trimmed text fill the scaled width; with
                        // textSize 24, width 120 and text measuring 160, size is 18 and the paint
                        // gets scaleY(16).
                        int size = (int) (textSize * AppUtil.scaleX(remButton.getWidth()) / len);
                        if (len < AppUtil.scaleX(remButton.getWidth())) {
                            AppUtil.scaleX((int) (remButton.getWidth() - len));
                        } else {
                            paint.setTextSize(AppUtil.scaleY(size - ((int) (2.0d * this.scale))));
                        }
                        btn.setText(text);
                        // Text is cleared once it is on the view, so the bitmaps below are drawn
                        // without a second copy of the label.
                        text = "";
                        maxHeight = 0;
                    }
                }
                StateListDrawable states = new StateListDrawable();
                Bitmap normalImg;
                Bitmap pressedImg;
                // Text is still non-empty only on the stored-image path, where the label is drawn
                // into the bitmaps at offset maxHeight.
                if (text.length() > 0) {
                    normalImg = AppUtil.drawLabeledBitmap(btnImg, remButton.width, remButton.height, 0, 0, maxHeight, text, remButton.textColor, mode);
                    // The pressed copy is drawn shifted by 4 in each direction to look pushed in.
                    pressedImg = AppUtil.drawLabeledBitmap(btnImg, remButton.width, remButton.height, 4, 4, maxHeight, text, remButton.textColor, mode);
                } else {
                    normalImg = AppUtil.drawLabeledBitmap(btnImg, remButton.width, remButton.height, 0, 0, 0, "", remButton.textColor, mode);
                    pressedImg = AppUtil.drawLabeledBitmap(btnImg, remButton.width, remButton.height, 4, 4, 0, "", remButton.textColor, mode);
                }
                // The source is recycled only after both copies have been drawn from it.
                btnImg.recycle();
                BitmapDrawable draw = new BitmapDrawable(normalImg);
                BitmapDrawable dn = new BitmapDrawable(pressedImg);
                // StateListDrawable uses the first state set that matches, so the three
                // pressed-image entries come first and the empty set, which matches anything, is
                // added last as the default.
                states.addState(new int[]{16842919}, dn);
                states.addState(new int[]{16842908}, dn);
                states.addState(new int[]{16842913}, dn);
                states.addState(new int[0], draw);
                btn.setBackgroundDrawable(states);
            } else {
                // Outside layout mode 16 the text stays on the view, and the bitmaps get no label.
                if (remButton.getExtra().hasData()) {
                    if (remButton.data != null) {
                        btnImg = AppUtil.decodeBitmap(remButton.data);
                    } else {
                        btnImg = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.button_normal);
                    }
                    btn.setText(text);
                    // Applies when the height is under twice the text size; both branches end with
                    // height equal to the text size and offset 0. At scale 1, height 30 becomes 24
                    // and textSize becomes 22.
                    if (remButton.height - textSize < textSize) {
                        if (remButton.height > textSize) {
                            remButton.height = (short) textSize;
                            maxHeight = remButton.height - textSize;
                            textSize -= (int) (2.0d * this.scale);
                        } else {
                            remButton.height = (short) textSize;
                            textSize -= (int) (2.0d * this.scale);
                            maxHeight = 0;
                        }
                    }
                } else {
                    if (MyRemocon.useMode) {
                        btnImg = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.transbtn);
                    } else if (remButton.data != null) {
                        btnImg = AppUtil.decodeBitmap(remButton.data);
                        if (text.length() > 0) {
                            btn.setText(text);
                        }
                    } else {
                        btnImg = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.button_normal);
                        if (text.length() > 0) {
                            btn.setText(text);
                        }
                    }
                    // A button at least three text sizes tall keeps a bottom offset of one text
                    // size and a font 2 * scale smaller; at scale 1, height 80 gives offset 24 and
                    // textSize 22.
                    if (remButton.height - (textSize * 2) >= textSize) {
                        int smallerSize = textSize - (int) (2.0d * this.scale);
                        maxHeight = textSize;
                        textSize = smallerSize;
                    } else if (remButton.height < textSize) {
                        remButton.height = (short) textSize;
                        maxHeight = 0;
                    }
                }
                // In this branch text still holds the name, so the view's own text is centred with
                // bottom padding maxHeight and fitted to the width as in layout mode 16.
                if (text.length() > 0) {
                    btn.setGravity(Gravity.CENTER);
                    btn.setPadding(0, 0, 0, AppUtil.scaleY(maxHeight));
                    if (text.length() > 0) {
                        Paint paint2 = btn.getPaint();
                        paint2.setTextSize(AppUtil.scaleY(textSize));
                        float textSize2 = paint2.measureText(text.trim());
                        int textSize3 = (int) (textSize * AppUtil.scaleX(remButton.getWidth()) / textSize2);
                        if (textSize2 < AppUtil.scaleX(remButton.getWidth())) {
                            AppUtil.scaleX((int) (remButton.getWidth() - textSize2));
                        } else {
                            paint2.setTextSize(AppUtil.scaleY(textSize3 - ((int) (2.0d * this.scale))));
                        }
                    }
                }
                StateListDrawable states2 = new StateListDrawable();
                // An empty label is passed because the text is rendered by the view, not the
                // bitmap.
                Bitmap normalImg2 = AppUtil.drawLabeledBitmap(btnImg, remButton.width, remButton.height, 0, 0, maxHeight, "", remButton.textColor, mode);
                Bitmap pressedImg2 = AppUtil.drawLabeledBitmap(btnImg, remButton.width, remButton.height, 4, 4, maxHeight, "", remButton.textColor, mode);
                btnImg.recycle();
                BitmapDrawable draw2 = new BitmapDrawable(normalImg2);
                BitmapDrawable dn2 = new BitmapDrawable(pressedImg2);
                states2.addState(new int[]{16842919}, dn2);
                states2.addState(new int[]{16842908}, dn2);
                states2.addState(new int[]{16842913}, dn2);
                states2.addState(new int[0], draw2);
                btn.setBackgroundDrawable(states2);
            }
        } catch (Exception ex) {
            // a failed render leaves the button without its background
            Log.e("tag", "button render failed " + position, ex);
        }
        // Mode 1 (useMode and no data) gets all three listeners removed below, so a recycled view
        // does not keep another button's handlers.
        if (mode == 0 || mode == 2) {
            btn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction() & MotionEvent.ACTION_MASK;
                    // keyRepeating is cleared on action down when useMode is set, and always on up or
                    // cancel. This stops the repeat thread started by a long click.
                    if (action != MotionEvent.ACTION_DOWN ? action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL : MyRemocon.useMode) {
                        MyRemocon.keyRepeating = false;
                    }
                    // Returning false leaves the event to the click and long-click handling.
                    return false;
                }
            });
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RemoconButton2 btn2 = (RemoconButton2) v;
                    Log.d("tag", "click " + btn2.remoconButton.index);
                    AppUtil.logUserProperty("Rem Click", btn2.getText().toString());
                    if (MyRemocon.useMode) {
                        RemoteCommand cmd = btn2.remoconButton.getExtra();
                        if (cmd != null) {
                            // A command of type TYPE_NO_COMMAND sends nothing but still vibrates
                            // and sets the helper below.
                            if (cmd.type != RemoteCommand.TYPE_NO_COMMAND) {
                                int outputMode = MyRemocon.mode;
                                // Output mode 5: with wifiApFlag set, the command is sent
                                // directly. Otherwise nothing is sent here. Coarse location is
                                // checked first (0 means granted). Then, only while a connection
                                // is requested, one known device is selected and connected after
                                // the location-provider and SSID checks. A failed selection or
                                // several devices open WifiNoticeDialog, and no devices opens the
                                // loading dialog.
                                if (outputMode == 5) {
                                    if (!ConnectionManager2.wifiApFlag) {
                                        if (ContextCompat.checkSelfPermission(MyRemoconActivity.instance, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                                            MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(6);
                                            return;
                                        }
                                        if (ConnectionManager2.connectRequested) {
                                            if (ConnectionManager2.deviceMap.size() > 0) {
                                                Dialog selector;
                                                if (ConnectionManager2.deviceMap.size() == 1) {
                                                    if (ConnectionManager2.selectDevice(ConnectionManager2.getDeviceNames().get(0))) {
                                                        if (!((LocationManager) MyRemoconActivity.instance.getSystemService("location")).isProviderEnabled("network")) {
                                                            MyRemoconActivity.instance.showGpsPermissionDialog();
                                                            return;
                                                        }
                                                        if (!ConnectionManager2.isSsidVisible(MyRemoconActivity.instance, ConnectionManager2.savedId)) {
                                                            new AlertDialog.Builder(MyRemoconActivity.instance).setIcon(R.drawable.icon).setTitle(AppUtil.getStringRes(R.string.notification)).setMessage(AppUtil.getStringRes(R.string.comment_wifiremocon19)).setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            }).show();
                                                            return;
                                                        }
                                                        Log.d("voice_network", "RequestConnectionToDev RemoconBtnAdapter start");
                                                        MyRemoconActivity.instance.connectToDevice();
                                                    } else {
                                                        selector = new WifiNoticeDialog(MyRemoconActivity.instance);
                                                        selector.show();
                                                    }
                                                } else {
                                                    selector = new WifiNoticeDialog(MyRemoconActivity.instance);
                                                    selector.show();
                                                }
                                            } else {
                                                if (!((LocationManager) MyRemoconActivity.instance.getSystemService("location")).isProviderEnabled("network")) {
                                                    MyRemoconActivity.instance.showGpsPermissionDialog();
                                                    return;
                                                }
                                                ConnectionManager2.showLoadingDialog(RemoconButtonAdapter2.this.context);
                                            }
                                        }
                                    } else {
                                        MyRemoconActivity.outputSwingRemoconData(cmd);
                                    }
                                } else {
                                    // Modes other than 4 and 6 need the jack dongle; a model name
                                    // containing SM-G720 is treated as always plugged and switches
                                    // on useDefault.
                                    if (outputMode != 4 && outputMode != 6) {
                                        if (Build.MODEL.contains("SM-G720")) {
                                            MyRemoconActivity.jackDonglePlugged = true;
                                            MyRemocon.useDefault = true;
                                        }
                                        if (!MyRemoconActivity.jackDonglePlugged) {
                                            AppUtil.showDongleDialog(RemoconButtonAdapter2.this.context);
                                            return;
                                        }
                                    }
                                    MyRemoconActivity.outputSwingRemoconData(cmd);
                                }
                            }
                            // Reached for any non-null command unless a check above returned
                            // early.
                            MyRemoconActivity.instance.vibrate2(MyRemoconActivity.keyVibrateMs);
                            RemoconButton remoconButton = btn2.remoconButton;
                            if (remoconButton != null) {
                                // The helper gets a copy wrapped in a new view, so later edits to
                                // the button do not change it.
                                RemoconButton remoconButton2 = remoconButton.copy();
                                RemoconButton2 btn3 = new RemoconButton2(RemoconButtonAdapter2.this.context);
                                btn3.setRemoconBtn(remoconButton2);
                                MyRemocon.helper = btn3;
                            }
                        }
                    } else {
                        // dragging suppresses exactly one click and is cleared whether or not it
                        // was set.
                        if (!RemoconLayout.instance.dragging) {
                            RemoconButtonAdapter2.this.needsRefresh = false;
                            Message msg = new Message();
                            msg.what = 0;
                            msg.arg1 = btn2.remoconButton.index;
                            RemoconLayout.instance.dragLayout.popupHandler.sendMessage(msg);
                        }
                        RemoconLayout.instance.dragging = false;
                    }
                }
            });
            btn.setOnLongClickListener(new View.OnLongClickListener() {
                private RemoteCommand command;

                @Override
                public boolean onLongClick(View v) {
                    RemoconButton2 btn2 = (RemoconButton2) v;
                    Log.d("tag", "long click " + btn2.remoconButton.index);
                    // Sent on every long click, whatever the mode.
                    RemoconButtonAdapter2.this.eventHandler.sendEmptyMessage(0);
                    if (!MyRemocon.useMode) {
                        MyRemoconActivity.instance.vibrate2(MyRemoconActivity.longPressVibrateMs);
                    } else {
                        MyRemocon.keyRepeating = true;
                        // Held in a field so the repeat thread below can read it.
                        this.command = btn2.remoconButton.getExtra();
                        // repeat the command until the touch is released
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                RemoteCommand c = command;
                                // The flag is static, so releasing a touch on any button with
                                // these listeners ends the loop; the first repeat is sent after
                                // 100 ms, and a null command exits at once.
                                while (MyRemocon.keyRepeating && c != null) {
                                    try {
                                        Thread.sleep(100L);
                                    } catch (InterruptedException e2) {
                                        e2.printStackTrace();
                                    }
                                    MyRemoconActivity.outputSwingRemoconData(c);
                                }
                            }
                        }).start();
                    }
                    // Not consuming the long click lets the normal click also fire when the finger
                    // lifts.
                    return false;
                }
            });
        } else {
            btn.setOnTouchListener(null);
            btn.setOnClickListener(null);
            btn.setOnLongClickListener(null);
        }
        return btn;
    }
}

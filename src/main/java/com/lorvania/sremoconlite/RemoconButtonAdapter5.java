/*
 * Supplies the button views for one RemoconData. Each position gets a RemoconButton2 whose
 * background is a state list of two bitmaps, drawn from the button's image, text and text color. A
 * tap sends the button's command through MyRemoconActivity when no transmission is queued and an
 * output path is available, then vibrates. A long press sends message 0 to the supplied handler.
 * An edit dialog reports back through onResult, which sends message 1 for two button modes and
 * sets ready back to true.
 */
package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class RemoconButtonAdapter5 extends BaseAdapter implements ButtonEditDialog.ResultListener {
    /**
     * Set back to true whenever an edit result arrives in onResult.
     */
    boolean ready = true;
    public Handler handler;
    public RemoconData remocon;
    private Context context;

    @Override  // com.lorvania.sremoconlite.ButtonEditDialog.ItemListener
    public void onResult(RemoconButton button) {
        if (button != null) {
            int mode = button.mode;
            // Only results in mode typeTwo or typeMax send message 1 to the handler; null results
            // and other modes only reset ready.
            if (mode == RemoconButton.typeTwo || mode == RemoconButton.typeMax) {
                this.handler.sendEmptyMessage(1);
            }
        }
        this.ready = true;
    }

    public void refresh() {
        this.remocon.layout();
    }

    public RemoconButtonAdapter5(Context context, RemoconData remocon, Handler handler) {
        this.remocon = remocon;
        this.context = context;
        this.handler = handler;
    }

    @Override  // android.widget.Adapter
    public int getCount() {
        return this.remocon.countEntries();
    }

    @Override  // android.widget.Adapter
    public Object getItem(int position) {
        return this.remocon.getAt(position);
    }

    @Override  // android.widget.Adapter
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0L;
    }

    @Override  // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        int state = 0;
        // A recycled view is cast directly, so the list must hold only RemoconButton2 views.
        RemoconButton2 view = convertView == null ? new RemoconButton2(this.context) : (RemoconButton2) convertView;
        RemoconButton button = this.remocon.getAt(position);
        String caption = this.remocon.getAt(position).getName();
        view.setTextColor(button.textColor);
        view.setText(caption);
        view.setRemoconBtn(button);
        // Uses the button's own image bytes when present, and otherwise the button_normal
        // drawable.
        Bitmap bmp = button.data != null ? AppUtil.decodeBitmap(button.data) : BitmapFactory.decodeResource(this.context.getResources(), R.drawable.button_normal);
        RemoteCommand command = button.extra;
        // state 2 marks a button with no command, or one with no data, and is passed to the
        // drawing helper; otherwise it stays 0.
        if (command == null || !command.hasData()) {
            state = 2;
        }
        String text = "";
        // Text is drawn only when it is non-empty and differs from the remocon's cleaned name.
        if (button.text.length() > 0 && this.remocon.cleanName().compareTo(button.text) != 0) {
            text = button.text;
        }
        // The pressed bitmap is the same drawing shifted by 4 pixels on both axes. Both bitmaps
        // are drawn before the source bitmap is recycled.
        Bitmap normal = AppUtil.drawLabeledBitmap(bmp, button.width, button.height, 0, 0, 24, text, button.textColor, state);
        Bitmap pressed = AppUtil.drawLabeledBitmap(bmp, button.width, button.height, 4, 4, 24, text, button.textColor, state);
        bmp.recycle();
        BitmapDrawable normalState = new BitmapDrawable(normal);
        BitmapDrawable pressedState = new BitmapDrawable(pressed);
        StateListDrawable drawable = new StateListDrawable();
        // 16842919, 16842908 and 16842913 are android.R.attr.state_pressed, state_focused and
        // state_selected. The empty state set goes last because StateListDrawable uses the first
        // matching entry, and an empty set matches any state.
        drawable.addState(new int[]{16842919}, pressedState);
        drawable.addState(new int[]{16842908}, pressedState);
        drawable.addState(new int[]{16842913}, pressedState);
        drawable.addState(new int[0], normalState);
        view.setBackgroundDrawable(drawable);
        view.setHeight(RemoconButton.percentMax);
        view.setWidth(RemoconButton.defaultWidth);
        // state is only ever 0 or 2, so every view gets these listeners, which replace those of a
        // recycled view.
        if (state == 0 || state == 2) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override // android.view.View.OnTouchListener
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    int action2 = action & 255;
                    // Down, up and cancel clear MyRemocon.keyRepeating. Returning false lets the click
                    // and long-click handlers still run.
                    if (action2 == MotionEvent.ACTION_DOWN || action2 == MotionEvent.ACTION_UP || action2 == MotionEvent.ACTION_CANCEL) {
                        MyRemocon.keyRepeating = false;
                        return false;
                    }
                    return false;
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    RemoconButton2 view2 = (RemoconButton2) v;
                    Log.d("tag", "click " + view2.remoconButton.index);
                    RemoteCommand command2 = view2.remoconButton.getExtra();
                    if (command2 == null) {
                        return;
                    }
                    // While IrTransmitter.queue still holds work, a tap is dropped with no
                    // vibration.
                    if (!IrTransmitter.queue.isEmpty()) {
                        return;
                    }
                    // A command of type TYPE_NO_COMMAND sends nothing but still vibrates. Any
                    // other type, outside modes 4, 5 and 6, needs the audio-jack dongle; without
                    // it an alert is shown and the method returns before vibrating.
                    if (command2.type != RemoteCommand.TYPE_NO_COMMAND) {
                        int i = MyRemocon.mode;
                        if (i != 4 && i != 5 && i != 6 && !MyRemoconActivity.jackDonglePlugged) {
                            new AlertDialog.Builder(RemoconButtonAdapter5.this.context).setIcon(R.drawable.icon).setTitle(AppUtil.getStringRes(R.string.insert_audio_jack)).setMessage(AppUtil.getStringRes(R.string.insert_audio_jack_contents)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override // android.content.DialogInterface.OnClickListener
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                            return;
                        }
                        MyRemoconActivity.outputSwingRemoconData(command2);
                    }
                    MyRemoconActivity.instance.vibrate2(MyRemoconActivity.keyVibrateMs);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override // android.view.View.OnLongClickListener
                public boolean onLongClick(View v) {
                    RemoconButton2 view2 = (RemoconButton2) v;
                    Log.d("tag", "long click " + view2.remoconButton.index);
                    RemoconButtonAdapter5.this.handler.sendEmptyMessage(0);
                    MyRemoconActivity.instance.vibrate2(MyRemoconActivity.longPressVibrateMs);
                    // Returning false leaves the long press unconsumed, so Android still performs
                    // a click when the finger lifts and the command can be sent as well.
                    return false;
                }
            });
        }
        return view;
    }
}

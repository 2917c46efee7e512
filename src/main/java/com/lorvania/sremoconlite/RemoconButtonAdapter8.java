/*
 * Adapts a RemoconData to a grid, turning each RemoconButton into a RemoconButton2 view whose
 * background holds a normal and a pressed bitmap drawn at the button's width and height. getView
 * picks the source image (stored data, a default image, or a transparent one in use mode) and
 * sizes the text and bottom padding from scale. It may also write a clamped height back into the
 * button model. Buttons whose command has data get a click listener that sends the command through
 * MyRemoconActivity, checked against mode, dongle state and pending output queues; label buttons
 * have their listener removed. setScale and refresh pass straight through to RemoconData.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class RemoconButtonAdapter8 extends BaseAdapter {

    public RemoconData remocon;
    private Context context;
    public Handler handler;
    boolean enabled = true;
    /**
     * Multiplier for the base text size and bottom padding of 24 in getView; setScale also
     * rescales the remote's buttons.
     */
    public double scale;
    public RemoconButton getButton(int position) {
        return remocon.getAt(position);
    }

    public void refresh() {
        remocon.layoutAll();
    }

    public void setScale(double s) {
        scale = s;
        remocon.rescale(s);
    }


    /**
     * Constructor
     */
    public RemoconButtonAdapter8(Context c, RemoconData appData, Handler h) {
        super();
        scale = 1.0;
        remocon = appData;
        context = c;
        handler = h;
    }

    /**
     * BaseAdapter가 구동하기 위해 필요한 메소드 들
     */

    @Override
    public int getCount() {
        // 아이템 개수
        return remocon.countItems();
    }

    @Override
    public Object getItem(int position) {
        // 포지션에 위치한 data return
        return remocon.getAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * View 를 return (item 의 뷰를 만든다)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // At scale 1.0 both start at 24, and at scale 1.5 both start at 36; the button height
        // checks below can lower them.
        int textSize = (int) (scale * 24.0);
        int bottomPadding = (int) (scale * 24.0);
        //뷰 생성
        RemoconButton2 btn;
        // A recycled view is reset below: its text is cleared, its padding zeroed and its click
        // listener replaced or removed, so the earlier item's settings don't carry over.
        if (convertView == null) {
            btn = new RemoconButton2(context);
        }
        else {
            //만들어둔 view를 불러온다
            btn = (RemoconButton2) convertView;
        }


        RemoconButton rbtn = remocon.getAt(position);
        String btnName = remocon.getAt(position).getName();

        btn.setTextColor(rbtn.textColor);
        btn.setText("");
        btn.setPadding(0, 0, 0, 0);


        // RemoconButton Id 넣어주기
        btn.setRemoconBtn(rbtn);

        //label default
        int style = 1;
        // style 0 marks a command button and 1 a label; it is passed to drawLabeledBitmap and
        // decides whether a click listener is set.
        RemoteCommand data = rbtn.extra;

        if (data != null && data.hasData())
        {
            style = 0;
        }

        try {
            
            Bitmap src = null;
            
            if (rbtn.getExtra().hasData()) {

                if (rbtn.data != null) {
                    src = AppUtil.decodeBitmap(rbtn.data);
                }
                else {
                    src = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_normal);
                }

                btn.setText(btnName);
                // A height below twice textSize is set to textSize in both branches, written into
                // the model, with the text made 2 x scale smaller and no bottom padding. For
                // example, at scale 1 with height 40: 40 - 24 < 24, so height becomes 24, padding
                // 0 and text 22.
                if (rbtn.height - textSize < textSize) {
                    if (rbtn.height > textSize) {
                        rbtn.height = (short) textSize;
                        bottomPadding = rbtn.height - textSize;
                        textSize = textSize - (int)(scale*2);
                    }
                    else {
                        rbtn.height = (short) textSize;
                        textSize = textSize - (int)(scale*2);
                        bottomPadding = 0;
                    }
                }
            }
            else {
                // 버튼의 이미지 가져오는 부분
                if (MyRemocon.useMode == true) {
                    src = BitmapFactory.decodeResource(context.getResources(), R.drawable.transbtn);
                }
                else {
                    if (rbtn.data != null) {
                        src = AppUtil.decodeBitmap(rbtn.data);

                        if (btnName.length() > 0) {
                            btn.setText(btnName);
                        }

                    } else {
                        src = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_normal);

                        if (btnName.length() > 0) {
                            btn.setText(btnName);
                        }
                    }
                }
                // A height of at least three times textSize (72 at scale 1) keeps the bottom
                // padding at textSize and shrinks the text by 2 x scale. A height under textSize
                // is raised to it with no padding, and heights in between keep the starting
                // padding.
                if (rbtn.height - (textSize*2) >= textSize) {
                    bottomPadding = textSize;
                    textSize = textSize - (int)(scale*2);
                }
                else if (rbtn.height < textSize) {
                    rbtn.height = (short) textSize;
                    bottomPadding = 0;
                }
            }

            // Gravity and padding are set only for a named button, and the bottom padding is
            // passed through scaleY here.
            if (btnName.length() > 0) {
                btn.setGravity(Gravity.CENTER);
                btn.setPadding(0, 0, 0, AppUtil.scaleY(bottomPadding));

                if (btnName.length() > 0) {
                    // Measures the trimmed name at the chosen size; y is the text size that would
                    // make the name span the scaled width. For example, size 24, width 100 and
                    // length 150 give y = 16.
                    Paint paint = btn.getPaint();
                    paint.setTextSize(AppUtil.scaleY(textSize));
                    float len = paint.measureText(btnName.trim());

                    int y = (int) (textSize * AppUtil.scaleX(rbtn.getWidth())/ len);

                    if (len < AppUtil.scaleX(rbtn.getWidth())) {

                        int paddingRight = AppUtil.scaleX((int)(rbtn.getWidth() - len)) / 2;
                    }
                    else {
                        // When the name is at least as wide as the button, the paint size becomes
                        // scaleY of y - 2 x scale, which is 14 at scale 1 in the example above.
                        int paddingRight =( y  - (int)(scale*2));

                        paint.setTextSize(AppUtil.scaleY(paddingRight));
                    }
                }
            }

            StateListDrawable states = new StateListDrawable();
            // Both bitmaps come from the same source, the pressed one drawn with a 4,4 offset. The
            // label text passed is empty because the view shows the name itself, and src is
            // recycled only after both exist.
            Bitmap nor = AppUtil.drawLabeledBitmap(src, rbtn.width, rbtn.height, 0, 0, bottomPadding, "", rbtn.textColor, style);
            Bitmap pre = AppUtil.drawLabeledBitmap(src, rbtn.width, rbtn.height, 4, 4, bottomPadding, "", rbtn.textColor, style);
            src.recycle();

            BitmapDrawable nor_dr = new BitmapDrawable(nor);
            BitmapDrawable pre_dr = new BitmapDrawable(pre);
            // The first matching state set wins, so the empty set, which matches everything, must
            // stay last.
            states.addState(new int[] {android.R.attr.state_pressed}, pre_dr);
            states.addState(new int[] {android.R.attr.state_focused}, pre_dr);
            states.addState(new int[] { android.R.attr.state_selected }, pre_dr);
            states.addState(new int[] {}, nor_dr);

            btn.setBackgroundDrawable(states);
        }
        catch (Exception e) {
            // A failure while building the image is only logged with its position; the view is
            // still returned and still gets its click handling below.
            Log.e("tag", "getView failed at " + position, e);
        }


        // A recycled view has its previous click listener cleared when the new item is a label.
        if (style != 0 && style != 2) {
            btn.setOnClickListener(null);
        }
        if (style == 0 ||  style == 2) {


            // GridView Item 을 클릭 할 경우 발생하는 리스너 등록
            btn.setOnClickListener(
                    new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {


                            RemoconButton2 clickBtn = (RemoconButton2) v;
                            // Reads remoconButton from the clicked view instead of capturing
                            // position, so a recycled view acts on the item it currently shows.
                            Log.d("tag","click "+clickBtn.remoconButton.index);
                            // Commands are sent only while the first mode is checked in
                            // SourceListView.current; otherwise the click only clears its locked
                            // flag.
                            if (SourceListView.current.isFirstModeChecked() == true) {
                                RemoteCommand cmd = clickBtn.remoconButton.getExtra();
                                if (cmd != null) {
                                    if (cmd.type != RemoteCommand.TYPE_NO_COMMAND) {
                                        int mode = MyRemocon.mode;
                                        // For modes other than 4, 5 and 6: a Build.MODEL
                                        // containing the listed string marks the jack dongle as
                                        // plugged and sets useDefault. Without a plugged dongle
                                        // the dongle dialog shows and the click ends, and a
                                        // non-empty SignalPlayer.sampleQueue drops the press.
                                        // Modes 4 to 6 drop the press while IrTransmitter.queue is
                                        // non-empty.
                                        if (mode != 4 && mode != 5 && mode != 6) {

                                            //내장적외선 지원 모델이 아닌데 내장적외선 지원 모델인 경우
                                            if (Build.MODEL.contains("SM-G720")) {
                                                MyRemoconActivity.jackDonglePlugged = true;

                                                MyRemocon.useDefault = true;
                                            }


                                            if (MyRemoconActivity.jackDonglePlugged == false) {
                                                AppUtil.showDongleDialog(context);
                                                return;
                                            }

                                            //신호가 전송인식 안되는 케이스 제거
                                            if (!SignalPlayer.sampleQueue.isEmpty()) {
                                                return;
                                            }
                                        }
                                        else if (!IrTransmitter.queue.isEmpty()) {
                                            return;
                                        }
                                        MyRemoconActivity.outputSwingRemoconData(cmd);
                                    }

                                    // Vibrates for every non-null command that was not dropped
                                    // above, including one of type TYPE_NO_COMMAND.
                                    MyRemoconActivity.instance.vibrate2(MyRemoconActivity.keyVibrateMs);
                                }
                            }
                            else {
                                SourceListView.current.locked = false;
                            }
                        }
                    });
        }

        return btn;
    }

}

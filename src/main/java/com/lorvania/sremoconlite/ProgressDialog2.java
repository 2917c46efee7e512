/*
 * A modal dialog that shows a circular spinner, one message line and one button while a background
 * task runs, then shows the outcome. showProgress starts the spinner and a timer thread that waits
 * up to timeout milliseconds in 100 ms ticks; if finished is still false when time runs out, the
 * thread posts code 10 or 2 to the handler, depending on success. Callers post codes 0, 1, 2, 3 or
 * 10 to the handler. Each of these codes sets finished, which stops the timer and the spinner, and
 * code 0 also closes the dialog. onCreate must run before showProgress, because it builds the
 * views that showProgress reads. A static instance holds the most recently constructed dialog.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

/*
 * WiFi 설정 Dialog
 */
public class ProgressDialog2 extends Dialog {
    // 사용자에 의한 취소
    final int stateCancelled = 4;
    // 완료
    final int stateDone = 5;
    // 초기상태
    final int stateIdle = 0;
    //  에러발생
    final int stateError = 2;
    // 작업 중..
    final int stateRunning = 3;
    // instance 접근자
    static ProgressDialog2 instance = null;

    // 생성자
    public ProgressDialog2(Context paramContext) {
        // Every new dialog replaces the static instance, so getInstance returns the most recently
        // constructed dialog, even one created directly with new.
        super(paramContext);
        this.context = paramContext;
        instance = this;
    }

    public static void clearInstance(){
        // The next getInstance call builds a fresh dialog with whatever context it is given.
        instance = null;
    }

    /**
     * paramContext is used only when no instance exists; otherwise the existing dialog, still
     * bound to its first context, is returned.
     */
    public static ProgressDialog2 getInstance(Context paramContext) {
        if (instance == null) {
            instance = new ProgressDialog2(paramContext);
        }
        return instance;
    }

    public Context context = null;

    ProgressLayout layout = null;
    /**
     * Written on the main thread by the handler and the button, and read by the timer thread,
     * hence volatile; true ends the timer loop at its next check.
     */
    public volatile boolean finished = false;
    /**
     * Divided by 100 to give the tick count, so 10000 gives 100 ticks of 100 ms. A value below 100
     * gives zero ticks, so the timeout is posted at once.
     */
    int timeout = 10000;    // millisecond 단위
    /**
     * Read by the timer thread when it expires: true posts code 10, which quietly stops the
     * spinner, and false posts code 2, which shows the failure text.
     */
    boolean success = false;
    TextView[] messageViews = null;
    Button[] buttons = null;
    /**
     * Set only by handler case 3 and reset to 0 by the button after it acts; at 0 the button
     * simply closes the dialog.
     */
    int pendingAction = 0;

    /**
     * Holds one view, built by ProgressLayout; element 0 is the spinner that every method here
     * uses.
     */
    CircularProgressView[] progressBars = null;

    int progressColor = Color.rgb(255, 128, 255);


    // 타임아웃 감시 스레드
    public Thread worker = null;

    // 진행 표시를 시작하는 메소드. progressBars[0].setIndeterminate(true)를 설정하고 타임아웃 타이머를 시작한다.
    public void showProgress(String paramTitle, String paramMessage) {
        // The background ring is ten dp01 units wide and the moving arc nine, so the ring shows
        // slightly around the arc.
        this.progressBars[0].setBackgroundProgressBarWidth(context.getResources().getDimension(R.dimen.dp01) * 10);  //뒤의 원형
        this.progressBars[0].setProgressBarWidth(context.getResources().getDimension(R.dimen.dp01) * 9);
        this.progressBars[0].setColor(progressColor);   //진행
        this.progressBars[0].setBackgroundColor(AppUtil.applyAlphaToColor(Color.LTGRAY, 0.5f));     //뒤의 원형
        this.progressBars[0].setIndeterminate(true);     // indeterminate mode로 변경
        setTitle(paramTitle);
        messageViews[0].setText(paramMessage);
        // The label goes back to cancel because handler cases 2 and 3 may have changed it to OK on
        // an earlier run.
        if (buttons[0] != null) {
            buttons[0].setText(AppUtil.getStringRes(R.string.btn_cancel));
        }
        // 타임아웃 타이머
        // finished is reset here, before the worker thread starts, so a result handled after
        // this point is not cleared by the timer.
        finished = false;
        // The thread touches no views and reports only through handler, so the UI work runs on the
        // looper the Handler was created on.
        worker = new Thread(new Runnable() {
            public void run() {
                int i = 0;
                // ticks is fixed when the thread starts, so a setTimeout call during a run does
                // not change the current wait.
                int ticks = timeout / 100;
                while (i < ticks) {
                    try {
                        Thread.sleep(100);
                        i++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (finished) {
                        break;        //루프 종료
                    }
                }
                // A timeout is posted only when i reached ticks and finished was not set; a
                // result that arrived, even during the last tick, posts nothing.
                if (i == ticks && !finished) {       //timeout reached
                    // success is read at expiry, not at start, so a setSuccess call during the
                    // wait changes which code is posted.
                    handler.sendEmptyMessage(success ? 10 : 2);
                }
            }
        });
        worker.start();
    }

    public void setSuccess(boolean paramSuccess) {
        success = paramSuccess;
    }

    /**
     * Takes effect at the next showProgress, where the tick count is computed.
     */
    public void setTimeout(int paramTimeout) {
        timeout = paramTimeout;
    }


    // 작업 결과 메시지 처리
    Handler handler = new Handler() {
        // msg.obj carries the text to show, and null falls back to the CODE_ANIMESSAGE entry of
        // MessageTable. Clearing worker drops only the reference; the timer thread ends by itself
        // once it sees finished.
        public void handleMessage(Message msg) {
            String message = null;
            switch (msg.what) {
                case 0:         // 닫기
                    if (messageViews[0] != null) {
                        messageViews[0].setText("");
                    }
                    finished = true;
                    worker = null;
                    if (progressBars != null) {
                        progressBars[0].setIndeterminate(false);
                    }
                    dismiss();
                    break;
                case 1:
                    if (messageViews[0] != null) {
                        message = (String) msg.obj;
                        if (message == null)
                            message = MessageTable.getMessage(MessageTable.CODE_ANIMESSAGE);
                        messageViews[0].setText(message);
                        AppUtil.logInfo("Ani Result(1): " + message);
                    }
                    finished = true;
                    worker = null;

                    // The return only skips the spinner update, since nothing follows the switch.
                    if (progressBars == null) {
                        return;
                    }
                    progressBars[0].setIndeterminate(false);

                    break;
                case 2:         // 실패
                    if (messageViews[0] != null) {
                        message = (String) msg.obj;
                        if (message == null){
                            message = MessageTable.getMessage(MessageTable.CODE_ANIMESSAGE);
                        }
                        // 현재 SSID가 저장된 SSID와 다르면 메시지를 달리한다.
                        if(ConnectionManager2.wifiMode==1) {
                            ConnectionManager2.wifiMode = 0;
                            String currentSSID = ConnectionManager2.getCurrentSsid(MyRemoconActivity.instance);
                            currentSSID = currentSSID.replace("\"","");
                            if(!ConnectionManager2.savedSsid.equalsIgnoreCase(currentSSID)){
                                message = AppUtil.getStringRes(R.string.network_error_msg01)+currentSSID+AppUtil.getStringRes(R.string.network_error_msg02)+ConnectionManager2.savedSsid+AppUtil.getStringRes(R.string.network_error_msg03);
                            }
                        }

                        messageViews[0].setText(message);
                        AppUtil.logInfo("Ani Result(2): " + message);
                    }
                    finished = true;
                    worker = null;

                    if (progressBars == null) {
                        return;
                    }
                    // The button now reads OK, but its click still runs the same path: it sends 5
                    // and closes the dialog.
                    if (buttons[0] != null) {
                        buttons[0].setText(AppUtil.getStringRes(R.string.btn_ok));
                    }
                    progressBars[0].setIndeterminate(false);

                    break;
                case 3:
                    if (messageViews[0] != null) {
                        message = (String) msg.obj;
                        if (message == null)
                            message = MessageTable.getMessage(MessageTable.CODE_ANIMESSAGE);
                        messageViews[0].setText(message);
                        AppUtil.logInfo("Ani Result(3): " + message);
                    }
                    finished = true;
                    worker = null;

                    if (progressBars == null) {
                        return;
                    }
                    if (buttons[0] != null) {
                        // pendingAction 10 makes the next button press open WifiNoticeDialog (the hub list)
                        // before the dialog closes.
                        pendingAction = 10;
                        buttons[0].setText(AppUtil.getStringRes(R.string.btn_ok));
                    }
                    progressBars[0].setIndeterminate(false);
                    break;
                // Posted by the timer when success is true: the spinner stops, but the message and
                // button stay as they were and the dialog stays open.
                case 10:
                    finished = true;
                    worker = null;

                    if (progressBars == null) {
                        return;
                    }
                    progressBars[0].setIndeterminate(false);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The layout fills progressBars, messageViews and buttons, so showProgress fails with a null
     * array if it is called before the dialog is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new ProgressLayout(context);
        setContentView(layout);
        setTitle(AppUtil.getStringRes(R.string.comment_wifiremocon21));

        // Styles the dialog's default title view, whose text the constructor path and showProgress
        // set through setTitle.
        TextView tv = (TextView) findViewById(android.R.id.title);
        tv.setTextColor(0xFFF5F5F5);
        tv.setBackgroundColor(0xFF161616);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
    }


    /**
     * Each child is placed by index: 0 is the spinner, 1 the message and 2 the button. That index
     * picks its entries in cornerPoints, offsetPoints and labels, which are passed to
     * PositionLayoutParams; for example, the button gets (140, 60) and (60, 300).
     */
    private class ProgressLayout extends AbsoluteLayout {
        final Point[] offsetPoints = {
                new Point(0, 10),
                new Point(30, 20),
                new Point(60, 300)
        };
        final Point[] cornerPoints = {
                new Point(5 * 52, 5 * 52),
                new Point(5 * 40, 5 * 48),
                new Point(5 * 28, 5 * 12)
        };
        final String[] labels = new String[]{
                "",
                "",
                AppUtil.getStringRes(R.string.btn_cancel)
        };
        final int[] progressIndices = new int[]{
                0
        };
        final int[] messageIndices = new int[]{
                1
        };
        final int[] buttonIndices = new int[]{
                2
        };
        private Context context;

        ProgressLayout(Context c) {
            super(c);
            context = c;
            setBackgroundColor(0xFF646464);
            setPadding(AppUtil.scaleX(40), AppUtil.scaleY(10), AppUtil.scaleX(40), AppUtil.scaleY(20));
            // Each array is sized by its index array, so it holds exactly one view, and the
            // dialog's methods rely on element 0.
            progressBars = new CircularProgressView[progressIndices.length];
            for (int i = 0; i < progressIndices.length; i++) {
                int paramIndex = progressIndices[i];
                progressBars[i] = new CircularProgressView(context, null);
                progressBars[i].setPadding(0, 0, 0, 0);
                addView(
                        progressBars[i],
                        new PositionLayoutParams(
                                cornerPoints[paramIndex].x, cornerPoints[paramIndex].y,
                                offsetPoints[paramIndex].x, offsetPoints[paramIndex].y
                        )
                );
            }
            messageViews = new TextView[messageIndices.length];
            for (int i = 0; i < messageIndices.length; i++) {
                int paramIndex = messageIndices[i];
                messageViews[i] = new TextView(context);

                messageViews[i].setText(labels[paramIndex]);
                messageViews[i].setTextColor(0xFFEEEEEE);
                messageViews[i].setGravity(Gravity.CENTER);
                messageViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));

                addView(
                        messageViews[i],
                        new PositionLayoutParams(
                                cornerPoints[paramIndex].x, cornerPoints[paramIndex].y,
                                offsetPoints[paramIndex].x, offsetPoints[paramIndex].y
                        )
                );
            }
            buttons = new Button[buttonIndices.length];
            for (int i = 0; i < buttonIndices.length; i++) {
                int paramIndex = buttonIndices[i];

                buttons[i] = new Button(context);
                buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));

                buttons[i].setText(labels[paramIndex]);
                // The tag is the position within buttons, not the labels index, so the single
                // button carries tag 0, which is the case its click handler acts on.
                buttons[i].setTag(i);
                buttons[i].setGravity(Gravity.CENTER);

                addView(
                        buttons[i],
                        new PositionLayoutParams(
                                cornerPoints[paramIndex].x, cornerPoints[paramIndex].y,
                                offsetPoints[paramIndex].x, offsetPoints[paramIndex].y
                        )
                );
                buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
                buttons[i].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View paramAnonymousView) {
                        int index = ((Integer) paramAnonymousView.getTag()).intValue();
                        switch (index) {
                            case 0:
                                if (worker != null) {
                                    finished = true;
                                }

                                // Setting finished stops the timer thread at its next check, so no
                                // timeout message follows the close.
                                finished = true;
                                // 사용자 취소 알림
                                MyRemocon.sendMessage(5);

                                if (pendingAction == 10) {
                                    new WifiNoticeDialog(MyRemoconActivity.instance).show();

                                    pendingAction = 0;
                                }
                                // The dialog closes after any WifiNoticeDialog has been shown, so
                                // the notice appears in its place.
                                dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
    }
}

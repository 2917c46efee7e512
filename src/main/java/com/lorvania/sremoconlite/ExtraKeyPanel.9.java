package com.lorvania.sremoconlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

class ExtraKeyPanel extends LinearLayout implements HotkeyDialog.Listener {
    private static int baseOffsetCopy;
    public Context context = null;
    ImageView topImage = null;
    ImageView bottomImage = null;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    WindowManager.LayoutParams overlayParams;
    boolean extraPressed = false;
    int touchSlop;
    RemoconButtonAdapter adapter = null;
    ButtonPanel buttonPanel = null;
    InfoPanel fanPanel = null;
    PageButtonPanel bottomPanel = null;
    MyRemocon remocon = null;
    InterceptScrollView scrollView = null;
    RemoconData remoconData = null;
    final String name;
    RemoconCanvas panel;
    Handler handler;

    public class InterceptScrollView extends ScrollView
    {
        ExtraKeyPanel owner;

        public InterceptScrollView(Context context) {
            super(context);
        }

        @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
            // While dragging, the scroll view does not intercept when the owner declines, so the
            // owner keeps the gesture.
            if (dragging) {
                if (owner.onInterceptTouchEvent(ev) == false )
                    return false;
            }
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Builds the signals to send for a pressed button and updates the remembered option state in
     * remoconData.valueMap as a side effect. Returns null when no button is given or the button
     * has no signal data. Returns null when config.type is not 13. When keyCode is 2 it returns
     * remoconData.signalsB itself, not a copy.
     */
    public static SignalData[] processKeyEvent(RemoconData remoconData, RemoconButton selectedButton) {
        if (selectedButton == null)
            return null;
            
        RemoteCommand config = selectedButton.getExtra();

        // Mask to read the flag byte as unsigned 0..255.
        int keyCode = (int)selectedButton.flags & 0xff;  // unsigned
        short cmdFlags = config.sendCode.flags;
        int groupId = -1;
        int packetIndex = -1;
        int lookupKey = keyCode;

        // 버튼 목록이 없으면 group 설정을 사용
        if (config.sendCode.buttons == null) {
            // Group buttons take their key from extraFirst, masked as unsigned. extraSecond is
            // used as the packet index as it stands.
            groupId = config.sendCode.extraFirst & 0xff;
            packetIndex = config.sendCode.extraSecond;

            RemoteCommand cmdInfo = remoconData.findConfig(groupId);
            // The send flags come from the group's config, not the button's own config. Later code
            // uses them to decide whether the choice is kept.
            cmdFlags = cmdInfo.sendCode.flags;
            lookupKey = groupId;
        }

        // 신호가 없는 버튼이면 끝.
        if (config.hasData() == false)
            return null;

        CommandHeader signalHeader = config.sendCode;
        int signalDevice = signalHeader.remoconId;
        int signalModel  = signalHeader.type;
        int signalCount = 0;
        SignalData[] fixedSignal = null;
        SignalData[] signal = null;

        if (config.type == 13) {
            // Key 1 resets the option state. Only key 9 (forced to 0 when it was 1 or 2), key 12
            // and key 20 survive the clear. Key 26 restarts at 0.
            if (keyCode == 1) {
                signalCount = remoconData.signalsA.length;
                signal = remoconData.signalsA;

                int prevItem = 0;
                if (remoconData.valueMap.containsKey(9) == true) {
                    prevItem = (Integer) remoconData.valueMap.get(9);
                    if (prevItem == 2 || prevItem == 1)
                        prevItem = 0;
                }

                int prevBacklight = -1;
                if (remoconData.valueMap.containsKey(12) == true) {
                    prevBacklight = (Integer) remoconData.valueMap.get(12);
                }

                int prevVol = -1;
                if (remoconData.valueMap.containsKey(20) == true) {
                    prevVol = (Integer) remoconData.valueMap.get(20);
                }

                remoconData.valueMap.clear();
                remoconData.valueMap.put(9, prevItem);
                if (prevBacklight >= 0)
                    remoconData.valueMap.put(12, prevBacklight);
                if (prevVol >= 0)
                    remoconData.valueMap.put(20, prevVol);

                remoconData.valueMap.put(26, 0);
                remoconData.clearSelections();
            }
            else if (keyCode == 2) {
                signalCount = remoconData.signalsB.length;
                signal = remoconData.signalsB;
            }
            else {
                signalCount = remoconData.signalsA.length;
                signal = remoconData.signalsA;
            }

            // Key 2 leaves valueMap as it is and skips all bit patching.
            if (keyCode == 2) {
                // 상태를 기억하지 않고 원래 신호를 그대로 반환
                return signal;
            }
            else {
                switch (keyCode) {
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    {
                        remoconData.valueMap.put(26, 0);
                        remoconData.clearSelections();
                    }
                    break;
                    case 8:
                        remoconData.valueMap.put(26, 0);
                        remoconData.clearSelections();
                        break;
                    default:
                        break;
                }

                if (keyCode != 1) {
                    if (keyCode == 10) {
                        int prevIec = 0;
                        if (remoconData.valueMap.containsKey(12) == true) {
                            prevIec = (Integer) remoconData.valueMap.get(12);
                            prevIec++;
                            // Step up on key 12 but clamp at the last packet index. With 5 packets
                            // the value stops at 4.
                            if (prevIec >= ((IrPacket[]) remoconData.imageMap.get(12)).length)
                                prevIec = ((IrPacket[]) remoconData.imageMap.get(12)).length - 1;
                        }
                        remoconData.valueMap.put(12, prevIec);

                        remoconData.valueMap.put(26, 0);
                        remoconData.clearSelections();   
                    }
                    else if (keyCode == 11) {
                        int prevIec = 0;
                        if (remoconData.valueMap.containsKey(12) == true) {
                            prevIec = (Integer) remoconData.valueMap.get(12);
                            prevIec--;
                            // Step down on key 12 but never below 0. A missing entry also starts
                            // at 0.
                            if (prevIec <= 0)
                                prevIec = 0;
                        }
                        remoconData.valueMap.put(12, prevIec);

                        remoconData.valueMap.put(26, 0);
                        remoconData.clearSelections();
                    }
                    else {
                        if (groupId == -1) {
                            int prevItem = 0;
                            if (remoconData.valueMap.containsKey(keyCode) == true) {
                                prevItem = (Integer) remoconData.valueMap.get(keyCode);

                                int max = ((IrPacket[]) remoconData.imageMap.get(keyCode)).length;
                                // Options with more than two packets keep their stored index. One-
                                // and two-packet options toggle through the modulo, so with length
                                // 2 the index goes 0, 1, 0. A key with no entry yet starts at 0.
                                if (max > 2) {
                                    ;
                                }
                                else {
                                    prevItem++;
                                    prevItem %= ((IrPacket[]) remoconData.imageMap.get(keyCode)).length;
                                }
                            }

                            remoconData.valueMap.put(keyCode, prevItem);
                        }
                        else {
                            // Group buttons store the chosen packet directly under the group key
                            // rather than cycling.
                            remoconData.valueMap.put(groupId, packetIndex);
                        }

                        switch (keyCode) {
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            {
                                remoconData.valueMap.put(26, 0);
                                remoconData.clearSelections();
                            }

                            // Keys 15 to 19 fall through to default, which only breaks. The reset
                            // above is all they add.
                            default:
                                break;
                        }

                        // Key 26 also resets key 9 to its first packet.
                        if (keyCode == 26) {
                            remoconData.valueMap.put(9, 0);
                            remoconData.clearSelections(); 
                        }
                    }
                }
            }

            fixedSignal = new SignalData[signalCount];

            // When the pressed key has a stored index, its packet's frames may replace whole base
            // payloads. Otherwise the base signals are copied unchanged. Copies are made so the
            // shared base arrays are never patched.
            if (remoconData.valueMap.containsKey(lookupKey) == true) {
                int itemIndex = (Integer) remoconData.valueMap.get(lookupKey);
                IrPacket packet = ((IrPacket[]) remoconData.imageMap.get(lookupKey))[itemIndex];
                IrFrame[] frames = packet.frames;
                int index;

                for (index = 0; index < signal.length; index++) {
                    byte[] data = Arrays.copyOf(signal[index].data, signal[index].data.length);
                    int repeat = signal[index].code;

                    // frame 반복횟수가 기본값보다 길면 적용.
                    if (frames != null) {
                        for (int i = 0; i < frames.length; i++) {
                            IrFrame frame = frames[i];
                            if (frame.type == index) {
                                // A frame replaces the whole base payload only when repeat +
                                // bitLength exceeds the current repeat. With base repeat 20 and a
                                // frame of 16 + 8, the result is 24 and the frame's data. Later
                                // frames of the same type must beat the new value.
                                if (repeat < frame.repeat + frame.bitLength) {
                                    repeat = frame.repeat + frame.bitLength;
                                    data = Arrays.copyOf(frame.data, frame.data.length);
                                }
                            }
                        }
                    }

                    fixedSignal[index] = new SignalData();
                    // The repeat is narrowed to a byte, so sums above 127 wrap to negative.
                    fixedSignal[index].set((byte)repeat, data);
                }
            }
            else {
                for (int i = 0; i < signal.length; i++) {
                    byte[] data = Arrays.copyOf(signal[i].data, signal[i].data.length);
                    byte repeat = signal[i].code;

                    fixedSignal[i] = new SignalData();
                    fixedSignal[i].set(repeat, data);
                }
            }

            // Every remaining remembered option is overlaid onto the copies. Keys 3, 25, 26, 46
            // and 39 are never overlaid. Key 12 is skipped while key 9 holds 1. Only keys 9, 12
            // and 20 are patched in this loop.
            Set<Integer> keys = remoconData.valueMap.keySet();
            Iterator<Integer> iter = keys.iterator();
            // 남아있는 옵션을 처리함.
            while(iter.hasNext() == true) {
                int key = iter.next();

                if (key == 3)
                    continue;
                                                                                
                Integer itemIndex = (Integer) remoconData.valueMap.get(key);

                if (remoconData.imageMap.containsKey(key) == true) {
                    if ( (Integer) remoconData.valueMap.get(9) == 1 && 
                            key == 12 )
                        continue;
                                                                                        
                    if (key == 25 || key == 26 || key == 46)
                        continue;

                    if (key == 39)
                        continue;

                    if ( key == 9 || key == 12 || key == 20 ) {
                        IrPacket packet = ((IrPacket[]) remoconData.imageMap.get(key))[itemIndex];
                        IrFrame[] frames =  packet.frames;
                        if (frames != null) {
                            for (int i = 0; i < frames.length; i++) {
                                Log.v("bit cal", String.format("Index[%d] pos[%d] len[%d] data[%X]", 
                                            frames[i].type, frames[i].repeat, frames[i].bitLength, frames[i].data[0]));
                                    
                                // Frames whose type is not a valid signal index are ignored.
                                if (frames[i].type < signalCount) {
                                    // 해당 비트를 지우고 frame 비트가 on이면 다시 설정
                                    for (int k = 0; k < frames[i].bitLength; k++) {
                                        // The frame's code value bounds the writable bit
                                        // positions, so frame bits at or past it are dropped
                                        // instead of spilling into later bytes.
                                        if (frames[i].repeat + k >= fixedSignal[frames[i].type].code)
                                            break;

                                        // Bits are numbered MSB first in both arrays. For example,
                                        // repeat 10 and k 3 give target position 13, which is byte
                                        // 1 with mask 1<<(7-5) = 0x04. Source bit k 3 is byte 0
                                        // with mask 0x10.
                                        int b1 = k / 8;
                                        int b2 = k % 8;

                                        Boolean bitOn = ((frames[i].data[b1] & (1 << (7-b2))) > 0);
                                        int b3 = (frames[i].repeat+k) / 8;
                                        int b4 = (frames[i].repeat+k) % 8;

                                        // Clear the target bit first so an off bit in the frame
                                        // really turns it off. Otherwise the old bit would stay
                                        // set.
                                        fixedSignal[frames[i].type].data[b3] &= ~(1<<7-b4);
                                        if (bitOn == true)
                                            fixedSignal[frames[i].type].data[b3] |= (1<<7-b4);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The pressed key is overlaid last, so its bits win over any bits set by the loop
            // above.
            if (lookupKey != 25 && lookupKey != 26 && lookupKey != 46 && 
                    lookupKey != 39 && lookupKey != 3) {
                if ( remoconData.valueMap.containsKey(lookupKey) == true ) {
                    int itemIndex = (Integer) remoconData.valueMap.get(lookupKey);
                    IrPacket packet = ((IrPacket[]) remoconData.imageMap.get(lookupKey))[itemIndex];
                    IrFrame[] frames =  packet.frames;

                    if (frames != null) {
                        for (int i = 0; i < frames.length; i++) {
                            if (frames[i].type < signalCount) {
                                // 해당 비트를 지우고 frame 비트가 on이면 다시 설정
                                for (int k = 0; k < frames[i].bitLength; k++) {
                                    if (frames[i].repeat + k >= fixedSignal[frames[i].type].code)
                                        break;

                                    int b1 = k / 8;
                                    int b2 = k % 8;

                                    Boolean bitOn = ((frames[i].data[b1] & (1 << (7-b2))) > 0);
                                    int b3 = (frames[i].repeat+k) / 8;
                                    int b4 = (frames[i].repeat+k) % 8;

                                    fixedSignal[frames[i].type].data[b3] &= ~(1<<7-b4);
                                    if (bitOn == true)
                                        fixedSignal[frames[i].type].data[b3] |= (1<<7-b4);
                                }
                            }
                        }
                    }
                }
            }

            // Each signal is copied again, so the checksum below writes into fresh arrays.
            SignalData[] tmpSignal = new SignalData[signalCount];
            for (int i = 0; i < signalCount; i++) {
                SignalData sig = fixedSignal[i];
                int repeat = sig.code;

                byte[] data = Arrays.copyOf(sig.data, sig.data.length);
                tmpSignal[i] = new SignalData();
                tmpSignal[i].set((byte)repeat, data);
            }

            fixedSignal = tmpSignal;
            tmpSignal = null;

            // signal에 대한 checksum 계산
            if (remoconData.extraInt == 104) {
                for (int i = 0; i < signalCount; i++) {
                    byte checksum = 0;

                    for (int j = 0; j < fixedSignal[i].data.length - 1; j++)
                        checksum ^= fixedSignal[i].data[j];

                    fixedSignal[i].data[fixedSignal[i].data.length - 1] = checksum;
                }
            }
            
            // 연관 키 상태 갱신
            if (keyCode == 26) {
                if (remoconData.valueMap.containsKey(26) == true) {
                    if ((Integer) remoconData.valueMap.get(26) > 0) {
                        RemoteCommand linkedConfig = remoconData.findConfig(10);
                        linkedConfig.dirty = true;

                        remoconData.findConfig(11).dirty = true;
                        remoconData.findConfig(12).dirty = true;

                        remoconData.findConfig(42).dirty = true;
                        remoconData.findConfig(43).dirty = true;
                        remoconData.findConfig(44).dirty = true;

                        if (remoconData.valueMap.containsKey(16) == true)
                            remoconData.findConfig(16).dirty = true;
                        if (remoconData.valueMap.containsKey(17) == true)
                            remoconData.findConfig(17).dirty = true;
                        if (remoconData.valueMap.containsKey(18) == true)
                            remoconData.findConfig(18).dirty = true;
                        if (remoconData.valueMap.containsKey(19) == true)
                            remoconData.findConfig(19).dirty = true;
                        if (remoconData.valueMap.containsKey(15) == true)
                            remoconData.findConfig(15).dirty = true;
                    }
                    else {
                        RemoteCommand linkedConfig = remoconData.findConfig(10);
                        linkedConfig.dirty = false;

                        remoconData.findConfig(11).dirty = false;
                        remoconData.findConfig(12).dirty = false;

                        remoconData.findConfig(42).dirty = false;
                        remoconData.findConfig(43).dirty = false;
                        remoconData.findConfig(44).dirty = false;

                        if (remoconData.valueMap.containsKey(16) == true)
                            remoconData.findConfig(16).dirty = false;
                        if (remoconData.valueMap.containsKey(17) == true)
                            remoconData.findConfig(17).dirty = false;
                        if (remoconData.valueMap.containsKey(18) == true)
                            remoconData.findConfig(18).dirty = false;
                        if (remoconData.valueMap.containsKey(19) == true)
                            remoconData.findConfig(19).dirty = false;
                        if (remoconData.valueMap.containsKey(15) == true)
                            remoconData.findConfig(15).dirty = false;
                    }

                    selectedButton.selected = true;
                }
            }

            // With zero send flags the option is not remembered. Its entry is removed after the
            // signal was built from it, under the group key or the button key.
            if (cmdFlags == 0) {
                IrPacket[] buttons = config.sendCode.buttons;
                int removeKey;

                if (buttons == null)
                    removeKey = groupId;
                else
                    removeKey = keyCode;

                remoconData.valueMap.remove(removeKey);
            }
        }

        return fixedSignal;
    }

    @Override
    public void postMessage(Message message) {
        // Messages from the dialog are handed to this panel's handler. It must be set before any
        // message arrives.
        handler.sendMessage(message);
    }

    public void init(Context context) {
        this.context = context;
        AppUtil.scaleX(MyRemocon.smallHeight);

        setOrientation(LinearLayout.VERTICAL);

        remoconData = MyRemocon.getCurrentRemocon();

        buttonPanel = new ButtonPanel(context);
        fanPanel = new InfoPanel(context);
        scrollView = new InterceptScrollView(context);
        scrollView.owner = this;
        panel = new RemoconCanvas(context);
        panel.owner = this;
        bottomPanel = new PageButtonPanel(context);

        refreshLayout();
        setupOverlay();
    }

    /**
     * Builds a label from the titles of remembered options above key 20. It skips keys 3, 52, 102
     * and 109, keys without packets, out-of-range indexes and titles equal to "off" in any case.
     * NUL padding is stripped from titles, and parts are joined with " / ". It is empty when
     * nothing qualifies.
     */
    public String getRemoconText() {
        String label = "";

        if (remoconData.valueMap != null) {
            Set<Integer> keys = remoconData.valueMap.keySet();
            Iterator<Integer> iter = keys.iterator();

            while(iter.hasNext() == true) {
                int key = iter.next();
                if (key == 3 || key == 102 || key == 52 || key == 109)
                    continue;

                Integer val = (Integer) remoconData.valueMap.get(key);

                if (remoconData.imageMap.containsKey(key) == false)
                    continue;

                if (key <= 20)
                    continue;

                if (val >= ((IrPacket[]) remoconData.imageMap.get(key)).length)
                    continue;

                IrPacket packet = ((IrPacket[]) remoconData.imageMap.get(key))[val];
                String title = new String(packet.title, StandardCharsets.UTF_8)
                    .replaceAll("\0", "");

                if (title.compareToIgnoreCase("off") != 0) {
                    if (label.length() > 0)
                        label += " / ";

                    label += title;
                }
            }
        }

        return label;
    }

    /**
     * Adds two hidden overlay windows. The top one is 6 pixels high, red, not focusable and not
     * touchable. The bottom one copies those parameters with wrap-content height and half alpha.
     * touchSlop is read here, so it is 0 until this runs.
     */
    void setupOverlay() {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();

        layoutParams = new WindowManager.LayoutParams ();
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.height = 6;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;

        if (topImage != null) {
            topImage.destroyDrawingCache();
            topImage = null;
        }

        topImage = new ImageView(context);

        int backgroundColor = Color.parseColor("red");
        topImage.setBackgroundColor(backgroundColor);
        topImage.setVisibility(View.GONE);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(topImage, layoutParams);

        if (bottomImage != null) {
            bottomImage.destroyDrawingCache();
            bottomImage = null;
        }

        overlayParams = new WindowManager.LayoutParams ();
        overlayParams.copyFrom(layoutParams);
        overlayParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        overlayParams.alpha = 0.5f;

        bottomImage = new ImageView(context);

        bottomImage.setVisibility(View.GONE);
        windowManager.addView(bottomImage, overlayParams);
    }

    /**
     * Rebuilds the child views for the current remote. Device types other than typeTwo and
     * typeThree get no children, only the visibility update at the end.
     */
    public void refreshLayout() {
        remoconData = MyRemocon.getCurrentRemocon();

        removeAllViews();

        int height = AppUtil.scaleX(MyRemocon.smallHeight);

        if (remoconData.deviceType == RemoconData.typeTwo) {
            // button panel
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.scaleY(140));
            addView(buttonPanel, param);

            // remocon - main canvas
            param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.scaleY(baseOffsetCopy));
            // A view can have only one parent. Detach the panel before adding it again, or addView
            // throws on repeated refreshes.
            scrollView.removeView(panel);
            scrollView.addView(panel, param);

            param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.scaleY(baseOffsetCopy));
            addView(scrollView, param);

            // page button panel
            param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.scaleY(60));
            addView(bottomPanel, param);

            adapter = new RemoconButtonAdapter(context, remoconData, handler);

            if (remoconData != null && remoconData.thumbData != null) {
                Bitmap bg = AppUtil.decodeBitmap(remoconData.thumbData);
                panel.setBackgroundDrawable(new BitmapDrawable(bg));

                // aspect 유지하면서 맥스 크기로 설정
                int tmpHeight = AppUtil.scaleY(bg.getHeight()) * height / (AppUtil.scaleX(bg.getWidth()));

                // The panel is never shorter than the scaled base height.
                int minHeight = AppUtil.scaleY(baseOffsetCopy);
                if (minHeight > tmpHeight)
                    panel.setMinimumHeight(minHeight);
                else 
                    panel.setMinimumHeight(tmpHeight);
            }
            else {
                panel.setBackgroundResource(R.drawable.aircon_bg);
            }

            refreshButtons();
            bottomPanel.refreshButtons();

            buttonPanel.refreshButtons();
            // Bottom padding keeps the last buttons clear of the page button panel.
            panel.setPadding(0, 0, 0, AppUtil.scaleY(40));
            scrollView.setVerticalScrollBarEnabled(false);
        }
        else if (MyRemocon.getCurrentRemocon().deviceType == RemoconData.typeThree) {
            // button panel
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.scaleY(70));
            addView(fanPanel, param);
                                                                        
            // remocon - main canvas
            param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.scaleY(baseOffsetCopy + 70));
            scrollView.removeView(panel);
            scrollView.addView(panel, param);
                                                                        
            param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.scaleY(baseOffsetCopy + 70));
            addView(scrollView, param);
                                                                        
            // page button panel
            param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.scaleY(60));
            addView(bottomPanel, param);
                                                                                 
            adapter = new RemoconButtonAdapter(context, remoconData, handler);

            // set background image to the remocon(panel)
            if (remoconData != null && remoconData.thumbData != null) {
                Bitmap bg = AppUtil.decodeBitmap(remoconData.thumbData);
                panel.setBackgroundDrawable(new BitmapDrawable(bg));

                // aspect 유지하면서 맥스 크기로 설정
                int tmpHeight = AppUtil.scaleY(bg.getHeight()) * height / (AppUtil.scaleX(bg.getWidth()));

                int minHeight = AppUtil.scaleY(baseOffsetCopy);
                if (minHeight > tmpHeight)
                    panel.setMinimumHeight(minHeight);
                else 
                    panel.setMinimumHeight(tmpHeight);
            }
            else {
                panel.setBackgroundResource(R.drawable.aircon_bg);
            }

            // set control buttons
            refreshButtons();

            panel.setPadding(0, 0, 0, AppUtil.scaleY(40));
            fanPanel.setInfoText("");
        }

        // The page buttons stay hidden except on first run. INVISIBLE still keeps their space in
        // the layout.
        if (MyRemocon.firstRun == true) {
            bottomPanel.setVisibility(View.VISIBLE);
        }
        else {
            bottomPanel.setVisibility(View.INVISIBLE);
        }
    }
}

package com.lorvania.sremoconlite;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

// Panel of remocon buttons; rebuilds its buttons from the current remocon layout.
class ExtraKeyPanel extends LinearLayout implements HotkeyDialog.Listener {

	public static ExtraKeyPanel instance;
	PadLayout panel;
	WindowManager.LayoutParams overlayParams;
	int touchX;
	boolean moving;
	int columnCount;
	public Context context = null;

	ImageView topImage = null;
	ImageView bottomImage = null;

	RemoconButtonAdapter adapter = null;
	InterceptScrollView scrollView = null;
	RemoconData remoconData = null;

	int[] iconsSwing;
	int[] colOffsets;
	int[] cellSizes;

	View.OnClickListener clickListener;
	Handler handler;

	public void refreshButtons() {
		// Old views are removed first so buttons are not added twice on each refresh.
		panel.removeAllViews();
		adapter.refresh();
		remoconData = MyRemocon.getCurrentRemocon();

		if(remoconData.layoutMode==16) {
			for (int i = 0; i < adapter.getCount(); i++) {
                RemoconButton2 b2 = (RemoconButton2) adapter.getView(i, null, panel);

                RemoconButton b = (RemoconButton) adapter.getItem(i);
                double multiple = 1;
                if(MyRemocon.largeLayout) {
                    // Width and x are scaled by 960/760 on the large layout, so x = 760 becomes
                    // 960. Height and y use adapter.scale instead.
                    multiple = 960.0 / 760.0;
                }
                // In layout mode 16 only keys with code 13 and a hotkey are added. Every other
                // key, and any hotkey whose modes is 0 or negative, is left off the panel.
                if(b.getKeyData().code==13 && b.getKeyData().hotkey!=null) { // hotkey event
                    int b2HotkeyCode = b.getKeyData().hotkey.modes;
                    // A modes value of exactly 1 adds the key as is, without mode or disabled
                    // checks.
                    if(b2HotkeyCode==1)
                        panel.addView(b2, new AbsolutePositionParams((int)(b.getWidth()*multiple), (int)(b.getHeight()*adapter.scale),
                                (int)(b.getX()*multiple), (int)(b.getY()*adapter.scale)));
                    else if(b2HotkeyCode>1){
                        // This enabled default stays in effect when valueMap has no entry 9.
                        b2.setSelected(false);
                        b2.setEnabled(true);

                        if(remoconData.valueMap.containsKey(9)) {
                            // each mode enables the key only when its bit is set in the key's mode mask
                            switch ((int) remoconData.valueMap.get(9)) {
                                case 0:
                                    if((b2HotkeyCode&0x40)>0) {
                                        b2.setSelected(false);
                                        b2.setEnabled(true);
                                    }
                                    else {
                                        b2.setSelected(true);
                                        b2.setEnabled(false);
                                    }
                                    break;
                                case 1:
                                    if((b2HotkeyCode&0x20)>0) {
                                        b2.setSelected(false);
                                        b2.setEnabled(true);
                                    }
                                    else {
                                        b2.setSelected(true);
                                        b2.setEnabled(false);
                                    }
                                    break;
                                case 2:
                                    if((b2HotkeyCode&0x10)>0){
                                        b2.setSelected(false);
                                        b2.setEnabled(true);
                                    }
                                    else {
                                        b2.setSelected(true);
                                        b2.setEnabled(false);
                                    }
                                    break;
                                case 3:
                                    if((b2HotkeyCode&8)>0){
                                        b2.setSelected(false);
                                        b2.setEnabled(true);
                                    }
                                    else {
                                        b2.setSelected(true);
                                        b2.setEnabled(false);
                                    }
                                    break;
                                case 4:
                                    if((b2HotkeyCode&4)>0){
                                        b2.setSelected(false);
                                        b2.setEnabled(true);
                                    }
                                    else {
                                        b2.setSelected(true);
                                        b2.setEnabled(false);
                                    }
                                    break;
                            }
                        }
                        // This check runs after the mode switch so the key's own disabled flag
                        // always wins over the mode mask.
                        if(b2.remoconButton.getKeyData().disabled) {
                            b2.setSelected(true);
                            b2.setEnabled(false);
                        }

                        panel.addView(b2, new AbsolutePositionParams((int)(b.getWidth()*multiple), (int)(b.getHeight()*adapter.scale),
                                (int)(b.getX()*multiple), (int)(b.getY()*adapter.scale)));
                    }
                }
			}
		}
		else {
			for (int i = 0; i < adapter.getCount(); i++) {
				RemoconButton2 b = (RemoconButton2) adapter.getView(i, null, panel);
                RemoconButton r2 = (RemoconButton) adapter.getItem(i);
				// Other layout modes place buttons at their stored size and position with no
				// scaling.
				panel.addView(b, new AbsolutePositionParams(
						r2.getWidth(),
						r2.getHeight(), r2.getX(),
						r2.getY()));
			}
		}
		// Only one scroll request is handled per refresh, with loadRequested taking priority over
		// saving and saving over busy.
		if (MyRemocon.loadRequested) {
			// This scroll is posted, so it runs in a later pass of the UI thread after the buttons
			// added above.
			scrollView.post(new Runnable() {

				@Override
				public void run() {
					scrollView.scrollTo(0, MyRemocon.currentIndex);
				}});
			// This flag is cleared at once, before the posted scroll runs. busy, by contrast, is
			// cleared only inside its runnable.
			MyRemocon.loadRequested = false;
		}
		else if (MyRemocon.saving) {
			// The saving case scrolls immediately rather than posting the scroll.
			scrollView.scrollTo(0, MyRemocon.getCurrentRemocon().offsetY);
			MyRemocon.saving = false;
		}
		else if (MyRemocon.busy){
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.scrollTo(0, MyRemocon.getCurrentRemocon().offsetY);
					MyRemocon.busy = false;
				}				
			});

		}
	}
}

/*
 * Feeds the buttons of a RemoconData into a view, building one RemoconButton2 per position with a
 * two-image state background. getView decodes the button's own image data, or a default resource
 * if it has none, and derives normal and pressed bitmaps through AppUtil. It picks the drawing
 * variant from the clickable flag and from whether the button carries command data. The same flag
 * decides what a tap does: in clickable mode it sends the command through MyRemoconActivity, and
 * otherwise it toggles the view's selected state.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class RemoconAdapter extends BaseAdapter {

	private Context context;
	public RemoconData remocon;
	public Handler handler;

	public RemoconButton getRemoconAt(int idx) {
		return remocon.getAt(idx);
	}

	public void setScale(float scale) {
		remocon.scaleLayout(scale);
	}

    /**
     * Read in getView when drawing and again by the listener on each tap, so changing it alters
     * existing buttons' tap behaviour at once, but their images only after getView runs again.
     */
    boolean clickable = true;
	boolean highlighted = true;

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public RemoconAdapter(Context context, RemoconData remocon, Handler h) {
		this.remocon = remocon;
		this.context = context;
		handler = h;
	}
	
	public int getCount() {
		return remocon.countEntries();
	}

	public Object getItem(int pos) {
		return remocon.getAt(pos);
	}

	/**
	 * Every position reports id 0, so item ids cannot tell buttons apart.
	 */
	public long getItemId(int pos) {
		return 0;
	}

	public View getView(final int pos, View convertView, final ViewGroup parent) {

		Bitmap bmp = null;
		RemoconButton2 layout = null;
		BitmapDrawable bdNormal, bdPressed;
		if (convertView == null) {
			layout = new RemoconButton2(context);
		}
		else {
			// Recycled views are cast without a check, so the parent must only pass back views
			// this adapter created.
			layout = (RemoconButton2) convertView;
		}

		RemoconButton remoconBtn = remocon.getAt(pos);

		remocon.getAt(pos).getName();

        layout.setRemoconBtn(remoconBtn);

		if (remoconBtn.data != null) {
			bmp = AppUtil.decodeBitmap(remoconBtn.data);
		}
		else {
			bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_normal);
		}

		// 명령 데이터가 있으면 0, 없으면 2
		int clickType = 0;
		if (remoconBtn.extra == null || !remoconBtn.extra.hasData()) clickType = 2;

		RemoconButton btn = remoconBtn;
		int state = btn.index;
		int enlarged = btn.count;

		StateListDrawable sd;

		if (clickable) {
            Bitmap bmpNormal;
            Bitmap bmpPressed;

            if (btn.getExtra().hasData()) {
                if (btn.visible) {
                    // Normal and pressed images differ only by the 0,0 versus 4,4 offsets; the
                    // last argument is 3 for visible buttons and 2 otherwise.
                    bmpNormal = AppUtil.drawCheckedBitmap(bmp, btn.width, btn.height, 0, 0, state, enlarged, clickType, 3);
                    bmpPressed = AppUtil.drawCheckedBitmap(bmp, btn.width, btn.height, 4, 4, state, enlarged, clickType, 3);
                } else {
                    bmpNormal = AppUtil.drawCheckedBitmap(bmp, btn.width, btn.height, 0, 0, state, enlarged, clickType, 2);
                    bmpPressed = AppUtil.drawCheckedBitmap(bmp, btn.width, btn.height, 4, 4, state, enlarged, clickType, 2);
                }
            } else {
                bmpNormal = AppUtil.createRoundedBitmap(bmp, btn.width, btn.height, 0, 0);
                bmpPressed = AppUtil.createRoundedBitmap(bmp, btn.width, btn.height, 4, 4);
            }

            // Recycling must come after both derived bitmaps are drawn, since each of those calls
            // reads bmp.
            bmp.recycle();

            bdNormal = new BitmapDrawable(bmpNormal);
            bdPressed = new BitmapDrawable(bmpPressed);

            sd = new StateListDrawable();
            sd.addState(new int[] {android.R.attr.state_pressed}, bdPressed);
            sd.addState(new int[] {android.R.attr.state_focused}, bdPressed);
            sd.addState(new int[] {android.R.attr.state_selected}, bdPressed);
            // StateListDrawable uses the first entry that matches, so the empty catch-all set must
            // stay last or it would hide the pressed image.
            sd.addState(new int[] {}, bdNormal);
        } else {

		    Bitmap bmpNormal;
		    Bitmap bmpPressed;

            if (btn.getExtra().hasData()) {
                // The selected state also maps to the pressed image, which is how the listener's
                // selection toggle becomes visible; here the two images also differ in the last
                // argument, 0 versus 1.
                bmpNormal = AppUtil.drawCheckedBitmap(bmp, btn.width, btn.height, 0, 0, state, enlarged, clickType, 0);
                bmpPressed = AppUtil.drawCheckedBitmap(bmp, btn.width, btn.height, 4, 4, state, enlarged, clickType, 1);
            } else {
                bmpNormal = AppUtil.createRoundedBitmap(bmp, btn.width, btn.height, 0, 0);
                bmpPressed = AppUtil.createRoundedBitmap(bmp, btn.width, btn.height, 4, 4);
            }

            bmp.recycle();

            bdNormal = new BitmapDrawable(bmpNormal);
            bdPressed = new BitmapDrawable(bmpPressed);

			sd = new StateListDrawable();
			sd.addState(new int[] {android.R.attr.state_pressed}, bdPressed);
			sd.addState(new int[] {android.R.attr.state_focused}, bdPressed);
			sd.addState(new int[] {android.R.attr.state_selected}, bdPressed);
			sd.addState(new int[] {}, bdNormal);

		}

		layout.setBackgroundDrawable(sd);
		layout.setHeight(RemoconButton.percentMax);

		layout.setWidth(RemoconButton.defaultWidth);

		// clickType is only ever 0 or 2 here, so every view gets a fresh listener, which replaces
		// any listener left on a recycled view.
		if (clickType == 0 || clickType == 2) {

			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

                    // The button is read from the clicked view rather than from pos, so a recycled
                    // view acts on the button it was last bound to.
                    RemoconButton2 remocon = (RemoconButton2) v;
                    Log.d("tag", "click " + remocon.remoconButton.index);
                    RemoconButton btn = remocon.remoconButton;

                    //빈자리일경우 클리앵하지 않음
					if (btn.index == 0) return;

                    if (clickable) {
                        RemoteCommand cmd = btn.getExtra();
                        if (cmd != null) {
                            if (cmd.type != RemoteCommand.TYPE_NO_COMMAND) {
                                // Modes 4 to 6 only require the IrTransmitter queue to be empty;
                                // other modes also require the jack dongle flag and an empty
                                // SignalPlayer queue.
                                if (MyRemocon.mode == 4 || MyRemocon.mode == 5 || MyRemocon.mode == 6) {
                                    if (!IrTransmitter.queue.isEmpty()) return; //스윙 재생 중이면 출력 금지
                                } else {
                                    // On one device model the dongle flag is forced on, so the
                                    // dongle dialog is never shown there.
                                    if (Build.MODEL.contains("SM-G720")) {
                                        MyRemoconActivity.jackDonglePlugged = true;
                                        MyRemocon.useDefault = true;
                                    }
                                    //참가판에서 보통리모컨 클릭 시 동글 없을 경우 알림
                                    if (!MyRemoconActivity.jackDonglePlugged) {
                                        AppUtil.showDongleDialog(context);
                                        return;
                                    }
                                    if (!SignalPlayer.sampleQueue.isEmpty()) return; //스윙 재생 중이면 출력 금지
                                }

                                MyRemoconActivity.outputSwingRemoconData(cmd);

                            }
                            // Vibration runs for any non-null command, including TYPE_NO_COMMAND,
                            // but not after the early returns above.
                            MyRemoconActivity.instance.vibrate2(MyRemoconActivity.keyVibrateMs);
                        }

                    } else {

                        //선택 상태 전환

                        if (btn.getExtra().hasData()) {
                            MyRemoconActivity.instance.vibrate2(MyRemoconActivity.keyVibrateMs);
                            if (remocon.isSelected()) remocon.setSelected(false);
                            else remocon.setSelected(true);
                        }
                    }

				}
			});
		}

		return layout;
	}

}

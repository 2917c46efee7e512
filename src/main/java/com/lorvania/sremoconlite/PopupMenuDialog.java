/*
 * A popup dialog that acts on one button of the current remote grid through three buttons: edit,
 * add to favourites and delete. select() records the chosen index and touch point, and once the
 * menu exists it recomputes which buttons are enabled from RemoconLayout.instance.gridAdapter.
 * Edit posts the index to the adapter's dialogHandler. Favourite copies the button into the
 * REMOCON_HOT remote. Delete removes it from the button set. After any handled click, the close
 * listener set up in onCreate dismisses the dialog.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;

public class PopupMenuDialog extends Dialog {

	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				break;
			}
		}
	};
	private PopupMenu menu;
	private CloseListener closeListener;

	/**
	 * Before onCreate, menu is still null, so only the fields are stored. The PopupMenu
	 * constructor calls updateButtons later and picks them up.
	 */
	public void select(int index, PointF point) {
		selectedIndex = index;
		touchPoint = point;
		if(menu != null) menu.updateButtons();	
	}
	/**
	 * Holds the most recently constructed dialog.
	 */
	public static PopupMenuDialog instance;
	public interface CloseListener
	{
		public void onClose();
	}
	public PopupMenuDialog(Context context) { 
		super(context);
		instance = this;
	}
	@Override
	public void onBackPressed() {
		dismiss();
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The PopupMenu constructor stores this listener in the dialog's closeListener field,
        // which every handled click calls.
        CloseListener l = new CloseListener() {
			@Override
			public void onClose() {
				dismiss();
			}
		};
		menu = new PopupMenu(getContext(), l);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.menu.setPadding(AppUtil.scaleX(5), AppUtil.scaleY(5), AppUtil.scaleX(5), AppUtil.scaleY(5));
        this.setContentView(menu);
	}
	/**
	 * -1 means nothing is selected, and updateButtons then disables all three buttons.
	 */
	int selectedIndex = -1;
	PointF touchPoint = null;
	Boolean favoriteEnabled = Boolean.FALSE;
	Boolean editEnabled = Boolean.FALSE;
	private class PopupMenu extends AbsoluteLayout
    {
		RemoconButtonAdapter2 selectedRemocon = null;
		int marginTop = 10;
		int editY = 58;
		int favoriteY = editY + 51;
		int xOffset = 171;
		int buttonHeight = 57;
		int buttonWidth = 62;
		int scaledWidth = (int)((double)buttonWidth*0.6);
		int scaledHeight = (int)((double)buttonHeight*0.6);
		/**
		 * These resolve to y = 0, 60 and 130 (58+10+62), one row per button. All three buttons
		 * share the same startPoints pair of (271, 60).
		 */
		final Point endPoints[] = {
			new Point(0, 0),
			new Point(0, editY+2),
			new Point(0, editY+marginTop+62)
		};
		final Point startPoints[] = {
			new Point(xOffset + 100, editY+2),
			new Point(xOffset + 100, editY+2),
			new Point(xOffset + 100, editY+2)
		};
		final String labels[] = {
			AppUtil.getStringRes(R.string.popup_edit),
			AppUtil.getStringRes(R.string.add_favorites),
			AppUtil.getStringRes(R.string.btn_delete)
		};
		
		Button[] buttons = new Button[labels.length];
		private Context context;

		/**
		 * The adapter is re-read on each call. With selectedIndex 3, edit and delete are enabled,
		 * and favourite is enabled only if item 3's extra has data. With -1, all three are
		 * disabled.
		 */
		public void updateButtons() {
			selectedRemocon = RemoconLayout.instance.gridAdapter;
			if(selectedIndex >= 0) {
				editEnabled = true;
				RemoconButton r = selectedRemocon.buttonSet.getAt(selectedIndex).copy();
				if(r.extra.hasData())
					favoriteEnabled = true;
				else
					favoriteEnabled = false;
			}else {
				favoriteEnabled = editEnabled = false;
			}
			buttons[0].setEnabled(editEnabled);
			buttons[1].setEnabled(favoriteEnabled);
			buttons[2].setEnabled(editEnabled);
		}
		PopupMenu(Context context, CloseListener closeListener)
		{
			super(context);
			this.context = context;
			outerDialog().closeListener = closeListener;
			this.setBackgroundColor(0xFF646464);
			selectedRemocon = RemoconLayout.instance.gridAdapter;
			// i and k always advance together. Each button's id equals its index, so the shared
			// click handler can switch on getId().
			for(int i=0,k=0;i<buttons.length;i++,k++) {
				buttons[i] = new Button(context);
				buttons[i].setText(labels[k]);
				buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
				buttons[i].setId(i);
		        addView(buttons[i], new PositionLayoutParams(startPoints[k].x, startPoints[k].y, endPoints[k].x, endPoints[k].y));

		        buttons[i].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// This is set on every click, including the favourite case that returns
						// early.
						selectedRemocon.needsRefresh = true;
						switch(Integer.valueOf(v.getId())) {
						case 0:
							Message msg = new Message();
							msg.what = 0;
							msg.arg1 = outerDialog().selectedIndex;
							selectedRemocon.dialogHandler.sendMessage(msg);
							
							MyRemoconActivity.instance.vibrate2(MyRemoconActivity.keyVibrateMs);
							break;
						case 1:
							{
								RemoconButton rb = selectedRemocon.buttonSet.getAt(outerDialog().selectedIndex).copy();
								// An item without extra data only triggers message 1 on the
								// activity's updateHandler and returns, leaving the dialog open.
								if(!rb.extra.hasData()) {
									MyRemoconActivity.instance.updateHandler.sendEmptyMessage(1);
									return;
								}
								// A copy with no text takes the current remote's cleaned name,
								// unless MyRemocon.isDefault is set.
								if(rb.getText().isEmpty() && !MyRemocon.isDefault) rb.setText(MyRemocon.getCurrentRemocon().cleanName());
								MyRemocon.getRemoconById(RemoconPanel2.REMOCON_HOT).addItem(rb);
								MyRemocon.widgetEnabled = true;
							}
							break;
						case 2:
							// The item is removed first, then MainLayout is told to refresh. The
							// widget flag is raised only when the current remote is the hot one.
							selectedRemocon.buttonSet.removeAt(outerDialog().selectedIndex);
							MainLayout.instance.handler.sendEmptyMessage(1);
							if(MyRemocon.getCurrentRemoconId() == RemoconPanel2.REMOCON_HOT) {
								MyRemocon.widgetEnabled = true;
							}
							break;
						default:
							return;
						}
						// This is reached only by the three handled ids. The default case returns
						// without closing.
						outerDialog().closeListener.onClose();
					}
		        });
			}
			updateButtons();
		}
		final PopupMenuDialog outerDialog() {
			return PopupMenuDialog.this;
		}
    } 
}

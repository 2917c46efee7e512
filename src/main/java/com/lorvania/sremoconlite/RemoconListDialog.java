/*
 * Shows a dialog without a title bar that lists a fixed menu entry followed by the clean name of
 * each stored remote. Choosing an entry sends message 6, carrying the chosen index, to the main
 * screen's handler and dismisses the dialog. The list height comes from the store count and is
 * written into static point arrays, so the values carry over between instances.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.widget.AbsoluteLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class RemoconListDialog extends Dialog {
    OnIndexSelectedListener owner;
    /**
     * Self-reference that is set to null once an item has been chosen.
     */
    RemoconListDialog dialog = this;
    /**
     * Static and overwritten by RemoconListLayout: startPoints[0] gives the list's first two
     * layout arguments and endPoints[0] its last two.
     */
    static Point[] startPoints = new Point[]{new Point(460, 620), new Point(120, 60)};
    static Point[] endPoints = new Point[]{new Point(0, 0), new Point(120, 622)};

    public RemoconListDialog(Context context, OnIndexSelectedListener listener) {
        super(context);
        this.owner = listener;
    }

    @Override
    public void onBackPressed() {
        this.dismiss();
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        RemoconListDialog.ItemSelectListener listener = new RemoconListDialog.ItemSelectListener() {
            public void onItemSelected(int index) {
                if (MyRemocon.useMode)
                    AppUtil.isInstallExpired(1L);
                Message msg = new Message();
                msg.what = 6;
                msg.arg1 = index;
                // Message 6 with the chosen index reaches the main screen's handler about 10 ms
                // later, while this dialog dismisses right away.
                MainScreenView.instance.handler.sendMessageDelayed(msg, 10);
                dialog = null;
                dismiss();
            }
        };
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(1);
        setContentView(new RemoconListDialog.RemoconListLayout(this.getContext(), listener));
    }

    public interface ItemSelectListener {
        void onItemSelected(int index);
    }

    private class RemoconListLayout extends AbsoluteLayout {
        private Context context;

        RemoconListLayout(Context context, RemoconListDialog.ItemSelectListener listener) {
            super(context);
            this.context = context;
            this.setBackgroundColor(-10197916);
            this.setPadding(AppUtil.scaleX(5), AppUtil.scaleY(10), AppUtil.scaleX(5), AppUtil.scaleY(10));
            // Position 0 holds the menu entry with newlines removed; position i holds stored
            // remote i-1.
            ArrayList itemNames = new ArrayList();
            itemNames.clear();
            itemNames.add((AppUtil.getStringRes(R.string.menu_hotremocon)).replaceAll("\n",""));
            for (int i = 1; i < MyRemocon.getStore().getCount() + 1; i++) {
                itemNames.add(MyRemocon.getStore().getRemocon(i - 1).cleanName());
            }
            SaveSlotAdapter adapter = new SaveSlotAdapter(this.context, android.R.layout.simple_dropdown_item_1line, itemNames, listener);
            ListView listView = new ListView(this.context);
            listView.setAdapter(adapter);
            listView.setPadding(AppUtil.scaleX(5), AppUtil.scaleY(10), AppUtil.scaleX(5), AppUtil.scaleY(10));
            // List height grows with the number of entries, capped at 685
            RemoconListDialog.startPoints[0].y = (MyRemocon.getStore().getCount() + 1) * 70 + 20;
            if (RemoconListDialog.startPoints[0].y >= 685)
                RemoconListDialog.startPoints[0].y = 685;
            // Tracks the list height plus 10; e.g. 3 remotes give 4*70+20 = 300, so 310, while 9
            // remotes give 720, capped to 685, so 695.
            RemoconListDialog.endPoints[1].y = RemoconListDialog.startPoints[0].y + 10;
            this.addView(listView, new PositionLayoutParams(RemoconListDialog.startPoints[0].x, RemoconListDialog.startPoints[0].y, RemoconListDialog.endPoints[0].x, RemoconListDialog.endPoints[0].y));
        }
    }
}

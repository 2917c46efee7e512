/*
 * Shows a modal choice between two voice-mute options with OK and Cancel, kept as one reusable
 * instance in a static field. getInstance creates the dialog on demand, onCreate also stores
 * itself there, and clearInstance drops it so the next getInstance builds a new one. The inner
 * layout places four labels, two check boxes and two buttons at fixed coordinates, taking each
 * view's text, size and position from three parallel arrays through per-type index arrays. OK with
 * the first option posts message 14 with arg1 0 to the handler; with the second it either asks for
 * confirmation and starts an activity or posts message 14 with arg1 1. setHandler must be called
 * before OK can post anything, since the handler starts as null.
 */
package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class VoiceMuteDialog extends Dialog {
  public Context context;
  public static void clearInstance(){
    instance = null;
  }
  /**
   * Once an instance exists, the ctx argument is ignored and the existing dialog, bound to its
   * first context, is returned.
   */
  public static VoiceMuteDialog getInstance(Context ctx){
    if(instance == null){
      instance = new VoiceMuteDialog(ctx);
    }
    return instance;
  }
  public void setHandler(Handler h){
    this.handler = h;
  }
  public static VoiceMuteDialog instance;
  VoiceMuteLayout layout = null;

  public VoiceMuteDialog(Context context) {
    super(context);
    this.context = context;
  }

  public void onBackPressed() {
    dismiss();
    super.onBackPressed();
  }
  boolean ready = false;
  TextView[] labelViews = null;
  Button[] buttonViews = null;
  CheckBox[] checkBoxes = null;
  Handler handler = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Overwrites the static instance, so a dialog created directly through the constructor also
    // becomes the one getInstance returns.
    instance = this;
    layout = new VoiceMuteLayout(getContext());

    this.setContentView(layout);

    this.setTitle(AppUtil.getStringRes(R.string.voice_mute_title));

    TextView title = (TextView) findViewById(android.R.id.title);
    title.setTextColor(0xFFF5F5F5);
    title.setBackgroundColor(0xFF161616);
    title.setGravity(Gravity.CENTER);
    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
  }

  private class VoiceMuteLayout extends AbsoluteLayout {
    private Context context;
    /**
     * Entry i of positions, sizes and labels describes the same view; for example entry 6 is the
     * OK button, 180 by 50 at (0, 520), and entry 7 is the Cancel button beside it at (200, 520).
     */
    final Point[] positions = { new Point(0, 0), new Point(0, 100), new Point(0, 210),
        new Point(0, 270), new Point(0, 350), new Point(0, 410), new Point(0, 520),
        new Point(200, 520) };
    final Point[] sizes = { new Point(400, 100), new Point(400, 80), new Point(400, 50),
        new Point(400, 60), new Point(400, 50), new Point(400, 100), new Point(180, 50),
        new Point(180, 50) };
    final String[] labels = {
        AppUtil.getStringRes(R.string.voice_mute_mode_dialog_item01),
        AppUtil.getStringRes(R.string.voice_mute_warning),

        AppUtil.getStringRes(R.string.voice_mute_mode_dialog_item02),
        AppUtil.getStringRes(R.string.voice_mute_mode_dialog_item021),

        AppUtil.getStringRes(R.string.voice_mute_mode_dialog_item03),
        AppUtil.getStringRes(R.string.voice_mute_mode_dialog_item031),

        AppUtil.getStringRes(R.string.btn_ok), AppUtil.getStringRes(R.string.btn_cancel) };

    // indices into labels, sizes and positions
    final int[] topLabelIndices = { 0, 1, 3, 5 };
    final int[] buttonIndices = { 6, 7 };
    final int[] checkBoxIndices = { 2, 4 };

    VoiceMuteLayout(Context context) {
      super(context);
      this.context = context;

      this.setBackgroundColor(0xFF646464);
      this.setPadding(AppUtil.scaleX(15), AppUtil.scaleY(15), AppUtil.scaleX(15),
          AppUtil.scaleY(15));

      labelViews = new TextView[topLabelIndices.length];
      int index;
      for (index = 0; index < topLabelIndices.length; ++index) {
        int n = topLabelIndices[index];
        labelViews[index] = new TextView(this.context);

        labelViews[index].setText(labels[n]);
        // Here index is the position in topLabelIndices, so 1 selects labels[1], the warning text,
        // drawn in yellow and smaller than the other labels.
        if (index == 1)
          labelViews[index].setTextColor(0xFFFFFF00);
        else
          labelViews[index].setTextColor(0xFFEEEEEE);
        labelViews[index].setTextSize(TypedValue.COMPLEX_UNIT_PX,
            index == 1 ? AppUtil.scaleY(16) : AppUtil.scaleY(18));
        labelViews[index].setGravity(Gravity.TOP | Gravity.LEFT);
        addView(labelViews[index], new PositionLayoutParams(sizes[n].x, sizes[n].y,
            positions[n].x, positions[n].y));
      }

      buttonViews = new Button[buttonIndices.length];
      for (index = 0; index < buttonIndices.length; ++index) {
        int n = buttonIndices[index];
        buttonViews[index] = new Button(this.context);
        buttonViews[index].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
        buttonViews[index].setText(labels[n]);
        // The tag records the button's position in buttonViews, 0 for OK and 1 for Cancel, and the
        // click handler switches on it.
        buttonViews[index].setTag(new Integer(index));
        buttonViews[index].setGravity(Gravity.CENTER);
        buttonViews[index].setBackgroundColor(0xFFEEEEEE);
        buttonViews[index].setTextColor(0xFF000000);
        addView(buttonViews[index], new PositionLayoutParams(sizes[n].x, sizes[n].y, positions[n].x,
            positions[n].y));
        buttonViews[index].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
        buttonViews[index].setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {

            int index = (Integer) v.getTag();
            switch (index) {
            case 0:
              // checkBoxes is filled later in this constructor, but this code runs only on a click
              // after construction, so the array is set by then.
              if (checkBoxes[0].isChecked()) {
                handler.sendMessage(AppUtil.createMessage(14, null,
                    0, 0));
                MyRemocon.backupDone = true;

                if (!InterstitialAdHelper.ready)
                  InterstitialAdHelper.show(context);
              } else if (checkBoxes[1].isChecked()) {
                String packageName = VoiceMuteLayout.this.context.getPackageName();
                final Intent intent = IntentHelper.createIntent(
                    VoiceMuteLayout.this.context, packageName, false);
                // When an intent is available the confirmation alert is shown and the method
                // returns before dismiss, so this dialog stays open behind it.
                if (intent != null) {
                  new AlertDialog.Builder(VoiceMuteLayout.this.context)
                      .setTitle(AppUtil.getStringRes(R.string.voice_mute_item01))
                      .setMessage(AppUtil.getStringRes(R.string.voice_mute_item02))
                      .setPositiveButton(AppUtil.getStringRes(R.string.btn_ok),
                          new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                              // Here context resolves to the layout's own field, the context
                              // passed to its constructor.
                              context.startActivity(intent);
                            }
                          })
                      .setNegativeButton(AppUtil.getStringRes(R.string.btn_cancel),
                          new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                          }).create().show();
                  return;
                } else {
                  handler.sendMessage(AppUtil.createMessage(14,
                      null, 1, 0));
                  MyRemocon.backupDone = true;

                  if (!InterstitialAdHelper.ready)
                    InterstitialAdHelper.show(context);
                }

              } else {
                // With neither box checked, OK does nothing and leaves the dialog open.
                return;
              }
              dismiss();
              break;
            case 1:
              dismiss();
              break;
            }
          }
        });

      }
      // Created after the buttons, whose OK handler reads these boxes by index: 0 is the first
      // option and 1 the second.
      checkBoxes = new CheckBox[checkBoxIndices.length];
      for (index = 0; index < checkBoxIndices.length; ++index) {
        int n = checkBoxIndices[index];
        checkBoxes[index] = new CheckBox(this.context);
        checkBoxes[index].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
        checkBoxes[index].setText(labels[n]);
        checkBoxes[index].setTag(new Integer(index));
        checkBoxes[index].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        addView(checkBoxes[index], new PositionLayoutParams(sizes[n].x, sizes[n].y, positions[n].x,
            positions[n].y));
        checkBoxes[index].setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {

            // the two check boxes act as a radio group
            int n = (Integer) ((CheckBox) v).getTag();
            // Tapping a box always leaves it checked and the other cleared, even when it was
            // already checked, so the default toggle-off is undone and one option stays selected.
            if (n == 0) {
              checkBoxes[0].setChecked(true);
              checkBoxes[1].setChecked(false);
            } else {
              checkBoxes[0].setChecked(false);
              checkBoxes[1].setChecked(true);
            }
          }
        });
      }

      // Initial choice depends on MyRemocon.voiceMode: zero selects the first option, any other
      // value the second.
      if (MyRemocon.voiceMode == 0) {
        checkBoxes[0].setChecked(true);
        checkBoxes[1].setChecked(false);
      } else {
        checkBoxes[0].setChecked(false);
        checkBoxes[1].setChecked(true);
      }
    }
  }
}

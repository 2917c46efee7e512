/*
 * Shows a dialog where the user picks which product type the app drives, and saves that choice.
 * ProductSelectView places a title, four check buttons, four product images, a warning label and
 * an OK button at fixed spots taken from buttonOffsets and buttonSizes. Tapping a button or its
 * image sets selectedType to a code of 3, 6, 5 or 4, or to -1 when type 4 is not supported. OK
 * stores the code in the "ProductType" preference and MyRemocon.mode, then calls the dialog's
 * listener, which releases the view, forwards to the caller's listener and dismisses. While
 * MyRemocon.mode is -1, the back key only shows an error alert.
 */
package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 제품 등록 Dialog
 */
public class ProductRegisterDialog extends Dialog {

    /**
     * Created in onCreate and cleared on both exit paths after reset is called on it.
     */
    ProductSelectView               selectView ;
    /** 제품선택 Listener */
    private ProductSelectListener   listener ;

    /** 제품선택 Button/ImageView 위치 Point */
    final static Point buttonOffsets[] =
    {
            new Point(10, 0),
            new Point(10, 80),
            new Point(10, 150),
            new Point(10, 220),
            new Point(10, 290),

            new Point(100, 80),
            new Point(100, 150),
            new Point(100, 220),
            new Point(100, 290),

            new Point(20, 360),
            new Point(20, 540),
    };

    /** 제품선택 Button/ImageView 크기 Point */
    final static Point buttonSizes[] =
    {
            new Point(380, 70),
            new Point( 60,  60),
            new Point( 60,  60),
            new Point( 60,  60),
            new Point( 60,  60),

            new Point(300, 60),
            new Point(300, 60),
            new Point(300, 60),
            new Point(300, 60),

            new Point(380,160),
            new Point(380, 60),
    };

    ProductRegisterDialog dialogRef ;

    /**
     * 생성자
     */
    public ProductRegisterDialog(Context context, ProductSelectListener listener)
    {
        super(context);
        this.listener = listener ;
        this.dialogRef = this ;

        selectView = null ;
    }

    /**
     * 돌아가기 버튼 처리
     */
    @Override
    public void onBackPressed()
    {
        // -1 means no product type has been chosen yet, so back is refused: an alert appears and
        // this dialog stays open.
        if( MyRemocon.mode == -1 )
        {
            AlertDialog alertDialog ;

            // The alert's OK only closes the alert, so nothing changes until a type is chosen.
            alertDialog = new AlertDialog.Builder(getContext()).setIcon(R.drawable.icon)
                    .setTitle(AppUtil.getStringRes(R.string.product_number_error))
                    .setMessage( AppUtil.getStringRes(R.string.input_again1) )
                    .setPositiveButton( "OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface di, int which)
                        {
                            di.dismiss();
                        }
                    }).show();
        }
        else
        {
            // Same release steps as the selection path in onCreate, followed by dismiss and then
            // the superclass back handling.
            if( selectView != null )
            {
                selectView.reset();
                selectView = null;
            }

            dialogRef = null;

            dismiss();
            super.onBackPressed();
        }
    }

    /**
     * 초기화
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This local listener shadows the field of the same name, so the caller's listener is
        // reached through ProductRegisterDialog.this.listener. The OK button always passes 0 here;
        // the chosen type travels through MyRemocon.mode and the preference instead.
        ProductSelectListener listener = new ProductSelectListener()
        {
            @Override
            public void onSelected(int result)
            {
                if( selectView != null )
                {
                    selectView.reset();
                    selectView = null;
                }

                dialogRef = null ;

                // Forwards the value to the caller before dismissing, so the caller runs while
                // this dialog is still shown.
                ProductRegisterDialog.this.listener.onSelected(result);
                ProductRegisterDialog.this.dismiss();
            }
        };

        // Keeping the view in selectView lets either exit path call reset on it.
        setContentView(selectView = new ProductSelectView(getContext(), listener));
        setTitle( AppUtil.getStringRes(R.string.register_product) );

        // The dialog's built-in title view, looked up after setTitle. It is scaled with
        // AppUtil.scaleY like the view's other texts.
        TextView title = (TextView)findViewById(android.R.id.title);
        title.setGravity( Gravity.CENTER );
        title.setTextSize( TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22) );
    }

    /**
     * 제품등록 Select Listener
     */
    public interface ProductSelectListener
    {
        void onSelected(int type);
    }

    /**
     * 제품등록용 View
     *
     */
    private static class ProductSelectView extends AbsoluteLayout
    {
        /**
         * -1 means no valid choice yet; 3, 6, 5 and 4 are the codes written to MyRemocon.mode and
         * the preference.
         */
        int                 selectedType = -1 ;
        ImageView           deviceIcons[];
        TextView            statusTexts[];
        Button              typeButtons[];
        Button              okButton ;
        String              lastText = "" ;
        private Context     context;
        private ProductSelectListener listener;

        /**
         * Regexes allowing only letters and digits, or those plus - . _ @ ~. Both accept the empty
         * string.
         */
        final String alphanumericPattern = "^[a-zA-Z0-9]*$" ;
        final String symbolPattern = "^[a-zA-Z0-9\\-._@~]*$" ;

        /**
         * These are slot indices into labels, buttonSizes and buttonOffsets. Slot 0 is the title
         * (380x70 at 10,0) and 9 the warning area (380x160 at 20,360). Slots 1–4 are the 60x60
         * check buttons in a column at x 10, 5–8 the 300x60 images beside them at x 100, and 10
         * the OK button (380x60 at 20,540).
         */
        int statusIndices[] = { 0, 9 };
        int positionIndices[] = { 5, 6, 7, 8, 10 };
        int buttonIndices[] = { 1, 2, 3, 4 };

        /** 글 */
        String labels[] =
        {
                AppUtil.getStringRes( R.string.select_product ), "", "", "", "", "", "", "", "", AppUtil.getStringRes( R.string.warning ), AppUtil.getStringRes( R.string.btn_ok )
        };

        /**
         * warningTexts[0] is shown for the first type, entries 1 and 2 are set but kept invisible,
         * and entry 3 is shown when the fourth type is unsupported.
         */
        String warningTexts[] =
        {
                AppUtil.getStringRes( R.string.warning ), AppUtil.getStringRes( R.string.warning01 ), AppUtil.getStringRes( R.string.warning02 ), AppUtil.getStringRes( R.string.warning03 )
        } ;

        /**
         * 제품등록용 View
         *
         * @param context 프로그램 Context
         * @param listener {@link ProductSelectListener}
         */
        ProductSelectView(Context context, ProductSelectListener listener)
        {
            super(context);

            this.context = context ;
            this.listener = listener ;

            setBackgroundColor(0xFF646464);
            setPadding(
                    AppUtil.scaleX(20),
                    AppUtil.scaleY(10),
                    AppUtil.scaleX(20),
                    AppUtil.scaleY(10));

            // statusTexts[0] is the centred title; statusTexts[1] is the warning label that the
            // click handlers rewrite and show or hide.
            statusTexts = new TextView[statusIndices.length] ;

            for( int i=0; i<statusIndices.length; ++i )
            {
                int label = statusIndices[i] ;

                statusTexts[i] = new TextView(context);
                statusTexts[i].setText( labels[label] );

                // TOP + LEFT equals TOP | LEFT because the two gravity flags share no bits.
                statusTexts[i].setGravity( i == 0 ? Gravity.CENTER : (Gravity.TOP + Gravity.LEFT) );
                statusTexts[i].setTextColor(0xFFEEEEEE);
                statusTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));

                // Each call passes the size first, then the offset, both taken from the same slot.
                addView(
                        statusTexts[i],
                        new PositionLayoutParams(
                                buttonSizes[label].x, buttonSizes[label].y,
                                buttonOffsets[label].x, buttonOffsets[label].y));
            }

            typeButtons = new Button[buttonIndices.length] ;

            for( int j=0; j<typeButtons.length; ++j )
            {
                // type is the layout slot for this button, not the product code it selects.
                int type = buttonIndices[j] ;
                StateListDrawable states = new StateListDrawable() ;

                Bitmap srcN = BitmapFactory.decodeResource(context.getResources(), R.drawable.check_n);
                Bitmap srcP = BitmapFactory.decodeResource(context.getResources(), R.drawable.check_p);
                Bitmap srcF = BitmapFactory.decodeResource(context.getResources(), R.drawable.check_p);
                Bitmap srcS = BitmapFactory.decodeResource(context.getResources(), R.drawable.check_p);

                Bitmap imgP = AppUtil.createRoundedBitmap(srcN, 80, 80, 0, 0);
                Bitmap imgN = AppUtil.createRoundedBitmap(srcP, 80, 80, 0, 0);
                Bitmap imgF = AppUtil.createRoundedBitmap(srcS, 80, 80, 0, 0);
                Bitmap imgS = AppUtil.createRoundedBitmap(srcF, 80, 80, 0, 0);

                // The decoded source bitmaps are recycled once the rounded versions have been made
                // from them, and are not used again.
                srcN.recycle(); srcP.recycle(); srcF.recycle(); srcS.recycle();

                Drawable rdN = new BitmapDrawable(imgP);
                Drawable rdP = new BitmapDrawable(imgN);
                Drawable rdF = new BitmapDrawable(imgF);
                Drawable rdS = new BitmapDrawable(imgS);

                int[] pressedState	= { android.R.attr.state_pressed } ;
                int[] focusState	= { android.R.attr.state_focused } ;
                int[] selectState	= { android.R.attr.state_selected } ;
                int[] defaultState	= { } ;

                // A StateListDrawable uses the first state set that matches, so pressed beats
                // focused and focused beats selected. The empty default set matches everything, so
                // it must be added last.
                states.addState( pressedState, rdP );
                states.addState( focusState, rdF );
                states.addState( selectState, rdS );
                states.addState( defaultState, rdN );

                typeButtons[j] = new Button(context);
                // Ids 0–3 equal the array index. The click handler uses getId() to index
                // typeButtons, so the two must stay in step.
                typeButtons[j].setId(j);
                typeButtons[j].setBackgroundDrawable(states);
                addView(
                        typeButtons[j],
                        new PositionLayoutParams(
                                buttonSizes[type].x, buttonSizes[type].y,
                                buttonOffsets[type].x, buttonOffsets[type].y));

                typeButtons[j].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        int viewId = v.getId();

                        // Clearing all four before marking the tapped one keeps at most one button
                        // selected.
                        typeButtons[0].setSelected( false );
                        typeButtons[1].setSelected( false );
                        typeButtons[2].setSelected( false );
                        typeButtons[3].setSelected( false );

                        typeButtons[viewId].setSelected( true );

                        // Maps button index to product code: 0→3 with the warning shown, 1→6, 2→5,
                        // and 3→4 only when MyRemoconActivity.isSupportedDevice() returns true.
                        switch( viewId )
                        {
                            case 0 :
                                selectedType = 3;
                                statusTexts[1].setText(warningTexts[0]);
                                statusTexts[1].setVisibility(View.VISIBLE);
                                break;

                            case 1 :
                                selectedType = 6;
                                statusTexts[1].setText(warningTexts[1] );
                                statusTexts[1].setVisibility(View.INVISIBLE);
                                break;

                            case 2 :
                                selectedType = 5;
                                statusTexts[1].setText( warningTexts[2] );
                                statusTexts[1].setVisibility(View.INVISIBLE);
                                break;

                            case 3 :
                                if( MyRemoconActivity.isSupportedDevice() )
                                {
                                    selectedType = 4;
                                    statusTexts[1].setVisibility(View.INVISIBLE);
                                }
                                else
                                {
                                    // An unsupported fourth type is rejected: the explanation is
                                    // shown and the checkmark set just above is removed.
                                    selectedType = -1;
                                    statusTexts[1].setText(warningTexts[3] );
                                    statusTexts[1].setVisibility(View.VISIBLE);
                                    typeButtons[viewId].setSelected( false );
                                }
                                break;
                        }
                    }
                });
            }

            // One image per check button. Each image's listener repeats its button's branch, so
            // tapping either has the same effect.
            deviceIcons = new ImageView[typeButtons.length] ;

            // Slot 5 places the first image beside check button slot 1.
            int index0 = positionIndices[0];

            deviceIcons[0] = new ImageView(context);
            deviceIcons[0].setBackgroundResource(R.drawable.myremoconx2_dongle);
            addView(deviceIcons[0], new PositionLayoutParams(
                    buttonSizes[index0].x, buttonSizes[index0].y,
                    buttonOffsets[index0].x, buttonOffsets[index0].y));

            // Tapping the first image selects code 3, checks button 0 and shows the generic
            // warning.
            deviceIcons[0].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedType = 3 ;

                    typeButtons[0].setSelected( true );
                    typeButtons[1].setSelected( false );
                    typeButtons[2].setSelected( false );
                    typeButtons[3].setSelected( false );


                    statusTexts[1].setText( warningTexts[0] );
                    statusTexts[1].setVisibility(View.VISIBLE);
                }
            });

            int index1 = positionIndices[1];

            deviceIcons[1] = new ImageView(context);
            // Picks the Korean or English artwork depending on AppUtil.isKorean().
            deviceIcons[1].setBackgroundResource( AppUtil.isKorean() ?
                    R.drawable.myremocon_usb : R.drawable.myremocon_usb_en);
            addView(deviceIcons[1], new PositionLayoutParams(
                    buttonSizes[index1].x, buttonSizes[index1].y,
                    buttonOffsets[index1].x, buttonOffsets[index1].y));

            // Tapping the second image selects code 6 and checks button 1.
            deviceIcons[1].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedType = 6 ;

                    typeButtons[0].setSelected( false );
                    typeButtons[1].setSelected( true );
                    typeButtons[2].setSelected( false );
                    typeButtons[3].setSelected( false );

                    statusTexts[1].setText( warningTexts[1] );
                    statusTexts[1].setVisibility(View.INVISIBLE);
                }
            });

            int index2 = positionIndices[2];

            deviceIcons[2] = new ImageView(context);
            if (AppUtil.isKorean()) {
                deviceIcons[2].setBackgroundResource( R.drawable.myremoconw_wifi);
            } else {
                deviceIcons[2].setBackgroundResource( R.drawable.myremoconw_wifi);
            }

            addView(deviceIcons[2], new PositionLayoutParams(
                    buttonSizes[index2].x, buttonSizes[index2].y,
                    buttonOffsets[index2].x, buttonOffsets[index2].y));

            // Tapping the third image selects code 5 and checks button 2.
            deviceIcons[2].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedType = 5 ;

                    typeButtons[0].setSelected( false );
                    typeButtons[1].setSelected( false );
                    typeButtons[2].setSelected( true );
                    typeButtons[3].setSelected( false );

                    statusTexts[1].setText( warningTexts[2] );
                    statusTexts[1].setVisibility(View.INVISIBLE);
                }
            });

            int index3 = positionIndices[3];

            deviceIcons[3] = new ImageView(context);
            if (AppUtil.isKorean()) {
                deviceIcons[3].setBackgroundResource( R.drawable.myremocon_ir);
            } else {
                deviceIcons[3].setBackgroundResource( R.drawable.myremocon_ir_eng);
            }

            addView(deviceIcons[3], new PositionLayoutParams(
                    buttonSizes[index3].x, buttonSizes[index3].y,
                    buttonOffsets[index3].x, buttonOffsets[index3].y));

            deviceIcons[3].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedType = 4 ;

                    typeButtons[0].setSelected( false );
                    typeButtons[1].setSelected( false );
                    typeButtons[2].setSelected( false );
                    typeButtons[3].setSelected( true );

                    // The checkmark is set before the support check and undone if unsupported,
                    // ending in the same state as tapping check button 3.
                    if (MyRemoconActivity.isSupportedDevice()) {
                        selectedType = 4 ;
                        statusTexts[1].setVisibility(View.INVISIBLE);
                    } else {
                        selectedType = -1 ;

                        statusTexts[1].setText( warningTexts[3] );
                        statusTexts[1].setVisibility(View.VISIBLE);

                        typeButtons[3].setSelected( false );
                    }
                }
            });

            okButton = new Button(context);
            okButton.setText(getResources().getString(R.string.btn_ok));

            int index4 = positionIndices[4];

            addView(okButton, new PositionLayoutParams(
                    buttonSizes[index4].x, buttonSizes[index4].y,
                    buttonOffsets[index4].x, buttonOffsets[index4].y));

            okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
            okButton.setBackgroundColor(0xFFEEEEEE);
            okButton.setTextColor(0xFF000000);
            okButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    AlertDialog alertDialog ;

                    // -1 covers both "nothing tapped yet" and "fourth type rejected"; the error
                    // alert leaves the selection view open.
                    if( selectedType == -1 )
                    {
                        alertDialog = new AlertDialog.Builder(context).setIcon(R.drawable.icon)
                                .setTitle(AppUtil.getStringRes(R.string.product_number_error))
                                .setMessage( AppUtil.getStringRes(R.string.input_again1) )
                                .setPositiveButton( "OK", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface di, int which)
                                    {
                                        di.dismiss();
                                    }
                                }).show();
                    }
                    else
                    {
                        // Saved before the listener call, so the preference and MyRemocon.mode are
                        // already set when the caller runs and the dialog is dismissed.
                        AppUtil.saveIntPref("ProductType", selectedType);

                        MyRemocon.mode = selectedType ;
                        // Runs the dialog's local listener, which dismisses the dialog. The lines
                        // below still run afterwards, so connectRequested changes only after the
                        // caller has been notified.
                        listener.onSelected(0);

                        // Only code 5 sets a connection request on ConnectionManager2; every other
                        // code clears it.
                        if( MyRemocon.mode == 5 )
                        {
                            ConnectionManager2.connectRequested = true;
                        }
                        else
                        {
                            ConnectionManager2.connectRequested = false;

                            if ( MyRemocon.mode == 6 )
                            {
                                // Code 6 gets a notice that cannot be cancelled by back or outside
                                // touch. Its cancel button only closes the notice and leaves the
                                // choice saved. Its OK button records "RotateType" 1 and requests
                                // reverse portrait on MyRemoconActivity.instance.
                                alertDialog = new AlertDialog.Builder(context).setIcon(R.drawable.icon)
                                        .setTitle(AppUtil.getStringRes(R.string.notification))
                                        .setCancelable(false)
                                        .setMessage(AppUtil.getStringRes(R.string.usb_dongle_comment01))
                                        .setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface di, int which)
                                            {
                                                AppUtil.saveIntPref("RotateType", 1);

                                                if( Settings.System.getInt(MyRemoconActivity.instance.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0 )
                                                {
                                                    Settings.System.getInt(MyRemoconActivity.instance.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                                                }

                                                MyRemoconActivity.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                                                di.dismiss();
                                            }
                                        }).setNegativeButton(AppUtil.getStringRes(R.string.btn_cancel), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface di, int which)
                                    {
                                        di.dismiss();
                                    }
                                }).show();
                            }
                        }
                    }
                }
            });

            // The warning starts hidden and appears only for the first type or a rejected fourth
            // type.
            statusTexts[1].setVisibility(View.INVISIBLE) ;
        }

        /**
         * 해제할 자원 없음
         */
        public void reset()
        {
        }
    }
}

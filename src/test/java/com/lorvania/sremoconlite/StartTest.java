/*
 * Drives the app from a fresh start through the permission dialog, the intro pages and the output
 * choice, then checks the main screen and its menu. Each step clicks a view in the latest dialog
 * and lets queued work run, so the next assertion sees the dialog that click opened.
 * AppHarness.stop after each test leaves no app running into the next.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void closeApp() {
        AppHarness.stop();
    }

    /** The view with this id inside the latest dialog, clicked. */
    static void clickInDialog(int id) {
        // Only the newest dialog is searched, so a caller must click in the order the app opens
        // its dialogs.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog.getWindow().getDecorView().findViewById(id);
        assertNotNull("no view " + id + " in " + dialog.getClass().getSimpleName(), view);
        view.performClick();
        // Idling lets the click's follow-up, such as the next dialog, appear before the caller
        // looks at ShadowDialog again.
        AppHarness.idle();
    }

    @Test
    public void firstRunShowsPermissionsIntroAndOutputChoiceThenTheMainScreen() {
        ActivityController<MyRemoconActivity> controller = AppHarness.firstStart();
        MyRemoconActivity activity = controller.get();

        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog);
        clickInDialog(0);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // A new int array is all zeros, which is PERMISSION_GRANTED, so every permission the
        // activity asked for is reported as granted.
        activity.onRequestPermissionsResult(MyRemoconActivity.REQUEST_ALL_PERMISSIONS, asked, new int[asked.length]);
        AppHarness.idle();

        assertTrue(ShadowDialog.getLatestDialog() instanceof IntroDialog);
        // Three clicks on the view with id 1 page through the intro until the output choice is the
        // latest dialog.
        for (int page = 0; page < 3; page++) {
            clickInDialog(1);
        }

        assertTrue(ShadowDialog.getLatestDialog() instanceof ProductRegisterDialog);
        clickInDialog(3);      // phone IR
        Dialog choice = ShadowDialog.getLatestDialog();
        clickOk(choice);
        assertFalse(choice.isShowing());
        // Picking view 3 and OK must set mode 4 both in memory and in the ProductType preference.
        assertEquals(4, MyRemocon.mode);
        assertEquals(4, AppUtil.getIntPrefOrDefault("ProductType", -1));

        assertEquals(1, MyRemocon.getRemoconCount());
        assertEquals("SETTOP", MyRemocon.getCurrentRemocon().cleanName());
        // A fresh install holds exactly one remocon, and its layout places 21 child views on the
        // drag layout.
        assertEquals(21, RemoconLayout.instance.dragLayout.getChildCount());
    }

    private static void clickOk(Dialog dialog) {
        AppHarness.findText(dialog.getWindow().getDecorView(), AppUtil.getStringRes(R.string.btn_ok)).performClick();
        AppHarness.idle();
    }

    @Test
    public void menuButtonOpensTheMainMenuWithEveryEntry() {
        AppHarness.start(4);
        assertEquals(null, ShadowDialog.getLatestDialog());
        // The main screen view tagged 0 opens the menu, whose list shows inside AdBannerView.
        MainScreenView.instance.findViewWithTag(0).performClick();
        AppHarness.idle();
        assertEquals(View.VISIBLE, AdBannerView.instance.getVisibility());
        ListView list = AppHarness.findViews(AdBannerView.instance, ListView.class).get(0);
        assertEquals(29, list.getAdapter().getCount());
    }
}

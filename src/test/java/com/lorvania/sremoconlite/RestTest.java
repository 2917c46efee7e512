/*
 * Drives menu rows of the running app under Robolectric and checks what they start: the log dialog
 * with its send and delete buttons, and the help rows' intents. Each test starts the app through
 * AppHarness, and the @After hook stops it so that no app state carries into the next test.
 */
package com.lorvania.sremoconlite;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RestTest {

    @After
    public void closeApp() {
        AppHarness.stop();
    }

    @Test
    public void sendLogShowsMailsAndClearsTheAppLog() {
        MyRemoconActivity activity = AppHarness.start(4);
        // The marker line is logged before the dialog opens, so the dialog's text must already
        // contain it.
        AppUtil.logInfo("hub status 0x15 ok");
        AppHarness.menu(46);
        // The cast needs this menu row to open a SendLogDialog; any other dialog fails here with a
        // ClassCastException.
        SendLogDialog dialog = (SendLogDialog) ShadowDialog.getLatestDialog();
        assertTrue(logText(dialog).contains("hub status 0x15 ok"));

        AppHarness.findText(dialog.getWindow().getDecorView(), AppUtil.getStringRes(R.string.btn_send)).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // startsWith accepts ACTION_SEND and also any action whose name extends it, such as
        // ACTION_SEND_MULTIPLE.
        assertTrue(mail.getAction().startsWith(Intent.ACTION_SEND));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("hub status 0x15 ok"));

        // Reopening gives a fresh dialog; delete must empty both the text it shows and AppUtil's
        // buffer, which are checked separately below.
        AppHarness.menu(46);
        dialog = (SendLogDialog) ShadowDialog.getLatestDialog();
        AppHarness.findText(dialog.getWindow().getDecorView(), AppUtil.getStringRes(R.string.btn_delete)).performClick();
        assertEquals("", logText(dialog).trim());
        assertEquals("", AppUtil.getLogBuffer().trim());
    }

    private static String logText(SendLogDialog dialog) {
        // The log is read from the first EditText in the dialog's view tree.
        return AppHarness.findViews(dialog.getWindow().getDecorView(), EditText.class).get(0).getText().toString();
    }

    @Test
    public void helpRowsOpenTheirPages() {
        MyRemoconActivity activity = AppHarness.start(4);
        AppHarness.menu(41);
        Intent manual = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), manual.getComponent().getClassName());
        assertEquals("https://vendor.example/xe/remocon/man/kmanual.html", manual.getStringExtra("path"));

        AppHarness.menu(47);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().contains("com.example.irremote"));
    }
}

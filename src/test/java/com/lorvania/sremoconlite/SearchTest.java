/*
 * Runs the code-set search flows end to end: each test types into the search dialogs or taps grid
 * rows, buttons or web links, then waits until the remocon count grows by one and the new remocon
 * is current. start() records that count, saves the default HTTPS socket factory, swaps in one
 * built by CodeSetServer.context and starts the host; stopHost undoes both. Web pages are driven
 * by tapBubbleLink, which fetches the page itself and feeds it to the page's client and JavaScript
 * bridge. The LIRC test needs no host and imports a three-remote file through the file browser.
 */
package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import devices.CodeSetServer;
import devices.IrEmitterShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Code sets: the search database shipped in the assets, the file host and web board (the
 * devices.CodeSetServer stand-in, reached under the code's own host names), LIRC files and codes.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The local code-set host, serving the files MakeCodeSetDatabase writes under
     * src/test/resources/codesets.
     */
    private CodeSetServer host;
    private SSLSocketFactory previousFactory;

    /**
     * The remocon count right after startup; tests wait for count + 1 as the sign that a download
     * was added.
     */
    private int count;

    @Before
    public void clearEmitterAndBackup() {
        // Transmissions from earlier tests are dropped so that the sends read later belong to this
        // test.
        IrEmitterShadow.transmitted.clear();
        SearchDialog2.instance = null;          // the app's statics outlast a test
        // the backup lives in a fixed folder, which outlasts a test: start from the default remocon
        for (File old : new File(MyRemocon.getRemoconDir()).listFiles()) {
            old.delete();
        }
    }

    @After
    public void stopHost() {
        WebDownloadDialog.cancelled = true;     // ends the dialog's 5-second closing wait
        AppHarness.stop();
        // host is set only by start(); the LIRC test never calls it, so there is nothing to close
        // and previousFactory was never saved.
        if (host != null) {
            host.close();
            HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        }
    }

    /** The app in phone IR mode, with the file host and web board on this machine, trusted by this run. */
    private MyRemoconActivity start() throws Exception {
        MyRemoconActivity activity = AppHarness.start(4);
        // Read after AppHarness.start, so it counts whatever remocons the app holds at startup.
        count = MyRemocon.getRemoconCount();
        // The old factory is saved before the swap; from here on, HTTPS connections opened through
        // HttpsURLConnection, including tapBubbleLink's fetch, use the context from CodeSetServer.
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(CodeSetServer.context(false).getSocketFactory());
        host = new CodeSetServer(new File("src/test/resources/codesets"));
        return activity;
    }

    @Test
    public void keywordListsItsRowsAutoTestSendsTheirSamplesAndDownloadAddsTheChosenOne() throws Exception {
        MyRemoconActivity activity = start();
        Dialog results = search("Acme");
        assertTrue(results instanceof RemoconDownloadDialog);
        GridView grid = results.findViewById(R.id.remoconGridView);
        // Two rows: MakeCodeSetDatabase lists exactly two ACME code sets with the database flag y,
        // and "Acme" finds rows stored as "ACME" and "acme", so the match ignores case.
        assertEquals(2, grid.getCount());

        Button autoTest = results.findViewById(R.id.btn_auto_test);
        // Auto test sends each row's sample code in grid order, so the two NEC values below belong
        // to the first and second rows.
        autoTest.performClick();
        List<IrEmitterShadow.Transmission> samples = AppHarness.takeIrSends(2);   // each row's sample code
        assertEquals(0x1A2B40BFL, AppHarness.nec(samples.get(0).pattern));
        assertEquals(0x1A2C08F7L, AppHarness.nec(samples.get(1).pattern));
        // The run is over once the button's text has gone back to R.string.auto_test.
        AppHarness.waitUntil(() -> autoTest.getText().toString().equals(AppUtil.getStringRes(R.string.auto_test)));

        // Position 1 picks the second row, which the name check below shows is ACME_SETTOP_AS200.
        grid.performItemClick(null, 1, 1);
        results.findViewById(R.id.btn_download_remocon).performClick();
        // A dialog with id 1 is shown while the download runs; the end of the test expects it to
        // be dismissed.
        assertNotNull(shadowOf(activity).getDialogById(1));
        // The download finishes asynchronously, so the test polls for all three signs of
        // completion: one more remocon, the results dialog closed and a toast.
        AppHarness.waitUntil(() -> MyRemocon.getRemoconCount() == count + 1 && !results.isShowing()
                && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("ACME_SETTOP_AS200", MyRemocon.getCurrentRemocon().cleanName());
        // The new remocon becomes current with an id equal to the old count, so it sits after the
        // existing ones.
        assertEquals(count, MyRemocon.currentRemoconId);
        assertEquals(AppUtil.getStringRes(R.string.main_download_done), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(activity).getDialogById(1).isShowing());
        // the file is only in the host's older folder: the fallback path fetched it
        assertTrue(host.requests.contains("GET app-host.example /Remocon/version2/ACME_SETTOP_AS200.myk.pdf"));
    }

    @Test
    public void keywordWithoutRowOpensTheWebSearchWhoseBubbleLinkAddsTheRemocon() throws Exception {
        start();
        // ORBIT_PROJECTOR_P7 has the database flag n in MakeCodeSetDatabase, so the search finds
        // no row and falls back to the web search dialog, while its file is still on the host.
        Dialog web = search("projector");
        assertTrue(web instanceof WebDownloadDialog);
        WebView page = AppHarness.findViews(web.getWindow().getDecorView(), WebView.class).get(0);
        // The keyword comes last as search_keyword; the rest of the query string is not checked.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://www.remote-app.example/?"));
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&search_keyword=projector"));

        tapBubbleLink(page, "ORBIT_PROJECTOR_P7.myk.pdf");
        AppHarness.waitUntil(() -> MyRemocon.getRemoconCount() == count + 1 && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("ORBIT_PROJECTOR_P7", MyRemocon.getCurrentRemocon().cleanName());
        // This download path names the file in its toast, unlike the grid download's fixed
        // R.string.main_download_done.
        assertEquals("Download complete! [ORBIT_PROJECTOR_P7.myk.pdf]", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailSearchByBrandAndTypeListsTheRowAndItsWebPageDownloads() throws Exception {
        start();
        View detail = openDetailSearch();
        // Button 0 of the detail form opens a brand list in its own dialog, and picking ORBIT
        // there sets the brand.
        Button brand = AppHarness.findViews(detail, Button.class).get(0);
        brand.performClick();
        AppHarness.idle();
        ListView brands = AppHarness.findViews(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        brands.performItemClick(null, position(brands, "ORBIT"), 0);
        AppHarness.idle();
        Spinner type = AppHarness.findViews(detail, Spinner.class).get(0);
        type.setSelection(position(type, "FAN"));
        // Button 1 searches by the chosen brand and type; only ORBIT_FAN_F3 is both ORBIT and FAN.
        AppHarness.findViews(detail, Button.class).get(1).performClick();
        AppHarness.idle();

        Dialog results = ShadowDialog.getLatestDialog();
        assertEquals(1, ((GridView) results.findViewById(R.id.remoconGridView)).getCount());
        // The results dialog's web button opens a PdfViewerDialog holding the board page;
        // downloading from its link also closes the results dialog.
        results.findViewById(R.id.search_by_web).performClick();
        AppHarness.idle();
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board instanceof PdfViewerDialog);
        tapBubbleLink(AppHarness.findViews(board.getWindow().getDecorView(), WebView.class).get(0), "ORBIT_FAN_F3.myk.pdf");
        AppHarness.waitUntil(() -> MyRemocon.getRemoconCount() == count + 1 && !results.isShowing());
        assertEquals("ORBIT_FAN_F3", MyRemocon.getCurrentRemocon().cleanName());
    }

    @Test
    public void detailWebSearchOpensTheBoardPageWhoseBubbleLinkAddsTheRemocon() throws Exception {
        MyRemoconActivity activity = start();
        View detail = openDetailSearch();
        AppHarness.findViews(detail, EditText.class).get(0).setText("nova tv");
        // Button 2 starts WebViewActivity instead of a dialog, and the space in the keyword
        // arrives encoded as a plus in the path extra.
        AppHarness.findViews(detail, Button.class).get(2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.getStringExtra("path").endsWith("&search_keyword=nova+tv"));

        // Robolectric records the started intent without launching it, so the test builds the
        // activity from that intent itself.
        WebViewActivity pageActivity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        tapBubbleLink(AppHarness.findViews(pageActivity.getWindow().getDecorView(), WebView.class).get(0), "NOVA_TV_N55.myk.pdf");
        // A successful link download finishes the page activity.
        AppHarness.waitUntil(() -> MyRemocon.getRemoconCount() == count + 1 && pageActivity.isFinishing());
        assertEquals("NOVA_TV_N55", MyRemocon.getCurrentRemocon().cleanName());
    }

    @Test
    public void oneLetterIsRefusedAndAMissingFileFailsWhileTheSearchGoesOn() throws Exception {
        start();
        Dialog first = search("acme tv");                              // a first search downloads
        ((GridView) first.findViewById(R.id.remoconGridView)).performItemClick(null, 0, 0);
        first.findViewById(R.id.btn_download_remocon).performClick();
        // A null SearchDialog2.instance shows that the grid download closed the search, so the
        // next search() reopens it from the top bar.
        AppHarness.waitUntil(() -> MyRemocon.getRemoconCount() == count + 1 && SearchDialog2.instance == null);

        Dialog refused = search("a");
        // A one-letter keyword brings up an alert instead of results.
        assertTrue(refused instanceof AlertDialog);
        assertEquals(AppUtil.getStringRes(R.string.above_2_letters), shadowOf((AlertDialog) refused).getMessage().toString());
        refused.dismiss();

        Dialog results = search("nova lamp");                           // a row whose file the host lacks
        ((GridView) results.findViewById(R.id.remoconGridView)).performItemClick(null, 0, 0);
        results.findViewById(R.id.btn_download_remocon).performClick();
        AppHarness.waitUntil(() -> !results.isShowing());
        // NOVA_LAMP_L1 has an empty host folder in MakeCodeSetDatabase, so no file was written and
        // the download fails; the count stays at count + 1 from the first download.
        assertEquals(AppUtil.getStringRes(R.string.remocon_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(count + 1, MyRemocon.getRemoconCount());

        // the search stays open, and the download closed nothing it needs: it still finds rows
        assertTrue(SearchDialog2.instance.isShowing());
        assertEquals(2, ((GridView) search("acme").findViewById(R.id.remoconGridView)).getCount());
    }

    @Test
    public void lircFileWithThreeRemotesGivesThreeRemoconsThatSendItsTimings() throws Exception {
        MyRemoconActivity activity = AppHarness.start(4);
        int before = MyRemocon.getRemoconCount();
        File conf = new File(MyRemocon.getLircDir(), "three-remotes.lircd.conf");
        // The file is copied into the folder the app's file browser lists, so it can be picked by
        // name below.
        Files.copy(new File("src/test/resources/three-remotes.lircd.conf").toPath(), conf.toPath());
        AppHarness.menu(23);
        Dialog lirc = ShadowDialog.getLatestDialog();
        assertTrue(lirc instanceof LircRemoconDialog);
        View form = lirc.getWindow().getDecorView();

        click(form, R.string.preview_example_file);
        WebView help = AppHarness.findViews(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class).get(0);
        assertEquals("file:///android_asset/info/lirc_sample.htm", shadowOf(help).getLastLoadedUrl());
        // The help page is a bundled asset, and it is checked to contain a pre_data example.
        assertTrue(new String(activity.getAssets().open("info/lirc_sample.htm").readAllBytes()).contains("pre_data"));

        click(form, R.string.seletct_lirc_file);
        // The file choice goes through startActivityForResult: the test builds the browser from
        // that intent, taps the file row, confirms the browser's alert, then hands the browser's
        // result back to the activity itself, because Robolectric does not deliver it.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, pick.intent).setup().get();
        ListView files = AppHarness.findViews(browser.getWindow().getDecorView(), ListView.class).get(0);
        files.performItemClick(null, position(files, conf.getName()), 0);
        AppHarness.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        shadowOf(activity).receiveResult(pick.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        AppHarness.idle();
        click(form, R.string.btn_save);

        // Saving adds one remocon per remote in the file, starting at id before with ALPHA_TV.
        assertEquals(before + 3, MyRemocon.getRemoconCount());
        RemoconData alpha = MyRemocon.getRemoconById(before);
        assertEquals("ALPHA_TV", alpha.cleanName());
        assertEquals(3, alpha.groupSize(0));
        assertEquals(1, alpha.groupSize(1));
        assertEquals("BETA_AMP", MyRemocon.getCurrentRemocon().cleanName());
        // Key 1 of the current remocon, BETA_AMP, is pressed before any switch.
        IrEmitterShadow.Transmission input = pressKey(1);
        MainScreenView.instance.handler.sendMessage(AppUtil.createMessage(6, null, before + 1, 0)); // list row: index + 1
        AppHarness.idle();
        IrEmitterShadow.Transmission power = pressKey(0);
        assertEquals(0x7B02817EL, AppHarness.nec(input.pattern));
        // Each remote's own carrier and header must reach the emitter: 36000 with a 4500/4500
        // header here, and 38000 with 9000/4500 for the other.
        assertEquals(36000, input.carrierFrequency);
        assertHeader(4500, 4500, input.pattern);
        assertEquals(0x7A0112EDL, AppHarness.nec(power.pattern));
        assertEquals(38000, power.carrierFrequency);
        assertHeader(9000, 4500, power.pattern);
        // By the row rule above, row before + 2 switches to the remocon at index before + 1, whose
        // first key is checked.
        MainScreenView.instance.handler.sendMessage(AppUtil.createMessage(6, null, before + 2, 0));
        AppHarness.idle();
        assertEquals(0xE0E040BFL, AppHarness.nec(pressKey(0).pattern));
    }

    // ------------------------------------------------------------------------------------------

    /** The keyword in the open search (top bar "search" when none), its search button: the dialog that comes up. */
    private static Dialog search(String keyword) {
        // An open search dialog is reused; otherwise the top-bar view tagged 1 is tapped to open
        // one.
        if (SearchDialog2.instance == null || !SearchDialog2.instance.isShowing()) {
            MainScreenView.instance.findViewWithTag(1).performClick();
            AppHarness.idle();
        }
        View layout = SearchDialog2.instance.getWindow().getDecorView();
        AppHarness.findViews(layout, EditText.class).get(0).setText(keyword);
        AppHarness.findViews(layout, Button.class).get(0).performClick();
        AppHarness.idle();
        // Depending on the keyword, the latest dialog may be the results grid, the web search or a
        // refusal alert.
        return ShadowDialog.getLatestDialog();
    }

    private static View openDetailSearch() {
        MainScreenView.instance.findViewWithTag(1).performClick();
        AppHarness.idle();
        // A new search dialog is opened even if one is already showing, and its second button
        // switches to the detail SearchDialog.
        AppHarness.findViews(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class).get(1).performClick();
        AppHarness.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SearchDialog);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * What the WebView does with the page it was asked to load: fetches it, runs the page-finished
     * hook, hands the HTML to the page's HTMLOUT bridge, then the user taps the named link.
     */
    private static void tapBubbleLink(WebView view, String name) throws Exception {
        ShadowWebView web = shadowOf(view);
        String url = web.getLastLoadedUrl();
        // The shadow WebView loads nothing, so the page is fetched directly over HTTPS with the
        // socket factory set in start().
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        web.getWebViewClient().onPageFinished(view, url);
        Object bridge = web.getJavascriptInterface("HTMLOUT");
        // getDeclaredMethod finds processHTML whatever its access modifier, and setAccessible lets
        // the call go through.
        Method processHtml = bridge.getClass().getDeclaredMethod("processHTML", String.class);
        processHtml.setAccessible(true);
        processHtml.invoke(bridge, html);
        // Captures the whole href whose path ends in /name; Pattern.quote keeps the dots in the
        // file name literal.
        Matcher link = Pattern.compile("href=\"([^\"]*/" + Pattern.quote(name) + ")\"").matcher(html);
        assertTrue(name + " not on " + url, link.find());
        // The client must claim the link by returning true, and the tests then wait for the
        // download that follows.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, link.group(1)));
    }

    private static IrEmitterShadow.Transmission pressKey(int index) {
        // Keys are the drag layout's children in index order; the transmission the click produced
        // is taken from the emitter log.
        RemoconLayout.instance.dragLayout.getChildAt(index).performClick();
        return AppHarness.takeIrSends(1).get(0);
    }

    private static void assertHeader(int mark, int space, int[] pattern) {
        // Only the leading mark and space are compared, each within 30 of the expected value.
        assertEquals(mark, pattern[0], 30);
        assertEquals(space, pattern[1], 30);
    }

    private static void click(View root, int stringId) {
        // Buttons are found by their shown text, so this follows the string resource rather than a
        // view id.
        AppHarness.findText(root, AppUtil.getStringRes(stringId)).performClick();
        AppHarness.idle();
    }

    /** The position of the row showing text, in a list or spinner. */
    private static int position(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            // LabeledIcon rows match on their label and other rows on toString(), both trimmed;
            // the first match wins, and a missing row fails the test.
            if ((row instanceof LabeledIcon ? ((LabeledIcon) row).getLabel() : row.toString()).trim().equals(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }
}

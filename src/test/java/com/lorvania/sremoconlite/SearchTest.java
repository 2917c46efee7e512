package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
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

    private CodeSetServer host;
    private SSLSocketFactory previousFactory;

    private int count;

    @Before
    public void clearEmitterAndBackup() {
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
        if (host != null) {
            host.close();
            HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        }
    }

    /** The app in phone IR mode, with the file host and web board on this machine, trusted by this run. */
    private MyRemoconActivity start() throws Exception {
        MyRemoconActivity activity = AppHarness.start(4);
        count = MyRemocon.getRemoconCount();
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
        assertEquals(2, grid.getCount());

        Button autoTest = results.findViewById(R.id.btn_auto_test);
        autoTest.performClick();
        waitUntil(() -> autoTest.getText().toString().equals(AppUtil.getStringRes(R.string.auto_test)));
        assertEquals(Arrays.asList(0x1A2B40BFL, 0x1A2C08F7L), sent());   // each row's sample code

        grid.performItemClick(null, 1, 1);
        results.findViewById(R.id.btn_download_remocon).performClick();
        assertNotNull(shadowOf(activity).getDialogById(1));
        waitUntil(() -> MyRemocon.getRemoconCount() == count + 1 && !results.isShowing());
        assertEquals("ACME_SETTOP_AS200", MyRemocon.getCurrentRemocon().cleanName());
        assertEquals(count, MyRemocon.currentRemoconId);
        assertEquals(AppUtil.getStringRes(R.string.main_download_done), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(activity).getDialogById(1).isShowing());
        // the file is only in the host's older folder: the fallback path fetched it
        assertTrue(host.requests.contains("GET app-host.example /Remocon/version2/ACME_SETTOP_AS200.myk.pdf"));
    }

    @Test
    public void keywordWithoutRowOpensTheWebSearchWhoseBubbleLinkAddsTheRemocon() throws Exception {
        start();
        Dialog web = search("projector");
        assertTrue(web instanceof WebDownloadDialog);
        WebView page = views(web.getWindow().getDecorView(), WebView.class).get(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://www.remote-app.example/?"));
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&search_keyword=projector"));

        tapBubbleLink(page, "ORBIT_PROJECTOR_P7.myk.pdf");
        waitUntil(() -> MyRemocon.getRemoconCount() == count + 1);
        assertEquals("ORBIT_PROJECTOR_P7", MyRemocon.getCurrentRemocon().cleanName());
        assertEquals("Download complete! [ORBIT_PROJECTOR_P7.myk.pdf]", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailSearchByBrandAndTypeListsTheRowAndItsWebPageDownloads() throws Exception {
        start();
        View detail = openDetailSearch();
        Button brand = views(detail, Button.class).get(0);
        brand.performClick();
        AppHarness.idle();
        ListView brands = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        brands.performItemClick(null, position(brands, "ORBIT"), 0);
        AppHarness.idle();
        Spinner type = views(detail, Spinner.class).get(0);
        type.setSelection(position(type, "FAN"));
        views(detail, Button.class).get(1).performClick();
        AppHarness.idle();

        Dialog results = ShadowDialog.getLatestDialog();
        assertEquals(1, ((GridView) results.findViewById(R.id.remoconGridView)).getCount());
        results.findViewById(R.id.search_by_web).performClick();
        AppHarness.idle();
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board instanceof PdfViewerDialog);
        tapBubbleLink(views(board.getWindow().getDecorView(), WebView.class).get(0), "ORBIT_FAN_F3.myk.pdf");
        waitUntil(() -> MyRemocon.getRemoconCount() == count + 1 && !results.isShowing());
        assertEquals("ORBIT_FAN_F3", MyRemocon.getCurrentRemocon().cleanName());
    }

    @Test
    public void detailWebSearchOpensTheBoardPageWhoseBubbleLinkAddsTheRemocon() throws Exception {
        MyRemoconActivity activity = start();
        View detail = openDetailSearch();
        views(detail, EditText.class).get(0).setText("nova tv");
        views(detail, Button.class).get(2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.getStringExtra("path").endsWith("&search_keyword=nova+tv"));

        WebViewActivity pageActivity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        tapBubbleLink(views(pageActivity.getWindow().getDecorView(), WebView.class).get(0), "NOVA_TV_N55.myk.pdf");
        waitUntil(() -> MyRemocon.getRemoconCount() == count + 1 && pageActivity.isFinishing());
        assertEquals("NOVA_TV_N55", MyRemocon.getCurrentRemocon().cleanName());
    }

    @Test
    public void oneLetterIsRefusedAndAMissingFileFailsWhileTheSearchGoesOn() throws Exception {
        start();
        Dialog first = search("acme tv");                              // a first search downloads
        ((GridView) first.findViewById(R.id.remoconGridView)).performItemClick(null, 0, 0);
        first.findViewById(R.id.btn_download_remocon).performClick();
        waitUntil(() -> MyRemocon.getRemoconCount() == count + 1 && SearchDialog2.instance == null);

        Dialog refused = search("a");
        assertTrue(refused instanceof AlertDialog);
        assertEquals(AppUtil.getStringRes(R.string.above_2_letters), shadowOf((AlertDialog) refused).getMessage().toString());
        refused.dismiss();

        Dialog results = search("nova lamp");                           // a row whose file the host lacks
        ((GridView) results.findViewById(R.id.remoconGridView)).performItemClick(null, 0, 0);
        results.findViewById(R.id.btn_download_remocon).performClick();
        waitUntil(() -> !results.isShowing());
        assertEquals(AppUtil.getStringRes(R.string.remocon_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(count + 1, MyRemocon.getRemoconCount());

        // the search stays open, and the download closed nothing it needs: it still finds rows
        assertTrue(SearchDialog2.instance.isShowing());
        assertEquals(2, ((GridView) search("acme").findViewById(R.id.remoconGridView)).getCount());
    }

    @Test
    public void lircFileWithTwoRemotesGivesTwoRemoconsThatSendItsTimings() throws Exception {
        MyRemoconActivity activity = AppHarness.start(4);
        int before = MyRemocon.getRemoconCount();
        File conf = new File(MyRemocon.getLircDir(), "two-remotes.lircd.conf");
        Files.copy(new File("src/test/resources/two-remotes.lircd.conf").toPath(), conf.toPath());
        MainScreenView.instance.findViewWithTag(0).performClick();
        ListView menu = views(AdBannerView.instance, ListView.class).get(0);
        menu.getAdapter().getView(15, null, menu).performClick();       // item 23
        AppHarness.idle();
        Dialog lirc = ShadowDialog.getLatestDialog();
        assertTrue(lirc instanceof LircRemoconDialog);
        View form = lirc.getWindow().getDecorView();

        click(form, R.string.preview_example_file);
        WebView help = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class).get(0);
        assertEquals("file:///android_asset/info/lirc_sample.htm", shadowOf(help).getLastLoadedUrl());
        assertTrue(new String(activity.getAssets().open("info/lirc_sample.htm").readAllBytes()).contains("pre_data"));

        click(form, R.string.seletct_lirc_file);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, pick.intent).setup().get();
        ListView files = views(browser.getWindow().getDecorView(), ListView.class).get(0);
        files.performItemClick(null, position(files, conf.getName()), 0);
        AppHarness.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        shadowOf(activity).receiveResult(pick.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        AppHarness.idle();
        click(form, R.string.btn_save);

        assertEquals(before + 2, MyRemocon.getRemoconCount());
        RemoconData alpha = MyRemocon.getRemoconById(before);
        assertEquals("ALPHA_TV", alpha.cleanName());
        assertEquals(3, alpha.groupSize(0));
        assertEquals(1, alpha.groupSize(1));
        assertEquals("BETA_AMP", MyRemocon.getCurrentRemocon().cleanName());
        pressKey(1);
        MainScreenView.instance.handler.sendMessage(AppUtil.createMessage(6, null, before + 1, 0)); // list row: index + 1
        AppHarness.idle();
        pressKey(0);
        assertEquals(Arrays.asList(0x7B02817EL, 0x7A0112EDL), sent());
        assertEquals(36000, IrEmitterShadow.transmitted.get(0).carrierFrequency);
        assertHeader(4500, 4500, IrEmitterShadow.transmitted.get(0).pattern);
        assertEquals(38000, IrEmitterShadow.transmitted.get(1).carrierFrequency);
        assertHeader(9000, 4500, IrEmitterShadow.transmitted.get(1).pattern);
    }

    @Test
    public void typedLircTimingsBecomeTheKeysCodeAndIncompleteOnesAreRefused() throws Exception {
        AppHarness.start(4);
        RemoconLayout.instance.gridAdapter.dialogHandler.sendMessage(AppUtil.createMessage(0, null, 0, 0));
        AppHarness.idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        edit.findViewById(4).performClick();                            // LIRC
        AppHarness.idle();
        Dialog lirc = ShadowDialog.getLatestDialog();
        View form = lirc.getWindow().getDecorView();
        List<EditText> fields = views(form, EditText.class);
        click(form, R.string.lirc_nec_lg);
        fields.get(1).setText("10EF");
        fields.get(10).setText("1A2B");
        fields.get(13).setText("");                                     // no gap
        click(form, R.string.btn_ok);
        assertTrue(lirc.isShowing());
        assertEquals(AppUtil.getStringRes(R.string.lirc_format_error), shadowOf(ShadowDialog.getLatestDialog()).getTitle());

        fields.get(13).setText("108000");
        click(form, R.string.btn_ok);
        assertFalse(lirc.isShowing());
        edit.findViewById(6).performClick();                            // OK
        AppHarness.idle();
        pressKey(0);
        assertEquals(Arrays.asList(0x1A2B10EFL), sent());
        int[] pattern = IrEmitterShadow.transmitted.get(0).pattern;
        assertHeader(9000, 4500, pattern);
        assertEquals(108000, Arrays.stream(pattern, 0, 68).sum(), 200); // constant length: the frame lasts the gap
    }

    // ------------------------------------------------------------------------------------------

    /** The keyword in the open search (top bar "search" when none), its search button: the dialog that comes up. */
    private static Dialog search(String keyword) {
        if (SearchDialog2.instance == null || !SearchDialog2.instance.isShowing()) {
            MainScreenView.instance.findViewWithTag(1).performClick();
            AppHarness.idle();
        }
        View layout = SearchDialog2.instance.getWindow().getDecorView();
        views(layout, EditText.class).get(0).setText(keyword);
        views(layout, Button.class).get(0).performClick();
        AppHarness.idle();
        return ShadowDialog.getLatestDialog();
    }

    private static View openDetailSearch() {
        MainScreenView.instance.findViewWithTag(1).performClick();
        AppHarness.idle();
        views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class).get(1).performClick();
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
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        web.getWebViewClient().onPageFinished(view, url);
        Object bridge = web.getJavascriptInterface("HTMLOUT");
        Method processHtml = bridge.getClass().getDeclaredMethod("processHTML", String.class);
        processHtml.setAccessible(true);
        processHtml.invoke(bridge, html);
        Matcher link = Pattern.compile("href=\"([^\"]*/" + Pattern.quote(name) + ")\"").matcher(html);
        assertTrue(name + " not on " + url, link.find());
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, link.group(1)));
    }

    private static void pressKey(int index) throws InterruptedException {
        int before = IrEmitterShadow.transmitted.size();
        RemoconLayout.instance.dragLayout.getChildAt(index).performClick();
        waitUntil(() -> IrEmitterShadow.transmitted.size() > before);
    }

    /** The NEC-style bits of each transmission (a space longer than 1 ms is a one). */
    private static List<Long> sent() {
        List<Long> values = new ArrayList<>();
        synchronized (IrEmitterShadow.transmitted) {
            for (IrEmitterShadow.Transmission t : IrEmitterShadow.transmitted) {
                long value = 0;
                for (int bit = 0; bit < 32; bit++) {
                    value = value << 1 | (t.pattern[3 + 2 * bit] > 1000 ? 1 : 0);
                }
                values.add(value);
            }
        }
        return values;
    }

    private static void assertHeader(int mark, int space, int[] pattern) {
        assertEquals(mark, pattern[0], 30);
        assertEquals(space, pattern[1], 30);
    }

    /** Lets the app's threads and the main looper run until done, for at most 8 seconds. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            AppHarness.idle(20);
            Thread.sleep(20);
        }
        AppHarness.idle();
        assertTrue(done.getAsBoolean());
    }

    private static void click(View root, int stringId) {
        String text = AppUtil.getStringRes(stringId);
        for (TextView view : views(root, TextView.class)) {
            if (text.contentEquals(view.getText())) {
                view.performClick();
                AppHarness.idle();
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\"");
    }

    /** The position of the row showing text, in a list or spinner. */
    private static int position(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if ((row instanceof LabeledIcon ? ((LabeledIcon) row).getLabel() : row.toString()).trim().equals(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static <T> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}

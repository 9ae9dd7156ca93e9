/*
 * Robolectric tests of the util markup component on a 360x640 dp mdpi screen, using
 * ComponentTestBase's load and run. Setup loads markup with a draggable text card, a web view and
 * a list; the card's end handler returns userVariable.endValue. Broadcast helpers read the intents
 * the application sent, returning the last one with an action or counting them. Shortcut and
 * media-scan results are checked through those broadcasts. Other tests check the started chooser,
 * the posted notification, window attributes and the files left in the data and cache dirs.
 */
package com.jalnovex.contact.client.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.jalnovex.contact.client.MOMLStandaloneActivity;
import com.jalnovex.contact.client.MOMLAppActivity;
import com.jalnovex.contact.client.MainActivity;

import org.fenmevex.moml.MomlTestSupport;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/**
 * The screen size fixes the scale in the drag test: 360 dp wide at mdpi, so markup x is twice the
 * pixel x.
 */
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class UtilTest extends ComponentTestBase {

    @Before
    public void start() throws Exception {
        // The end function's value is userVariable.endValue, which decides whether the drag's up
        // event is consumed.
        host = load("<function name=\"end\">userVariable.endValue</function>"
                + "<text id=\"card\" x=\"0\" y=\"0\" w=\"720\" h=\"400\" text=\"Card\" onDragBegin=\"function.begin\""
                + " onDragMove=\"function.move\" onDragEnd=\"function.end\"/>"
                + "<web id=\"page\" x=\"0\" y=\"400\" w=\"720\" h=\"400\"/><list id=\"rows\" x=\"0\" y=\"800\" w=\"720\" h=\"400\"/>");
    }

    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    private static Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : broadcasts()) {
            // Later matches overwrite earlier ones, so the last broadcast with the action wins;
            // null if none was sent.
            found = action.equals(intent.getAction()) ? intent : found;
        }
        return found;
    }

    private static long count(String action) {
        return broadcasts().stream().filter(intent -> action.equals(intent.getAction())).count();
    }

    @Test
    public void markupSharesAStoreWithTheSavedShareUrl() {
        run("userVariable.store.name = 'Store A'");
        run("util.setSaveVariable('shareURL', 'http://s.example/a')");
        assertEquals("http://s.example/a", run("saveVariable.shareURL"));

        run("util.shareStore('S1', 'U7')");
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is the saved share URL with the store id as p and the user id as ruid, then the
        // store name in brackets.
        assertEquals("http://s.example/a?p=S1&ruid=U7 Cont.act [Store A]", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void isExistAnswersOneForTheListedComponentsInAnyCase() {
        // 'chat' and 'FULLSCREENPLAY' are listed whatever their case; 'MAP' is not, giving 0.
        assertEquals("1,1,0", run("util.isExist('chat') + ',' + util.isExist('FULLSCREENPLAY') + ',' + util.isExist('MAP')"));
    }

    @Test
    public void shortcutsAreInstalledWithTheStoreIconAndRemoved() throws Exception {
        png(data.getRoot(), "icon.png", 48, 48, (x, y) -> 0xFF3366CC);
        String icon = server.url("/icon.png");

        run("util.createShortcut('S1', 'Store A', '" + icon + "', 'Hi', 'http://h/app.xml')");
        System.gc(); // Picasso holds its target weakly: the shortcut must outlive a collection
        // The icon is downloaded first, so the install broadcast arrives only after a wait.
        awaitWithClock(() -> count("com.android.launcher.action.INSTALL_SHORTCUT") == 1);
        Intent install = lastBroadcast("com.android.launcher.action.INSTALL_SHORTCUT");
        assertEquals("Store A", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNotNull(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        Intent open = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // createShortcut opens MainActivity with the store id in STOREID.
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("S1", open.getStringExtra("STOREID"));

        run("util.createStartShortcut('S2', 'Store B', '" + icon + "', 'Hi', 'http://h/b.xml')");
        awaitWithClock(() -> count("com.android.launcher.action.INSTALL_SHORTCUT") == 2);
        open = lastBroadcast("com.android.launcher.action.INSTALL_SHORTCUT").getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // createStartShortcut opens MOMLAppActivity with storeId and url extras.
        assertEquals(MOMLAppActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("S2,http://h/b.xml", open.getStringExtra("storeId") + "," + open.getStringExtra("url"));
        run("util.deleteStartShortcut('S2', 'Store B', '" + icon + "')");
        // deleteStartShortcut sends an uninstall whose intent carries the same storeId.
        open = lastBroadcast("com.android.launcher.action.UNINSTALL_SHORTCUT").getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("S2", open.getStringExtra("storeId"));

        run("util.deleteShortcut('S1', 'Store A', '" + icon + "')");
        Intent remove = lastBroadcast("com.android.launcher.action.UNINSTALL_SHORTCUT");
        assertEquals("Store A", remove.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        open = remove.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void localPushIsShownOnAChannelAndEndIntroOnlyActsInTheStandaloneApp() {
        run("util.localPush('Sale', 'Today only', 7, '')");
        NotificationManager manager = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        // The third argument, 7, is the notification id.
        Notification shown = shadowOf(manager).getNotification(7);
        assertEquals("Sale", shown.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull("Android 8+ drops a notification whose channel does not exist",
                manager.getNotificationChannel(shown.getChannelId()));

        run("util.endIntro()");
        // In MainActivity endIntro leaves the MOML view visible.
        assertEquals(View.VISIBLE, host.getMomlView().getVisibility());

        MOMLStandaloneActivity standalone = Robolectric.buildActivity(MOMLStandaloneActivity.class).create().get();
        standalone.getMomlView().getRoot().runScript("util.endIntro()");
        // In the standalone activity endIntro hides its update info view.
        assertEquals(View.INVISIBLE, standalone.updateInfoView.getVisibility());
    }

    @Test
    public void viewEffectsOnBuiltInObjects() {
        run("util.setDragEvent('card')");
        View card = host.getMomlView().findUIObject("card").getFrameLayout();
        // Down at (100, 200), then a move to (130, 260); begin reports the down point unchanged.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 130, 260, 0));
        // the end handler's value decides whether the up event is consumed
        run("userVariable.endValue = 0");
        // With endValue 0 the up is not consumed; with 1 it is, and end is called both times.
        assertFalse(card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 130, 260, 0)));
        run("userVariable.endValue = 1");
        assertTrue(card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 260, 0)));
        assertEquals("function.begin(100, 200)", MomlTestSupport.calls("begin").get(0));
        // x is scaled to the 720-wide markup space (360 dp wide screen: x 2), y to 1230 below the status bar
        int y = Util.getMomlY(260);
        // The move reports x 130 doubled to 260 and the 30-pixel x offset doubled to 60; both y
        // values go through getMomlY.
        assertEquals("function.move(260, " + y + ", 60, " + Util.getMomlY(60) + ")", MomlTestSupport.calls("move").get(0));
        // The second end call reports x 150 doubled to 300 with the offsets still 60.
        assertEquals("function.end(300, " + y + ", 60, " + Util.getMomlY(60) + ")", MomlTestSupport.calls("end").get(1));

        run("util.setZoomInvisible('page')");
        WebView web = (WebView) host.getMomlView().findUIObject("page").getFrameLayout().getChildAt(0);
        // setZoomInvisible turns off the zoom controls of the web view inside page.
        assertFalse(web.getSettings().getDisplayZoomControls());
        run("util.setStaticList('rows')");
        ListView rows = (ListView) host.getMomlView().findUIObject("rows").getFrameLayout().getChildAt(0);
        // setStaticList installs a touch listener on the list inside rows.
        assertNotNull(shadowOf(rows).getOnTouchListener());

        // Blurring needs the card laid out with a width.
        awaitWithClock(() -> card.getWidth() > 0);
        run("util.setBlur('card', 'page', 10)");
        View page = host.getMomlView().findUIObject("page").getFrameLayout();
        // setBlur adds a view tagged blurredImageView inside page; resetBlur removes it.
        assertNotNull(page.findViewWithTag("blurredImageView"));
        run("util.resetBlur('page')");
        assertNull(page.findViewWithTag("blurredImageView"));
    }

    @Test
    public void screenBrightnessIsSetAndRestored() {
        run("util.setScreenBrightness('0.3')");
        assertEquals(0.3f, host.getWindow().getAttributes().screenBrightness, 0.001f);
        run("util.screenBrightnessInit()");
        // -1 is the window's no-override value, so the system brightness applies again.
        assertEquals(-1f, host.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void keyboardShownTellsTheMarkupWhenTheKeyboardIsHidden() {
        run("util.keyboardShown()");
        // No keyboard is shown here, so the callback reports it hidden.
        MomlTestSupport.await(() -> "true".equals(run("userVariable.isKeyboardHide")));
    }

    @Test
    public void removeCacheDataKeepsPreferencesAndWebViewData() throws Exception {
        // The app's data dir is the cache dir's parent.
        File dataDir = host.getCacheDir().getParentFile();
        File prefs = MomlTestSupport.write(dataDir, "shared_prefs/keep.xml", "<map/>");
        File web = MomlTestSupport.write(dataDir, "app_webview/keep", "w");
        File files = MomlTestSupport.write(dataDir, "files/old/a.txt", "x");
        String label = host.getApplicationInfo().loadLabel(host.getPackageManager()).toString();
        // The temp folder is under the external cache dir, in the app label's folder, at
        // MOML/Temp.
        File temp = new File(host.getExternalCacheDir(), label + "/MOML/Temp");
        File tempFile = MomlTestSupport.write(temp, "page/1.xml", "x");
        File tempWeb = MomlTestSupport.write(temp, "webviewCache/1", "x");
        run("util.removeCacheData()");
        // Preferences, WebView data and the temp webviewCache survive.
        assertTrue(prefs.exists() && web.exists() && tempWeb.exists());
        // files and its subfolders go, and so does the temp page folder.
        assertFalse(files.getParentFile().getParentFile().exists());
        assertFalse(tempFile.getParentFile().exists());
    }

    @Test
    public void saveImageToAlbumDownloadsIntoTheCameraFolderAndCallsBack() throws Exception {
        File picture = png(data.getRoot(), "pic.png", 20, 20, (x, y) -> 0xFF00AA00);
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").mkdirs();

        run("util.saveImageToAlbum('" + server.url("/pic.png") + "', 'function.saved')");
        String call = MomlTestSupport.awaitCalls("saved", 1).get(0);
        // Strips "function.saved(success, " and the closing ")" to leave the saved file's path.
        String path = call.substring("function.saved(success, ".length(), call.length() - 1);
        assertTrue(call, path.matches(".*/DCIM/Camera/\\d+\\.jpg"));
        // The saved file has the same length as the served PNG though it is named .jpg.
        assertEquals(picture.length(), new File(path).length());
        assertEquals("file://" + path, lastBroadcast(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).getDataString());

        run("util.saveImageToAlbum('" + server.url("/missing.png") + "', 'function.saved')");
        // A URL the server lacks calls back with fail and "download fail".
        assertEquals("function.saved(fail, download fail)", MomlTestSupport.awaitCalls("saved", 2).get(1));
    }

    @Test
    public void scanMediaAsksTheScannerToIndexTheFile() {
        run("util.scanMedia('/sdcard/a.jpg')");
        assertEquals("file:///sdcard/a.jpg", lastBroadcast(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).getDataString());
    }
}

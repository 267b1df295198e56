/*
 * Each test starts from an activity that start() has just taken through setup, so the SDK init has
 * already been answered. The test then acts as the page through the registered interface, or as
 * the SDK through the listener it pulls from the SDK singleton. It checks the result in two
 * places: the javascript: URLs kept by the RecordingWebView shadow, oldest first, and the lines
 * logged under the SDK's tag.
 */
package com.telbetec.sysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.ssy185.sdk.SuperSYInitListener;
import com.ssy185.sdk.SuperSYSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Starts MainActivity as Android does and plays the game page's part: it calls the Android
 * bridge, fires the page-finished event as the WebView would and reads the URLs the app loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class MainActivityTest {
    private static final String GAME_URL = "https://game.example/index.php";
    /**
     * Holds all thirteen keys that PayParams has setters for; payWithAMissingFieldIsNotSent
     * renames only "extension" to show that one absent key stops the order.
     */
    private static final String PAY_JSON = "{\"buyNum\":1,\"coinNum\":60,\"price\":6,\"productId\":\"p6\","
            + "\"productName\":\"60 coins\",\"productDesc\":\"a bag\",\"roleId\":\"r1\",\"roleLevel\":3,"
            + "\"roleName\":\"Ren\",\"serverId\":\"s1\",\"serverName\":\"One\",\"vip\":\"0\",\"extension\":\"x\"}";
    /**
     * The value types follow the UserExtraData setters: roleLevel is a JSON string and serverID is
     * a number, so the expected log holds "roleLevel=3" and "serverID=1".
     */
    private static final String ROLE_JSON = "{\"dataType\":2,\"moneyNum\":5,\"roleCreateTime\":1700000000,"
            + "\"roleID\":\"r1\",\"roleName\":\"Ren\",\"roleLevel\":\"3\",\"roleLevelUpTime\":1700000100,"
            + "\"serverID\":1,\"serverName\":\"One\",\"vip\":\"0\"}";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    /**
     * This is the object registered under the name "Android"; startShowsTheGameFullScreen expects
     * it to be the activity itself.
     */
    private MainActivity page;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume. The stub answers init
        // through runOnUiThread, which here runs at once on the main thread, so the init result
        // has arrived before any test body runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Child 0 is taken as the WebView because the content view is expected to hold only that
        // one view.
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The cast fails with a ClassCastException if an object other than a MainActivity is
        // registered as "Android".
        page = (MainActivity) shadowOf(webView).getJavascriptInterface("Android");
    }

    private List<String> loadedUrls() {
        // The list belongs to this test's WebView shadow, so it starts empty for every test.
        return ((RecordingWebView) Shadow.extract(webView)).loadedUrls;
    }

    private String lastUrl() {
        // This throws if nothing has been loaded yet; every caller runs after at least GAME_URL
        // has been loaded.
        return loadedUrls().get(loadedUrls().size() - 1);
    }

    private List<String> sdkLog() {
        // Both the stub SDK and the activity log under this tag: the stub never writes the "init
        // result" line, yet the first test expects it here.
        return ShadowLog.getLogsForTag("SuperSYSDK").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private void pageFinished(String url) {
        // This calls the client directly, as the WebView would when a load ends; no page is really
        // loaded, and only the URL argument varies.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    /** The listener MainActivity handed to the SDK, to answer as the real SDK may. */
    private SuperSYInitListener sdkListener() throws Exception {
        // This reads the stub's private field by its name, so renaming it breaks every test that
        // answers as the SDK. Each start() calls init again, so the field holds the current
        // activity's listener.
        Field field = SuperSYSDK.class.getDeclaredField("listener");
        field.setAccessible(true);
        return (SuperSYInitListener) field.get(SuperSYSDK.getInstance());
    }

    @Test
    public void startShowsTheGameFullScreen() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().height);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertEquals(GAME_URL, loadedUrls().get(0));
        assertSame(activity, page);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The stub answers init with code 1 and message "init success", so this line shows the
        // activity logged that answer.
        assertTrue(sdkLog().contains("init result.code:1;msg:init success"));
    }

    @Test
    public void initIsReportedOnceTheGamePageHasLoaded() {
        assertFalse(loadedUrls().contains("javascript:onInitResult(true);"));
        // A finished load whose URL differs from GAME_URL, even only by a query, must not report
        // init.
        pageFinished("https://game.example/index.php?from=redirect");
        assertFalse(loadedUrls().contains("javascript:onInitResult(true);"));
        pageFinished(GAME_URL);
        assertEquals("javascript:onInitResult(true);", lastUrl());
    }

    @Test
    public void initAnsweredAfterThePageLoadedIsReported() throws Exception {
        pageFinished(GAME_URL);
        // Once the page has loaded, later init answers reach the page at once: code 1 gives true,
        // and code 2 gives false.
        sdkListener().onInitResult(1, "late");
        assertEquals("javascript:onInitResult(true);", lastUrl());
        sdkListener().onInitResult(2, "failed");
        assertEquals("javascript:onInitResult(false);", lastUrl());
    }

    @Test
    public void loginSendsTheUserToThePage() {
        page.login();
        // The stub's first login answers onLoginResult with code 4, which must count as success.
        // The user number keeps rising across tests in the singleton, so only digits are matched,
        // and the token is a 36-character UUID string.
        assertTrue(lastUrl(), lastUrl().matches("javascript:onLoginResult\\(true,\"user\\d+\",\"[0-9a-f-]{36}\"\\);"));
    }

    @Test
    public void secondLoginSwitchesTheAccount() {
        page.login();
        String first = lastUrl();
        // The stub keeps the signed-in user, so a second login answers onSwitchAccount instead of
        // onLoginResult.
        page.login();
        assertTrue(lastUrl(), lastUrl().matches("javascript:onSwitchAccount\\(\"user\\d+\",\"[0-9a-f-]{36}\"\\);"));
        // The new user and token must not appear in the first URL. For example, "user4" with a
        // fresh UUID cannot occur in a first URL made for "user3".
        assertFalse(first.contains(lastUrl().substring("javascript:onSwitchAccount(".length())));
    }

    @Test
    public void failedLoginSendsNothing() throws Exception {
        // Code 5 is not taken as success: the page gets only a log line, and no user or token.
        sdkListener().onLoginResult(5, null, null);
        assertEquals("javascript:sdk_printLog(\"initSDK:onLoginResult\");", lastUrl());
    }

    @Test
    public void logoutIsReported() {
        page.login();
        page.logout();
        assertEquals("javascript:onLogout();", lastUrl());
    }

    @Test
    public void payHandsTheOrderToTheSdkAndReportsItUnpaid() {
        page.pay(PAY_JSON);
        // The stub logs "pay " followed by PayParams.toString(), so these checks show the JSON
        // fields were copied into the order.
        assertTrue(sdkLog().stream().anyMatch(msg -> msg.startsWith("pay ") && msg.contains("productId=p6")
                && msg.contains("roleLevel=3") && msg.contains("extension=x")));
        // The stub always answers code 11, which must be reported as a failed payment.
        assertEquals("javascript:onPayResult(false);", lastUrl());
    }

    @Test
    public void payWithAMissingFieldIsNotSent() {
        int before = loadedUrls().size();
        page.pay(PAY_JSON.replace("\"extension\":\"x\"", "\"other\":\"x\""));
        // Comparing counts shows the rejected order loaded nothing, not even an error report.
        assertEquals(before, loadedUrls().size());
        assertFalse(sdkLog().stream().anyMatch(msg -> msg.startsWith("pay ")));
    }

    @Test
    public void payCodesFromTheSdk() throws Exception {
        // Code 10 is taken as paid. Codes 11, 33 and 34 are taken as not paid.
        sdkListener().onPayResult(10, "o1");
        assertEquals("javascript:onPayResult(true);", lastUrl());
        for (int code : new int[] {11, 33, 34}) {
            // A paid result is loaded before each failing code, so the false that follows comes
            // from that code and not from the previous loop.
            sdkListener().onPayResult(10, "o10");
            sdkListener().onPayResult(code, "o" + code);
            assertEquals("javascript:onPayResult(false);", lastUrl());
        }
        // A code the activity does not know gives a log line instead of a pay result.
        sdkListener().onPayResult(99, "o99");
        assertEquals("javascript:sdk_printLog(\"initSDK:onPayResult\");", lastUrl());
    }

    @Test
    public void roleDataReachesTheSdk() {
        // An empty return means the data was accepted.
        assertEquals("", page.submitExtraData(ROLE_JSON));
        assertTrue(sdkLog().stream().anyMatch(msg -> msg.startsWith("submitExtraData ")
                && msg.contains("roleName=Ren") && msg.contains("serverID=1") && msg.contains("roleLevel=3")));
    }

    @Test
    public void roleDataWithAMissingFieldReturnsTheError() {
        String error = page.submitExtraData(ROLE_JSON.replace("\"vip\":\"0\"", "\"vip2\":\"0\""));
        // On a missing key the caller gets the JSONException text, which names the key, and the
        // SDK is never called.
        assertTrue(error, error.startsWith("org.json.JSONException") && error.contains("vip"));
        assertFalse(sdkLog().stream().anyMatch(msg -> msg.startsWith("submitExtraData ")));
    }

    @Test
    public void toastIsPrintedOnThePageAsOneString() throws Exception {
        // Off the main thread RecordingWebView throws, so this passes only if the activity posts
        // its loadUrl to the UI thread; idle() then runs the posted work.
        Thread bridge = new Thread(() -> page.showToast("say \"hi\" \\ bye"), "JavaBridge");
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        // Quotes become \" and the backslash becomes \\, so the text reaches sdk_printLog as one
        // JavaScript string literal.
        assertEquals("javascript:sdk_printLog(\"say \\\"hi\\\" \\\\ bye\");", lastUrl());
    }

    @Test
    public void exitAsksAndKeepsTheGameOnOkOrBack() {
        page.exit();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("退出确认", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).isCancelable());
        // The neutral button only closes the dialog; isFinishing() stays false below.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        page.exit();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is cancelable, so back closes it without ending the activity.
        again.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backKeyGoesBackInThePageThenAsksToExitAndOtherKeysPassOn() {
        shadowOf(webView).pushEntryToHistory(GAME_URL);
        // With two history entries canGoBack() is true, so the first back press must go back in
        // the page.
        shadowOf(webView).pushEntryToHistory(GAME_URL + "#shop");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // Robolectric clears the latest dialog between tests, so null here means no exit dialog
        // appeared.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // The shadow's goBack removed an entry, leaving nothing to go back to, so this back press
        // shows the exit dialog and does not call goBack again.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Returning false passes keys other than back to the system.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void lifecycleReachesTheSdkAndDestroyReleasesTheWebView() {
        controller.pause().stop().restart().start().resume();
        controller.newIntent(new Intent("again"));
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric recreates the activity on a configuration change unless the activity
        // declares that change as handled, so the same instance shows the activity handles it
        // itself.
        controller.configurationChange(landscape);
        assertSame(activity, controller.get());
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(8, new String[0], new int[0]);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();

        List<String> log = sdkLog();
        // The numbers are framework constants traced through the stub's log format:
        // ORIENTATION_LANDSCAPE is 2 and RESULT_OK is -1.
        for (String call : new String[] {"onStart", "onResume", "onPause", "onStop", "onRestart", "onBackPressed",
                "onDestroy", "onConfigurationChanged 2", "onActivityResult 7 -1", "onRequestPermissionResult 8"}) {
            assertTrue(call, log.contains(call));
        }
        assertTrue(log.stream().anyMatch(msg -> msg.startsWith("onNewIntent") && msg.contains("again")));
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }
}

/*
 * Hosts an HTML5 game in a full-screen portrait WebView and bridges it to the SuperSYSDK
 * singleton. onCreate builds the WebView, which loads gameUrl and exposes this activity to page
 * script under the name "Android". It then registers one SDK listener whose callbacks answer the
 * page by loading javascript: URLs that call page functions such as onLoginResult and onPayResult.
 * The page drives the SDK through the bridge methods login, logout, pay, submitExtraData, exit and
 * showToast. The flags isInit, isInitFailed and isOnload are shared between the SDK listener and
 * the WebViewClient, and each lifecycle callback is passed on to the SDK.
 */
package com.telbetec.sysdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ssy185.sdk.PayParams;
import com.ssy185.sdk.SuperSYExitListener;
import com.ssy185.sdk.SuperSYInitListener;
import com.ssy185.sdk.SuperSYSDK;
import com.ssy185.sdk.UserExtraData;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Stays null until initWebView runs and is set back to null in onDestroy; the SDK callbacks
     * and showToast dereference it, so they rely on onCreate having built it first.
     */
    private WebView webView = null;
    private RelativeLayout lo_root;

    /**
     * isInit and isInitFailed are only set by onInitResult and never reset; while both are false
     * the page-finished handler sends nothing.
     */
    private boolean isInit = false; //SDK是否初始化成功
    private boolean isOnload = false; //html页面是否加载完成
    private boolean isInitFailed = false; //SDK是否初始化失败

    /**
     * Compared with equals to the URL that onPageFinished reports, so only an exact match, with no
     * redirect or added query, marks the page as loaded.
     */
    private String gameUrl = "https://game.example/index.php";

    /**
     * Registers the single listener through which the SDK reports init, login, logout, payment and
     * account switch; each handled branch forwards to a page function by loading a javascript:
     * URL.
     */
    private void initSDK() {
        showToast("initSDK");
        try {
            SuperSYSDK.getInstance().init(this, new SuperSYInitListener() {
                @Override
                public void onInitResult(int code, String msg) {
                    Log.d("SuperSYSDK", "init result.code:" + code + ";msg:" + msg);
                    showToast("onInitResult code=" + code + " msg=" + msg + " isOnload=" + isOnload);
                    // Only code 1 and code 2 change state; any other code is logged and shown but
                    // leaves both flags false, so the page receives no onInitResult.
                    switch (code) {
                        case 1:
                            Log.d("SuperSYSDK", "sdk init success.");
                            isInit = true;
                            // The page is told of an init result only once the page has loaded.
                            // Whichever of this callback and onPageFinished runs second sends
                            // onInitResult(true), or onInitResult(false) after a failed init.
                            if (isOnload) {
                                webView.loadUrl("javascript:onInitResult(true);");
                            }
                            break;
                        case 2:
                            Log.d("SuperSYSDK", "初始化失败");
                            isInitFailed = true;
                            if (isOnload) {
                                webView.loadUrl("javascript:onInitResult(false);");
                            }
                            break;
                    }
                }

                @Override
                public void onLoginResult(int code, String userID, String token) {
                    showToast("initSDK:onLoginResult");
                    // Code 4 passes the user ID and token to the page; JSONObject.quote turns each
                    // into a quoted, escaped JavaScript string, so a token of ab"c becomes "ab\"c"
                    // and cannot break the call. Code 5 and any other code only log, so the page
                    // hears nothing about a failed login.
                    switch (code) {
                        case 4:
                            webView.loadUrl("javascript:onLoginResult(true," + JSONObject.quote(userID) + "," + JSONObject.quote(token) + ");");
                            break;
                        case 5:
                            Log.d("SuperSYSDK", "登录失败");
                            break;
                    }
                }

                @Override
                public void onLogout() {
                    showToast("initSDK:onLogout");
                    webView.loadUrl("javascript:onLogout();");
                }

                @Override
                public void onPayResult(int code, String orderNo) {
                    showToast("initSDK:onPayResult");
                    Log.d("SuperSYSDK", "pay result. code:" + code + ";msg:" + orderNo);
                    // Only code 10 reports success; 11, 33 and 34 all report false, so the page
                    // cannot tell failure, cancel and unknown error apart, and the order number
                    // goes only to the log. Any other code produces no page callback.
                    switch (code) {
                        case 10:
                            Log.d("SuperSYSDK", "支付成功");
                            webView.loadUrl("javascript:onPayResult(true);");
                            break;
                        case 11:
                            Log.d("SuperSYSDK", "支付失败");
                            webView.loadUrl("javascript:onPayResult(false);");
                            break;
                        case 33:
                            Log.d("SuperSYSDK", "支付取消");
                            webView.loadUrl("javascript:onPayResult(false);");
                            break;
                        case 34:
                            Log.d("SuperSYSDK", "未知错误");
                            webView.loadUrl("javascript:onPayResult(false);");
                            break;
                    }
                }

                @Override
                public void onSwitchAccount(String userId, String token) {
                    showToast("initSDK:onSwitchAccount");
                    webView.loadUrl("javascript:onSwitchAccount(" + JSONObject.quote(userId) + "," + JSONObject.quote(token) + ");");
                }
            });
        } catch (Exception ex) {
            // If init throws, neither flag is set, so apart from this message the page never gets
            // onInitResult.
            showToast("initSDK err:" + ex.getMessage());
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = new WebView(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);

        setContentView(webView);

        // The client is set before loadUrl so that the first onPageFinished for gameUrl is seen.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showToast("onPageFinished isOnload=" + isOnload);
                if (url.equals(gameUrl)) {
                    Log.d("SuperSYSDK", "html page loaded.");
                    isOnload = true;
                    // This runs on every finished load of gameUrl, including going back to it, so
                    // the page gets its onInitResult again each time it reloads after init.
                    if (isInit) {
                        webView.loadUrl("javascript:onInitResult(true);");
                    } else if (isInitFailed) {
                        webView.loadUrl("javascript:onInitResult(false);");
                    }
                }
            }
        });
        // JavaScript must be enabled both for the javascript: URLs this class loads and for the
        // bridge; pages call it as Android.login(), Android.pay(json) and so on, because this
        // activity is registered under the name "Android".
        WebSettings webSettings = webView.getSettings();
        //设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        //设置支持JavaScript调用
        webSettings.setJavaScriptEnabled(true);
        //设置支持DomStorage
        webSettings.setDomStorageEnabled(true);
        //加载游戏地址
        webView.loadUrl(gameUrl);
        //设置JSApi
        webView.addJavascriptInterface(this, "Android");
    }

    /**
     * 游戏退出
     */
    @JavascriptInterface
    public void exit() {
        // The SDK decides when to call onGameExit, and only then is the confirmation dialog shown.
        // This is reached both from page script and from the back key when the WebView has no
        // history.
        SuperSYSDK.getInstance().exitSDK(new SuperSYExitListener() {
            @Override
            public void onGameExit() {
                AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity.this );
                builder.setTitle( "退出确认" );
                builder.setMessage( "忍者，现在还早，要不要再玩一会？" );
                // Back or a touch outside dismisses the dialog, as does the neutral button, and
                // the game keeps running.
                builder.setCancelable( true );
                builder.setNeutralButton("好的", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton("不了", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing the activity and then calling System.exit(0) ends the whole
                        // process rather than only closing this screen.
                        MainActivity.this.finish();
                        System.exit( 0 );
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * 登录
     */
    @JavascriptInterface
    public void login() {
        // The outcome arrives asynchronously through onLoginResult in the listener registered by
        // initSDK, not as a return value.
        SuperSYSDK.getInstance().login(this);
    }

    /**
     * 退出登录
     */
    @JavascriptInterface
    public void logout() {
        // Errors from the SDK are only printed; on success the page is told through the listener's
        // onLogout.
        try {
            SuperSYSDK.getInstance().logout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Like the other lifecycle overrides below, this passes the event to the SDK before running
     * the Activity's own handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SuperSYSDK.getInstance().onActivityResult( requestCode, resultCode, data );
        super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public void onBackPressed() {
        // Back handling is left to the SDK alone; super is not called, so the Activity does not
        // finish itself here.
        SuperSYSDK.getInstance().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SuperSYSDK.getInstance().onConfigurationChanged( newConfig );
        super.onConfigurationChanged( newConfig );
    }

    long startTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // Both window settings must come before setContentView in initWebView, since requesting a
        // window feature after content is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        // initWebView runs first so that webView is non-null when showToast in initSDK and any SDK
        // callback load script into it.
        initWebView();
        initSDK();
    }

    @Override
    public void onDestroy() {
        SuperSYSDK.getInstance().onDestroy();
        super.onDestroy();
        // The WebView is stopped, emptied of child views and destroyed, then the field is cleared;
        // the null check skips this if it was already cleared.
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first, and only on the first page does it start the exit
        // flow. Returning true consumes the key, so the default back handling does not run.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                exit();
            }
            return true;
        }
        // Other keys, volume among them, get the default Activity handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        SuperSYSDK.getInstance().onNewIntent( intent );
        super.onNewIntent( intent );
    }

    @Override
    public void onPause() {
        SuperSYSDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SuperSYSDK.getInstance().onRequestPermissionResult( requestCode, permissions, grantResults );
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
    }

    @Override
    public void onRestart() {
        SuperSYSDK.getInstance().onRestart();
        super.onRestart();
    }

    @Override
    public void onResume() {
        SuperSYSDK.getInstance().onResume();
        super.onResume();
    }

    @Override
    public void onStart() {
        SuperSYSDK.getInstance().onStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        SuperSYSDK.getInstance().onStop();
        super.onStop();
    }
    /**
     * 支付
     */
    @JavascriptInterface
    public void pay(String jsonParam) {
        // All thirteen keys are required: getInt or getString throws JSONException for a missing
        // key or a value that cannot be converted, for example "price":"abc". In that case pay is
        // never called and the page receives no onPayResult.
        PayParams payParams = new PayParams();
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            payParams.setBuyNum(jsonObject.getInt("buyNum"));
            payParams.setCoinNum(jsonObject.getInt("coinNum"));
            payParams.setPrice(jsonObject.getInt("price"));
            payParams.setProductId(jsonObject.getString("productId"));
            payParams.setProductName(jsonObject.getString("productName"));
            payParams.setProductDesc(jsonObject.getString("productDesc"));
            payParams.setRoleId(jsonObject.getString("roleId"));
            payParams.setRoleLevel(jsonObject.getInt("roleLevel"));
            payParams.setRoleName(jsonObject.getString("roleName"));
            payParams.setServerId(jsonObject.getString("serverId"));
            payParams.setServerName(jsonObject.getString("serverName"));
            payParams.setVip(jsonObject.getString("vip"));
            payParams.setExtension(jsonObject.getString("extension"));

            SuperSYSDK.getInstance().pay(this,payParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 显示消息
     * The page calls this on the bridge thread, so the WebView is written on the UI thread.
     * @param message 要显示的消息
     */
    @JavascriptInterface
    public void showToast(String message) {
        Log.d("SuperSYSDK", "toast: " + message);
        // quote makes the message a JavaScript string literal, so a message like say "hi" becomes
        // "say \"hi\"" and the script stays valid when the page's sdk_printLog receives it.
        final String script = "javascript:sdk_printLog(" + JSONObject.quote(message) + ");";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }

    /**
     * 上传用户数据
     * @param content 用户数据json字符串
     * @return 成功时为空字符串，解析失败时为异常信息
     */
    @JavascriptInterface
    public String submitExtraData(String content) {
        // Unlike pay, the caller gets a result: an empty string once the data is handed to the
        // SDK, or, when parsing fails, the exception's toString (class name and message), in which
        // case nothing is submitted.
        UserExtraData extraData = new UserExtraData();
        try {
            JSONObject jsonObject = new JSONObject(content);
            // Types differ from pay: here roleLevel is read as a string and serverID as an int,
            // and the key names use ID rather than Id, so a page must build the two JSON objects
            // separately.
            extraData.setDataType(jsonObject.getInt("dataType"));
            extraData.setMoneyNum(jsonObject.getInt("moneyNum"));
            extraData.setRoleCreateTime(jsonObject.getInt("roleCreateTime"));
            extraData.setRoleID(jsonObject.getString("roleID"));
            extraData.setRoleName(jsonObject.getString("roleName"));
            extraData.setRoleLevel(jsonObject.getString("roleLevel"));
            extraData.setRoleLevelUpTime(jsonObject.getInt("roleLevelUpTime"));
            extraData.setServerID(jsonObject.getInt("serverID"));
            extraData.setServerName(jsonObject.getString("serverName"));
            extraData.setVip(jsonObject.getString("vip"));

            Log.d("SuperSYSDK", content);
            SuperSYSDK.getInstance().submitExtraData( extraData );
            return "";
        } catch (JSONException e) {
            e.printStackTrace();
            return e.toString();
        }
    }
}

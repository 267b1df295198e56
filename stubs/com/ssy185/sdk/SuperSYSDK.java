// Stand-in for the publisher's game SDK (sign-in and billing), which is not available here.
// It is not the real service: it signs in users that it makes up on the spot, answers every
// payment unpaid and logs the rest. Every answer comes on the UI thread of the activity given to init.
package com.ssy185.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import java.util.UUID;

public class SuperSYSDK {
    private static final String TAG = "SuperSYSDK";
    private static final SuperSYSDK instance = new SuperSYSDK();

    private Activity activity;
    private SuperSYInitListener listener;
    private String userId;
    private int lastUserNumber = 0;

    public static SuperSYSDK getInstance() {
        return instance;
    }

    public void init(Activity activity, SuperSYInitListener listener) {
        this.activity = activity;
        this.listener = listener;
        userId = null;
        answer(() -> listener.onInitResult(1, "init success"));
    }

    public void login(Activity activity) {
        boolean switching = userId != null;
        String newUserId = "user" + (++lastUserNumber);
        String token = UUID.randomUUID().toString();
        userId = newUserId;
        answer(() -> {
            if (switching) {
                listener.onSwitchAccount(newUserId, token);
            } else {
                listener.onLoginResult(4, newUserId, token);
            }
        });
    }

    public void logout() {
        userId = null;
        answer(() -> listener.onLogout());
    }

    public void pay(Activity activity, PayParams params) {
        Log.d(TAG, "pay " + params);
        String orderNo = UUID.randomUUID().toString();
        // No billing service stands behind this stand-in: every order stays unpaid.
        answer(() -> listener.onPayResult(11, orderNo));
    }

    public void submitExtraData(UserExtraData data) {
        Log.d(TAG, "submitExtraData " + data);
    }

    public void exitSDK(SuperSYExitListener exitListener) {
        // No exit screen of its own: the game shows its own.
        answer(exitListener::onGameExit);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged " + newConfig.orientation);
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent " + intent);
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionResult " + requestCode);
    }

    public void onRestart() {
        Log.d(TAG, "onRestart");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onStart() {
        Log.d(TAG, "onStart");
    }

    public void onStop() {
        Log.d(TAG, "onStop");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    private void answer(Runnable callback) {
        activity.runOnUiThread(callback);
    }
}

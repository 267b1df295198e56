// Stand-in for the publisher's game SDK (sign-in and billing), which is not available here.
package com.ssy185.sdk;

public interface SuperSYInitListener {
    void onInitResult(int code, String msg);

    void onLoginResult(int code, String userID, String token);

    void onLogout();

    void onPayResult(int code, String orderNo);

    void onSwitchAccount(String userId, String token);
}

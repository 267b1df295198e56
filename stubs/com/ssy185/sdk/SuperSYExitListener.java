// Stand-in for the publisher's game SDK (sign-in and billing), which is not available here.
package com.ssy185.sdk;

public interface SuperSYExitListener {
    void onGameExit();
}

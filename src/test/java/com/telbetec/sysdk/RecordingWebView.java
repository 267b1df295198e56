/*
 * Replaces WebView.loadUrl for MainActivityTest through its @Config, so each test's WebView
 * records its own list of URLs.
 */
package com.telbetec.sysdk;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's WebView keeps only the last URL; this one keeps every URL the app loads, in order.
 * Like a device's WebView, it refuses a call from any thread but the UI thread.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    final List<String> loadedUrls = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // The check comes before the add, so a refused call leaves the list unchanged.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("WebView called on thread " + Thread.currentThread().getName());
        }
        loadedUrls.add(url);
        super.loadUrl(url);
    }
}

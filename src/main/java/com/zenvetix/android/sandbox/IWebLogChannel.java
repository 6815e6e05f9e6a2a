/*
 * Callbacks for web page events: request interception, page start and finish, console messages,
 * and load and HTTP errors. Every argument may be null, and shouldInterceptRequest may return
 * null.
 */
package com.zenvetix.android.sandbox;

import android.webkit.ConsoleMessage;

import org.jetbrains.annotations.Nullable;

public interface IWebLogChannel {
    @Nullable
    String shouldInterceptRequest(@Nullable String url);
    void onPageStarted(@Nullable String url);
    void onPageFinished(@Nullable String url);
    void onConsoleMessage(@Nullable ConsoleMessage consoleMessage);
    void onReceivedError(@Nullable String url, @Nullable Integer errorCode, @Nullable String description, @Nullable Boolean isMainFrame);
    void onReceivedHttpError(@Nullable Integer statusCode,  @Nullable String description);
}

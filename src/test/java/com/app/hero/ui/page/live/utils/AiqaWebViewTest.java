/*
 * Robolectric tests of what an AiqaWebView is sent and how it handles a lost renderer. The script
 * tests read the last evaluated JavaScript from the view's shadow, cut out the call's argument
 * list and parse it with JSONArray. JSONArray reads string literals much as the page would, so a
 * badly escaped quote or backslash either fails to parse or changes the text. The URL test checks
 * that a surrogate pair is percent-encoded as the UTF-8 bytes of one code point.
 */
package com.app.hero.ui.page.live.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.webview.WebViewJsKt;
import com.app.hero.ui.webview.WebViewController;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import start.AppTestRunner;

/** The AIQA page's web view: what the app hands the page, and a renderer that is gone. */
@RunWith(AppTestRunner.class)
public class AiqaWebViewTest {

    @Test
    public void gameDataWithAQuoteAndABackslashReachesThePageAsGiven() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        AiqaWebView web = new AiqaWebView(page);
        // At run time the data is {"text":"it's C:\\b"}, holding a single quote and two
        // backslashes, the characters script quoting must escape.
        String data = "{\"text\":\"it's C:\\\\b\"}";
        // runBlocking drives the suspend function from Java; the lambda passes it the
        // continuation.
        BuildersKt.<kotlin.Unit>runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> WebViewUtilsKtKt.sendGameDataToWebView(web, data, cont));
        String script = shadowOf(web).getLastEvaluatedJavascript();
        String prefix = "javascript:KuroOnlineNotificationManagerGameDataReceivedNotification(";
        assertTrue(script, script.startsWith(prefix) && script.endsWith(")"));
        // The one argument, a string literal, read back as the page reads it.
        String argument = script.substring(prefix.length(), script.length() - 1);
        assertEquals(data, new JSONArray("[" + argument + "]").getString(0));
    }

    @Test
    public void aTitleWithAQuoteReachesThePageAsGiven() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        AiqaWebView web = new AiqaWebView(page);
        page.setContentView(web);
        WebViewJsKt.callJavascript(web, "play", "it's \"live\"", 12);
        String script = shadowOf(web).getLastEvaluatedJavascript();
        JSONArray arguments = new JSONArray("[" + script.substring("play(".length(), script.length() - 1) + "]");
        assertEquals("it's \"live\"", arguments.getString(0));
        assertEquals("12", arguments.getString(1));

        new WebViewController(page, web, "file:///game.html").callJsFunctionWithTwoArgs("play", "it's", "2");
        // Idling the main looper runs any script the controller posted before the shadow is read.
        shadowOf(Looper.getMainLooper()).idle();
        script = shadowOf(web).getLastEvaluatedJavascript();
        arguments = new JSONArray("[" + script.substring("javascript:play(".length(), script.length() - 1) + "]");
        assertEquals("it's", arguments.getString(0));
        assertEquals("2", arguments.getString(1));
    }

    @Test
    public void anEmojiIsEncodedAsOneCharacter() {
        assertEquals("mic%20%F0%9F%8E%A4", WebViewUtilsKtKt.encodeUrl("mic \uD83C\uDFA4"));
    }

    @Test
    public void aWebViewWhoseRendererIsGoneIsDestroyedNotReloaded() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        AiqaWebView web = new AiqaWebView(page);
        FrameLayout parent = new FrameLayout(page);
        parent.addView(web);
        page.setContentView(parent);
        web.setErrorPage("file:///error.html");

        // The detail argument is null, so the client's handling must not depend on it.
        shadowOf(web).getWebViewClient().onRenderProcessGone(web, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(web.getParent());
        assertTrue(shadowOf(web).wasDestroyCalled());
        // No URL was loaded, so the error page set above was not loaded either.
        assertNull(shadowOf(web).getLastLoadedUrl());
    }
}

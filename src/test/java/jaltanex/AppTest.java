/*
 * Drives the whole app through the host's lifecycle and checks what a user or the page sees. It
 * covers the default start page, the serviceUrl setting and the options menu ids 42, 43 and 44. It
 * also covers the settings and log pages, the Back key, the values the external interface reports,
 * and how links leave the view. Load errors, console lines, certificate prompts and database quota
 * growth are covered as well. Each check reads state through the AppCase helpers and the Bridge
 * shadow, which records javascript: calls.
 */
package jaltanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.ServerSocket;

import jaltanex.workplace.SettingsPage;

import nodev.log.LogPage;
import nodev.log.LogRecent;
import nodev.mohro.model.MohroCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class AppTest extends AppCase {

    /**
     * Looked up on the current WebView each time, because a refresh replaces the view and its
     * external object.
     */
    FsletExternal external() {
        return (FsletExternal) shadowOf(webView()).getJavascriptInterface("external");
    }

    /**
     * The same LogRecent instance that the WebView clients write into, found under the key
     * "log/recent".
     */
    LogRecent log() {
        return ((Realm) page.getApplication()).require("log/recent", LogRecent.class);
    }

    @Test
    public void startsOnTheDefaultPageAndAnswersTheBridge() throws Exception {
        assertEquals("file:///android_asset/v3/default.htm", shadowOf(webView()).getLastLoadedUrl());
        // The received id is the callback name without its "workplace/mainpage-" prefix:
        // "workplace/mainpage-00000000/a" arrives as "00000000/a".
        assertEquals(200, call("workplace/control", "{sCallback:'reload',fnAction:{sMyName:'workplace/mainpage-00000000/a'}}"));
        assertEquals("00000000/a", received()[0]);

        MohroCenter server = ((Realm) page.getApplication()).require("mps/mohro/control", MohroCenter.class);
        // The bridge server's listening socket is bound to a loopback address only.
        assertTrue(ReflectionHelpers.<ServerSocket>getField(server, "m_listener").getInetAddress().isLoopbackAddress());
        assertFalse(webView().getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView().getSettings().getMixedContentMode());
    }

    @Test
    public void opensThePageOfTheServiceUrlSetting() {
        // serviceUrl is read when a MainPage starts, so the setting is committed before a second
        // activity is built.
        PreferenceManager.getDefaultSharedPreferences(page).edit().putString("serviceUrl", "http://localhost/app").commit();
        MainPage other = Robolectric.buildActivity(MainPage.class).setup().get();
        assertEquals("http://localhost/app", shadowOf((WebView) other.m_frame.m_group.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void optionsMenuOpensSettingsRefreshesAndOpensTheLog() {
        ShadowActivity shadow = shadowOf(page);
        // Id 42 opens settings, 44 opens the log page and 43 refreshes the page, as the checks
        // below show.
        assertEquals("Settings", menu().findItem(42).getTitle());
        assertTrue(select(42));
        assertEquals(SettingsPage.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(select(44));
        assertEquals(LogPage.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        WebView before = webView();
        assertTrue(select(43));
        // A refresh builds a new WebView, and the page id steps from 00000000 to 00000001.
        assertNotSame(before, webView());
        assertEquals("workplace/mainpage-00000001", external().bridgeNamespace());
    }

    @Test
    public void settingsWarnOfIncorrectJsonYetSaveIt() {
        SettingsPage settings = Robolectric.buildActivity(SettingsPage.class).setup().get();
        EditTextPreference context = (EditTextPreference) settings.findPreference("contextJson");
        context.performClick(settings.getPreferenceScreen());
        // Text that is not JSON is still saved under contextJson. The "Incorrect JSON" warning
        // appears only after the main looper idles.
        context.getEditText().setText("not json");
        ((AlertDialog) context.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Bridge.idle();
        assertEquals("Incorrect JSON", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("not json", PreferenceManager.getDefaultSharedPreferences(page).getString("contextJson", null));
        assertTrue(((CheckBoxPreference) settings.findPreference("notificationSound")).isChecked());
        // The third category holds the about entry, whose summary carries the app name and
        // version.
        PreferenceCategory about = (PreferenceCategory) settings.getPreferenceScreen().getPreference(2);
        assertEquals("Jaltanex v1.0.1", about.getPreference(0).getSummary());
    }

    @Test
    public void logPageListsNewestFirstAndClears() {
        log().addRecord("first");
        log().addRecord("second");
        LogPage logPage = Robolectric.buildActivity(LogPage.class).setup().get();
        assertEquals(2, logPage.getListAdapter().getCount());
        // Newest first: "second", added last, sits at position 0.
        assertEquals("second", logPage.getListAdapter().getItem(0));
        assertTrue(shadowOf(logPage).clickMenuItem(43));
        assertEquals(0, logPage.getListAdapter().getCount());
    }

    @Test
    public void backGoesBackInThePageElseMovesTheTaskToBack() {
        // With history, Back calls goBack once; without history it moves the task to the back
        // instead of finishing.
        shadowOf(webView()).setCanGoBack(true);
        back();
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        shadowOf(webView()).setCanGoBack(false);
        back();
        assertTrue(shadowOf(page).isTaskMovedToBack());
    }

    @Test
    public void externalTellsThePageAboutTheApp() {
        assertEquals("1.0.1", external().jaltanexVersion());
        // installationId reports the device's ANDROID_ID unchanged.
        assertEquals(Settings.Secure.getString(page.getContentResolver(), Settings.Secure.ANDROID_ID), external().installationId());
        assertEquals("http://localhost:" + Bridge.port() + "/", external().bridgeBase());
        assertEquals("workplace/mainpage-00000000", external().bridgeNamespace());
        assertEquals("android", external().devicePlatform());
        assertEquals("18e26ff1-88ba-4f44-803c-766a8854b4f0", external().jaltanexGuid());
    }

    @Test
    public void linksDialMailOrOpenInAnotherApp() {
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // Each link returns true so the view never loads it: tel: starts ACTION_DIAL, while
        // mailto: and https start ACTION_VIEW with the URL as data.
        assertTrue(client.shouldOverrideUrlLoading(webView(), "tel:123"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(webView(), "mailto:a@mail.example"));
        assertEquals("mailto:a@mail.example", shadowOf(page).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView(), "https://web.example/"));
        Intent other = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("https://web.example/", other.getDataString());
    }

    @Test
    public void pageEventsAreLoggedAskedOrGranted() {
        shadowOf(webView()).getWebViewClient().onReceivedError(webView(), -2, "Host lookup failed", "https://web.example/");
        shadowOf(webView()).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("hello", "page.js", 3, ConsoleMessage.MessageLevel.LOG));
        // Index 0 is the console line, formatted "message line@source", and index 1 is the earlier
        // load error, so toArray lists the newest first.
        assertEquals("hello 3@page.js", log().toArray()[0]);
        assertEquals("Host lookup failed @https://web.example/", log().toArray()[1]);

        final boolean[] proceeded = { false };
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        };
        // The certificate prompt is answered by tapping its positive button. Idling the looper
        // then runs the click, which calls proceed on the handler.
        shadowOf(webView()).getWebViewClient().onReceivedSslError(webView(), handler,
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://web.example/"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Bridge.idle();
        assertTrue(proceeded[0]);

        final long[] quota = new long[1];
        // With a current quota of 1024 and an estimate of 2048, the new quota is 15 MiB
        // (15728640). With a 10 MiB current quota and a 1 MiB estimate, it is 22 MiB.
        shadowOf(webView()).getWebChromeClient().onExceededDatabaseQuota("https://web.example/", "db", 1024, 2048, 0, q -> quota[0] = q);
        assertEquals(15 * 1024 * 1024, quota[0]);
        shadowOf(webView()).getWebChromeClient().onExceededDatabaseQuota("https://web.example/", "db", 10 << 20, 1 << 20, 0, q -> quota[0] = q);
        assertEquals(22 << 20, quota[0]);
    }
}

/*
 * Checks the start screen's buttons: start opens the home screen and closes itself, and rate, more
 * and share send view and chooser intents built from string resources and the package name.
 * Privacy opens a screen whose web view loads a bundled asset page, and back there returns to the
 * start screen. Each test opens a fresh start screen after CFC_Device.setUp.
 */
package com.bralevo.natureeffectvideomaker;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CFC_FirstActivityTest {

    CFC_FirstActivity activity;
    ShadowActivity shadow;

    @Before
    public void setUp() {
        CFC_Device.setUp();
        // setup() takes the screen to resumed, so its buttons are ready to click.
        activity = Robolectric.buildActivity(CFC_FirstActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    @Test
    public void startOpensTheHomeScreen() {
        activity.findViewById(R.id.img_start).performClick();
        assertEquals(CFC_MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateMoreAndShareSendTheirIntents() {
        // The store link is the rate_app_link resource followed by the package name.
        String store = activity.getString(R.string.rate_app_link) + activity.getPackageName();
        activity.findViewById(R.id.img_rate_app).performClick();
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store, rate.getDataString());
        // Pins the package name in the link to the app's id.
        assertTrue(rate.getDataString().endsWith("id=com.bralevo.natureeffectvideomaker"));

        activity.findViewById(R.id.img_more_app).performClick();
        Intent more = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(activity.getString(R.string.more), more.getDataString());

        activity.findViewById(R.id.img_share_app).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text ends with the share_app_link resource and the package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.share_app_link) + activity.getPackageName()));
    }

    @Test
    public void privacyShowsThePolicyAndBackReturns() throws Exception {
        activity.findViewById(R.id.img_privacy).performClick();
        Intent open = shadow.getNextStartedActivity();
        assertEquals(CFC_Privacy.class.getName(), open.getComponent().getClassName());

        CFC_Privacy privacy = Robolectric.buildActivity(CFC_Privacy.class, open).setup().get();
        WebView web = (WebView) privacy.findViewById(R.id.webview);
        assertEquals("file:///android_asset/policy/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
        InputStream page = privacy.getAssets().open("policy/privacy_policy.html");
        // The asset must exist and hold the policy heading; \A reads it as one token.
        assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("Privacy Policy"));

        // Back on the policy screen starts the start screen, not just closing.
        privacy.onBackPressed();
        assertEquals(CFC_FirstActivity.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
    }
}

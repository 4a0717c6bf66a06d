/*
 * Robolectric tests for VasWebViewActivity. One starts it with a JSON extra naming a link and
 * checks that the WebView loaded that link and that the action bar shows its title. The other
 * starts it with no extra and expects it to finish at once.
 */
package com.zalsavik.vas3gapi;

import android.content.Intent;
import android.webkit.WebView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VasWebViewActivityTest {

    @Test
    public void loadsTheLinkOfItsExtra() {
        // The extra is a JSON string, and its link field is the URL the activity is expected to
        // hand to its WebView.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VasWebViewActivity.class)
                .putExtra("WebViewObject", "{\"link\":\"http://127.0.0.1/offer\"}");
        VasWebViewActivity activity = Robolectric.buildActivity(VasWebViewActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(AppResource.ViewId.webView);
        assertEquals("http://127.0.0.1/offer", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Web View", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void finishesWithoutTheExtra() {
        VasWebViewActivity activity = Robolectric.buildActivity(VasWebViewActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}

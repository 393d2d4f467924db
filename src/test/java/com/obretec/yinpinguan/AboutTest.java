/*
 * Robolectric test of the About screen, driven through AppHost's start, click and screen helpers
 * against a BackendServer. The test opens About from the user centre, checks the new-version offer
 * and its download dialog, then opens the terms page. It then lowers the server's version number
 * and re-enters About to check the up-to-date path. The version helper reads BackendServer's
 * private "seed" field by reflection, so edits to the object it returns show up in the next
 * version response.
 */
package com.obretec.yinpinguan;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obretec.yinpinguan.ui.common.AboutFragment;
import com.obretec.yinpinguan.ui.common.WebViewFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.Scanner;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends AppHost {

    @Test
    public void versionUpdateCheckAndTerms() throws Exception {
        start();
        click(R.id.imgUserCenter);
        click(R.id.ellipse);
        assertTrue(screen() instanceof AboutFragment);
        assertEquals("1.0", text(R.id.tvAboutVersion));
        // the stand-in's latest is 1.1.0, number 2, above this build's 1
        assertEquals("发现新版本", text(R.id.tvAboutNewVersion));
        click(R.id.tvAboutNewVersion);
        // The dialog is kept so the end of the test can show that a later click opened no new one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView download = (TextView) dialog.findViewById(R.id.text);
        assertEquals("下载最新版本1.1.0", download.getText().toString());
        click(download);
        // The download click must dismiss the dialog before it launches the browser intent.
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The APK link is built on the test server's URL from the offered version name.
        assertEquals(server.url() + "/download/app-1.1.0.apk", intent.getDataString());

        click(R.id.tvAboutRule);
        assertTrue(screen() instanceof WebViewFragment);
        assertEquals("服务条款", text(R.id.tvAppBarTitle));
        assertEquals("file:///android_asset/about.html", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        try (InputStream in = activity.getAssets().open("about.html")) {
            // With the \A delimiter, Scanner returns the whole asset as one token, so the check
            // searches the entire page.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("服务条款"));
        }

        // when the server's latest is not above this build, it reads as current and offers nothing
        version().put("versionNum", 1);
        // The first back leaves the terms page and the second leaves About, so clicking ellipse
        // reopens About and requests the version again.
        click(R.id.imgAppBarBack);
        click(R.id.imgAppBarBack);
        click(R.id.ellipse);
        assertEquals("最新版", text(R.id.tvAboutNewVersion));
        click(R.id.tvAboutNewVersion);
        // The latest dialog is still the earlier one, so clicking "最新版" opened nothing.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private JSONObject version() throws Exception {
        // setAccessible is needed because the field is private; the returned object is the
        // server's own, not a copy.
        java.lang.reflect.Field f = BackendServer.class.getDeclaredField("seed");
        f.setAccessible(true);
        return ((JSONObject) f.get(server)).getJSONObject("version");
    }
}

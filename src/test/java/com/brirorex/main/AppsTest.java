/*
 * Tests listInstalledApps through Host. Apps are sorted by label ignoring case, each package
 * appears once, a blank label is replaced by the package name, and each icon is a base64 bitmap 48
 * px wide. The result is cached for a minute.
 */
package com.brirorex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import app.vpn.AppListProvider;

import host.Host;


import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {
    /**
     * Joins each label with ';' so the whole order can be compared as one string.
     */
    private static String labels(JSONArray apps) throws Exception {
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < apps.length(); i++) {
            labels.append(apps.getJSONObject(i).getString("label")).append(';');
        }
        return labels.toString();
    }

    @Test
    public void listsLauncherAppsByLabelOnceEachAndCachesForAMinute() throws Exception {
        Host host = new Host();
        host.install("org.example.zeta", "zeta");
        host.install("org.example.beta", "Beta");
        host.install("org.example.beta", "Beta");
        host.install("org.example.alpha", "Alpha");
        host.install("org.example.blank", " ");

        JSONArray apps = new JSONArray((String) host.call("apps", "listInstalledApps", null).value);

        // The twice-installed Beta appears once. The blank label becomes "org.example.blank",
        // which sorts between Beta and zeta, and lowercase zeta still sorts after them because
        // case is ignored.
        assertEquals("Alpha;Beta;org.example.blank;zeta;", labels(apps));
        byte[] icon = Base64.decode(apps.getJSONObject(0).getString("iconBase64"), Base64.NO_WRAP);
        Bitmap bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
        assertEquals(48, bitmap.getWidth());
        // Gamma, installed right after, is missing from the second call, which returns the cached
        // list unchanged.
        host.install("org.example.gamma", "Gamma");
        assertEquals(labels(apps), labels(new JSONArray((String) host.call("apps", "listInstalledApps", null).value)));
        // Moving the cache stamp back 61 s makes it older than a minute, so the next call rebuilds
        // the list and includes Gamma.
        AppListProvider.cachedAtMillis -= 61_000;
        assertTrue(labels(new JSONArray((String) host.call("apps", "listInstalledApps", null).value)).contains("Gamma;"));
    }
}

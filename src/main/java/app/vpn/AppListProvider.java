/*
 * Builds a JSON array of launchable apps other than the calling one, with package name, display
 * label and a 48x48 PNG icon in Base64, and caches the string for a minute. getInstalledAppsJson
 * queries launcher activities, keeps one entry per package, sorts the entries and serializes them,
 * and calls encodeIconBase64 for each icon. The two static cache fields are shared by all callers.
 */
package app.vpn;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AppListProvider {
    /**
     * Last built JSON and the time it was built; both are volatile but are written separately.
     */
    public static volatile String cachedAppsJson;
    public static volatile long cachedAtMillis;
    /**
     * A single daemon worker thread, so tasks submitted here run one at a time in submission
     * order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new DaemonThreadFactory());
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static String getInstalledAppsJson(Context context) {
        long now = System.currentTimeMillis();
        String cached = cachedAppsJson;
        // A cached string built less than 60 000 ms ago is returned as is: built at t=10 000, a
        // call at t=69 999 reuses it, while a call at t=70 000 rebuilds.
        if (cached != null && now - cachedAtMillis < 60_000L) {
            return cached;
        }
        PackageManager packageManager = context.getPackageManager();
        String currentPackage = context.getPackageName();
        // 仅扫描有启动入口（LAUNCHER）的应用
        Intent launcherIntent = new Intent("android.intent.action.MAIN");
        launcherIntent.addCategory("android.intent.category.LAUNCHER");
        // HashSet.add returns false for a package already seen, so an app with several launcher
        // activities yields one entry.
        HashSet seenPackages = new HashSet();
        ArrayList entries = new ArrayList();
        // 先以 MATCH_ALL (131072) 查询，抛出 SecurityException 时退回到 0
        kotlin.jvm.internal.Intrinsics.checkNotNull(packageManager);
        List resolveInfos;
        try {
            resolveInfos = packageManager.queryIntentActivities(launcherIntent, PackageManager.MATCH_ALL);
            kotlin.jvm.internal.Intrinsics.checkNotNull(resolveInfos);
        } catch (SecurityException e) {
            resolveInfos = packageManager.queryIntentActivities(launcherIntent, 0);
            kotlin.jvm.internal.Intrinsics.checkNotNull(resolveInfos);
        }
        Iterator infoIterator = resolveInfos.iterator();
        while (infoIterator.hasNext()) {
            Object element = infoIterator.next();
            ResolveInfo info = (ResolveInfo)element;
            ActivityInfo activityInfo = info.activityInfo;
            if (activityInfo == null) continue;
            ApplicationInfo appInfo = activityInfo.applicationInfo;
            if (appInfo == null) continue;
            String pkg = appInfo.packageName;
            // Skips entries that lack activity or application info, have an empty package name, or
            // belong to the calling app itself.
            if (pkg == null || pkg.length() == 0 || kotlin.jvm.internal.Intrinsics.areEqual(pkg, currentPackage) || !seenPackages.add(pkg)) continue;
            // The label falls back to the package name when loading fails or the trimmed label is
            // empty.
            String label = "";
            try {
                CharSequence labelObj = appInfo.loadLabel(packageManager);
                label = labelObj.toString();
                label = kotlin.text.StringsKt.trim(label).toString();
                if (label.length() == 0) {
                    label = pkg;
                }
            }
            catch (Exception e) {
                label = pkg;
            }
            String encodeIconBase64 = "";
            try {
                Drawable drawable = appInfo.loadIcon(packageManager);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(drawable, "loadIcon(...)");
                encodeIconBase64 = AppListProvider.encodeIconBase64(drawable);
            }
            catch (Exception ignored) {
                // 图标读取失败时保留空字符串
            }
            entries.add(new InstalledAppEntry(pkg, label, encodeIconBase64));
        }
        // Sorting runs only when there are two or more entries, and the order comes from
        // AppLabelComparator(1).
        if (entries.size() > 1) {
            kotlin.collections.CollectionsKt.sortWith(entries, new AppLabelComparator(1));
        }
        JSONArray payload = new JSONArray();
        Iterator entryIterator = entries.iterator();
        while (entryIterator.hasNext()) {
            Object element = entryIterator.next();
            InstalledAppEntry entry = (InstalledAppEntry)element;
            payload.put(new JSONObject(kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{new kotlin.Pair("packageName", entry.packageName), new kotlin.Pair("label", entry.label), new kotlin.Pair("iconBase64", entry.iconBase64)})));
        }
        String result = payload.toString();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
        // Two threads that both miss the cache each rebuild the list, and the last write wins.
        cachedAppsJson = result;
        cachedAtMillis = now;
        return result;
    }

    /**
     * A BitmapDrawable's own bitmap is used directly, while any other drawable is first drawn into
     * a new ARGB_8888 bitmap. The result is scaled to 48x48, compressed as PNG and returned as
     * Base64 with no line breaks.
     */
    public static String encodeIconBase64(Drawable drawable) {
        Bitmap source;
        Bitmap createBitmap = null;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable)drawable).getBitmap() != null) {
            source = ((BitmapDrawable)drawable).getBitmap();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(source, "getBitmap(...)");
        } else {
            // Intrinsic sizes are clamped to 1..192, so a drawable that reports -1 (no intrinsic
            // size) gets a 1-pixel side and one that reports 512 gets 192.
            int width = kotlin.ranges.RangesKt.coerceIn(drawable.getIntrinsicWidth(), 1, 192);
            int height = kotlin.ranges.RangesKt.coerceIn(drawable.getIntrinsicHeight(), 1, 192);
            createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(createBitmap, "createBitmap(...)");
            Canvas canvas = new Canvas(createBitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            source = createBitmap;
        }
        // Scaling is skipped only when the source is already 48x48; otherwise a filtered copy is
        // made.
        Bitmap scaled = source.getWidth() == 48 && source.getHeight() == 48 ? source : Bitmap.createScaledBitmap(source, 48, 48, true);
        kotlin.jvm.internal.Intrinsics.checkNotNull(scaled);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 80 does not change the output.
        scaled.compress(Bitmap.CompressFormat.PNG, 80, output);
        // Only bitmaps made here are recycled, and the BitmapDrawable's own bitmap stays with its
        // drawable. If a freshly drawn bitmap is already 48x48, scaled and createBitmap are the
        // same object, and only the second check recycles it.
        if (scaled != source) {
            scaled.recycle();
        }
        if (createBitmap != null) {
            createBitmap.recycle();
        }
        String encoded = Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(encoded, "encodeToString(...)");
        return encoded;
    }
}

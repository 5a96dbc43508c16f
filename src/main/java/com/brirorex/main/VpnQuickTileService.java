/*
 * Drives the quick settings tile for the VPN. While the tile is listening, the service is
 * published in a static reference so other code can call refreshTile, which turns CoreState's
 * settling and connected flags into the tile's state, label, icon and subtitle. A click runs a
 * toggle task, after the user unlocks if the device is locked.
 */
package com.brirorex.main;

import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import app.vpn.CoreState;
import app.vpn.ToggleTask;

import java.util.concurrent.atomic.AtomicReference;

public final class VpnQuickTileService extends TileService {
    public static final AtomicReference instance = new AtomicReference<>(null);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final void refreshTile() {
        Tile tile;
        try {
            // getQsTile can throw when the tile is not bound; that is treated like a missing tile,
            // and nothing is updated.
            tile = getQsTile();
        } catch (IllegalStateException unused) {
            tile = null;
        }
        if (tile == null) {
            return;
        }
        boolean settling = CoreState.settling.get();
        boolean connected = CoreState.connected;
        // Tile states: 2 is active, 1 inactive, 0 unavailable, so a start or stop that is still
        // settling shows as unavailable and a connected core as active.
        tile.setState(settling ? Tile.STATE_UNAVAILABLE : connected ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        tile.setLabel(getString(R.string.qs_tile_label));
        tile.setIcon(Icon.createWithResource(this, R.drawable.ic_qs_tile));
        // Tile subtitles exist only from Android 10.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tile.setSubtitle(getString(settling ? R.string.qs_tile_connecting : connected ? R.string.qs_tile_connected : R.string.qs_tile_disconnected));
        }
        tile.updateTile();
    }

    @Override
    public final void onClick() {
        ToggleTask clickAction = new ToggleTask(3, this);
        if (isLocked()) {
            // On a locked device the task runs only after the user unlocks.
            unlockAndRun(clickAction);
        } else {
            clickAction.run();
        }
    }

    @Override
    public final void onStartListening() {
        super.onStartListening();
        // Published while listening, so tile refreshes from elsewhere reach this instance.
        instance.set(this);
        refreshTile();
    }

    @Override
    public final void onStopListening() {
        // Clear the instance only while it still points at this service
        instance.compareAndSet(this, null);
        super.onStopListening();
    }
}

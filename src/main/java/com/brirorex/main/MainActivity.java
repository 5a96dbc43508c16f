/*
 * Hosts the UI and wires it to native handlers: engine setup registers named method channels for
 * core, apps and quick-tile calls, plus an event channel whose sink is stored in CoreState. The
 * activity also keeps CoreState.mainActivity pointing at itself and hands the VPN permission
 * result to a one-shot callback.
 */
package com.brirorex.main;

import android.content.Intent;
import android.os.Bundle;

import app.browser.CoreMethodHandler;
import app.vpn.QuickTileHandler;
import app.vpn.VpnPermissionHandler;
import app.vpn.CoreState;

import channel.EventChannel;
import channel.MethodChannel;
import channel.ProxyClient;
import channel.ProxySession;
import channel.StreamHandler;

import j0.BaseActivity;

public final class MainActivity extends BaseActivity {

    /**
     * Other code sets this before asking for VPN permission; onActivityResult fires it once and
     * then clears it.
     */
    public VpnPermissionHandler pendingResultCallback;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1001 is handled here and others go to the base class; the callback
        // gets true only for RESULT_OK.
        if (requestCode != 1001) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        VpnPermissionHandler vpnPermissionHandler = this.pendingResultCallback;
        if (vpnPermissionHandler != null) {
            vpnPermissionHandler.invoke(resultCode == RESULT_OK);
        }
        this.pendingResultCallback = null;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        CoreState.mainActivity = this;
    }

    @Override
    public final void onDestroy() {
        // Shared state is cleared only when the activity is really finishing, not when it is
        // destroyed to be recreated, for example on rotation.
        if (isFinishing()) {
            CoreState.mainActivity = null;
            CoreState.attached = false;
        }
        super.onDestroy();
    }

    @Override
    public final void configureFlutterEngine(ProxyClient messenger) {
        new MethodChannel(messenger, "com.brirorex.main/core").setMethodCallHandler(new CoreMethodHandler(this, 0));
        new MethodChannel(messenger, "com.brirorex.main/apps").setMethodCallHandler(new CoreMethodHandler(this, 1));
        MethodChannel quickTile = new MethodChannel(messenger, "com.brirorex.main/quick_tile");
        quickTile.setMethodCallHandler(new QuickTileHandler(7));
        // Kept in CoreState so other code can send calls on the quick tile channel.
        CoreState.quickTileChannel = quickTile;
        new EventChannel(messenger, "com.brirorex.main/app_data").setStreamHandler(new StreamHandler() {
            @Override
            public void onListen(Object arguments, ProxySession events) {
                // The sink is non-null only while a listener is attached.
                CoreState.proxySession = events;
            }

            @Override
            public void onCancel(Object arguments) {
                CoreState.proxySession = null;
            }
        });
    }
}

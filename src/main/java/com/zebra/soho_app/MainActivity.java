/*
 * Keeps the URI of a PDF shared into the app and serves it to Dart over the "com.zebra.soho_app"
 * method channel. Both the first launch (configureFlutterEngine) and later launches (onNewIntent)
 * pass their intent to handleIntent, which stores the URI in pendingUri. A "getSharedData" call
 * reads pendingUri and clears it. onResume also clears it when the activity was opened from
 * recents.
 */
package com.zebra.soho_app;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.Objects;

public final class MainActivity extends FlutterActivity {

    /**
     * Null when nothing is pending; set only by handleIntent and cleared by onResume and by every
     * getSharedData call.
     */
    private Uri pendingUri;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        Intent intent = this.getIntent();
        this.handleIntent(intent);
        MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.zebra.soho_app");
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                handleMethodCall(MainActivity.this, call, result);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent, so onResume checks the history flag
        // of the latest launch rather than the first one.
        this.setIntent(intent);
        this.handleIntent(intent);
    }

    // Remembers the URI of a PDF shared to the app
    private void handleIntent(Intent intent) {
        Uri fileUri = null;
        // A null intent gives a null action, which fails the first test, so getType is never
        // reached. A non-matching intent leaves any earlier pendingUri unchanged.
        if (Objects.equals(intent != null ? intent.getAction() : null, Intent.ACTION_SEND) && Objects.equals(intent.getType(), "application/pdf")) {
            Parcelable streamParcelable = intent.getParcelableExtra(Intent.EXTRA_STREAM);

            if (streamParcelable instanceof Uri) {
                fileUri = (Uri) streamParcelable;
            }
            if (fileUri != null) {
                this.pendingUri = fileUri;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A launch from recents must not deliver the old shared file again
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
            this.pendingUri = null;
        }
    }

    // Hands the pending shared URI to Dart once, then clears it
    private static void handleMethodCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        if (Objects.equals(call.method, "getSharedData")) {
            if (activity.pendingUri != null) {
                // The Uri is sent as its string form, so Dart receives a String or null.
                result.success(String.valueOf(activity.pendingUri));
            } else {
                result.success(null);
            }

            activity.pendingUri = null;
        }

    }
}

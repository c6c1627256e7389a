/*
 * Drives MainActivity through Robolectric with share intents and reads back what the
 * "com.zebra.soho_app" channel's getSharedData method gives, as Dart would. A pending PDF URI is
 * handed out once and then cleared. Only ACTION_SEND with type application/pdf and an EXTRA_STREAM
 * sets it, and a launch from recents sets none. Start-up also registers the "zebra.com/core"
 * handler and asks for fine location unless it is already granted.
 */
package com.zebra.soho_app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import com.zebra.standins.Dart;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** A shared PDF reaches Dart once; start-up joins the plugin. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String PDF = "application/pdf";

    /**
     * A null type or uri leaves that part out, so tests can build intents that lack either one.
     * The explicit component makes the intent target MainActivity.
     */
    static Intent intent(String action, String type, String uri) {
        Intent i = new Intent(action).setClassName("com.zebra.soho_app", MainActivity.class.getName());
        if (type != null) i.setType(type);
        return uri == null ? i : i.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
    }

    static ActivityController<MainActivity> launch(Intent i) {
        // setup() takes the activity through create, start and resume before any channel call.
        return Robolectric.buildActivity(MainActivity.class, i).setup();
    }

    static Object shared(ActivityController<MainActivity> c) {
        // The reply's value is null when no PDF is pending.
        return new Dart(c.get()).call("com.zebra.soho_app", "getSharedData").value;
    }

    @Test
    public void sharedPdfAtLaunchIsDeliveredOnce() {
        ActivityController<MainActivity> c = launch(intent(Intent.ACTION_SEND, PDF, "content://d/a.pdf"));
        assertEquals("content://d/a.pdf", shared(c));
        // The second call gives null, which shows that delivering the URI clears it.
        assertNull(shared(c));
    }

    @Test
    public void sharedPdfThroughNewIntentIsDeliveredOnce() {
        ActivityController<MainActivity> c = launch(intent(Intent.ACTION_MAIN, null, null));
        assertNull(shared(c));
        c.newIntent(intent(Intent.ACTION_SEND, PDF, "content://d/b.pdf"));
        assertEquals("content://d/b.pdf", shared(c));
        assertNull(shared(c));
    }

    @Test
    public void otherIntentsLeaveThePendingPdf() {
        ActivityController<MainActivity> c = launch(intent(Intent.ACTION_SEND, PDF, "content://d/a.pdf"));
        // Each of these intents misses one condition: a wildcard type, the VIEW action, or no
        // stream. None of them replaces the PDF that is already pending.
        c.newIntent(intent(Intent.ACTION_SEND, "application/*", "content://d/x"));
        c.newIntent(intent(Intent.ACTION_VIEW, PDF, "content://d/y.pdf"));
        c.newIntent(intent(Intent.ACTION_SEND, PDF, null));
        assertEquals("content://d/a.pdf", shared(c));
    }

    @Test
    public void launchFromRecentsDeliversNoOldFile() {
        // An intent launched from history is an old share replayed from recents, so its stream
        // must not be delivered again.
        Intent i = intent(Intent.ACTION_SEND, PDF, "content://d/a.pdf")
                .addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        assertNull(shared(launch(i)));
    }

    @Test
    public void startUpJoinsThePluginAndAsksForLocation() {
        ActivityController<MainActivity> c = launch(intent(Intent.ACTION_MAIN, null, null));
        Dart.Reply r = new Dart(c.get()).call("zebra.com/core", "getOlsonFormatTimeZone");
        // A reply other than notImplemented shows that a handler for the core channel was
        // registered during start-up.
        assertFalse(r.notImplemented);
        assertNotNull(r.value);
        PermissionsRequest p = shadowOf(c.get()).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, p.requestedPermissions);
        assertEquals(100, p.requestCode);
    }

    @Test
    public void noLocationRequestWhenGranted() {
        // Granting the permission before launch means the activity sees it and makes no request.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertNull(shadowOf(launch(intent(Intent.ACTION_MAIN, null, null)).get()).getLastRequestedPermission());
    }
}

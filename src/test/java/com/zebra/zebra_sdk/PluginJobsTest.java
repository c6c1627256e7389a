/*
 * Calls ZebraSdkPlugin's methods on "zebra.com/core" through the Dart helper after MainActivity
 * has registered the plugin. Wi-Fi state is set through Robolectric's WifiManager shadow, the time
 * zone through the JVM default, and images are drawn with java.awt and encoded as PNG. Failures
 * come back as a reply errorCode, unknown names as notImplemented, and native log lines as maps on
 * "zebra.com/core/logging".
 */
package com.zebra.zebra_sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import com.zebra.soho_app.MainActivity;
import com.zebra.standins.Dart;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.TimeZone;
import javax.imageio.ImageIO;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/** ZebraSdkPlugin's methods on "zebra.com/core", called as Dart calls them. */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {
    static final String CORE = "zebra.com/core";
    MainActivity app;
    Dart dart;

    @Before
    public void launch() {
        Intent i = new Intent(Intent.ACTION_MAIN).setClassName("com.zebra.soho_app", MainActivity.class.getName());
        app = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        dart = new Dart(app);
    }

    @Test
    public void isBluetoothEnabledFollowsTheAdapter() {
        // The shadow adapter starts disabled, and the answer changes as soon as the adapter does,
        // so the state is read on every call.
        assertEquals(false, dart.call(CORE, "isBluetoothEnabled").value);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        assertEquals(true, dart.call(CORE, "isBluetoothEnabled").value);
    }

    /**
     * Sets both the connection info and one scan result with the same SSID and BSSID. Security can
     * only come from the scan result's capability string, since the connection info carries none.
     */
    void wifi(SupplicantState state, String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(state);
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setRssi(-60);
        WifiManager wifi = (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance(
                "Office", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -60, 2412)));
    }

    @Test
    public void currentDeviceNetworkWhenConnected() throws Exception {
        wifi(SupplicantState.COMPLETED, "Office");
        JSONObject net = new JSONObject((String) dart.call(CORE, "getCurrentDeviceNetwork").value);
        assertEquals("Office", net.getString("essid"));
        // An RSSI of -60 comes back as a strength of 80.
        assertEquals(80, net.getInt("strength"));
        // The capability string "[WPA2-PSK-CCMP][ESS]" is reported as "wpa psk".
        assertEquals("wpa psk", net.getString("security"));

        // Quotes and an apostrophe in the SSID must survive the JSON string the plugin returns.
        wifi(SupplicantState.COMPLETED, "Joe's \"Cafe\"");
        net = new JSONObject((String) dart.call(CORE, "getCurrentDeviceNetwork").value);
        assertEquals("Joe's \"Cafe\"", net.getString("essid"));
    }

    @Test
    public void currentDeviceNetworkWhenNotConnected() {
        // A DISCONNECTED supplicant gives the network error code instead of a network.
        wifi(SupplicantState.DISCONNECTED, "Office");
        assertEquals("com.zebra.exception.network", dart.call(CORE, "getCurrentDeviceNetwork").errorCode);
    }

    @Test
    public void olsonTimeZoneIsTheDefaultZone() {
        TimeZone before = TimeZone.getDefault();
        try {
            // The finally block restores the previous default so other tests in the same JVM keep
            // their zone.
            TimeZone.setDefault(TimeZone.getTimeZone("America/Denver"));
            assertEquals("America/Denver", dart.call(CORE, "getOlsonFormatTimeZone").value);
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void grayscaleDithersAPngToOneBitRows() throws Exception {
        BufferedImage img = new BufferedImage(10, 2, BufferedImage.TYPE_INT_RGB);
        // Each of the two rows is five black pixels followed by five white ones.
        for (int x = 0; x < 10; x++)
            for (int y = 0; y < 2; y++)
                img.setRGB(x, y, (x < 5 ? Color.BLACK : Color.WHITE).getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        Object bits = dart.call(CORE, "convertToGrayscale", "imageData", png.toByteArray()).value;
        // A 10-pixel row packs into two bytes, high bit first, with black as 1. Five ones and
        // three zeros make 0xF8, and the second byte holds two white pixels plus six padding bits,
        // which gives 0. The pattern repeats for row two.
        assertArrayEquals(new byte[] {(byte) 0xF8, 0, (byte) 0xF8, 0}, (byte[]) bits);
        // Without imageData the call fails with the execution error code.
        assertEquals("com.zebra.exception.execution", dart.call(CORE, "convertToGrayscale").errorCode);
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        assertTrue(dart.call(CORE, "noSuchMethod").notImplemented);
    }

    @Test
    public void nativeLogLinesArriveAsMaps() {
        Dart.Events log = dart.listen("zebra.com/core/logging");
        // The adapter is left disabled here. The expected log holds the info line that starts
        // discovery and an error line naming ConnectionException.
        assertEquals(true, dart.call(CORE, "findPrinters").value);
        Map<String, String> info = Map.of("level", "info", "message", "Starting BLE discovery");
        assertTrue(Dart.runUntil(() -> log.events.contains(info) && log.events.stream().anyMatch(e ->
                ((Map<?, ?>) e).get("level").equals("error") && e.toString().contains("ConnectionException"))));
    }
}

/*
 * Runs a whole session with the app's channels on Robolectric. MainActivity is launched by a send
 * intent that carries a PDF URI. Dart then invokes methods on the app channel and on
 * zebra.com/core, and each reply is printed. The calls follow the order the core channel needs:
 * checking Bluetooth and discovering, then connecting, then one framed request and reply, and
 * finally a disconnect.
 */
package com.zebra.soho_app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;

import com.zebra.smb.sdk.slip.SlipMessage;
import com.zebra.smb.sdk.slip.ZSlipMessage;
import com.zebra.smb.sdk.slip.ZsbMessage;
import com.zebra.standins.Dart;
import com.zebra.standins.PrinterStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on Robolectric as Android does for a PDF shared to it, and plays Dart's part
 * through the Flutter stand-in against a stand-in printer, printing each answer. Run it with
 * `mvn -q test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    private static final String APP = "com.zebra.soho_app";
    private static final String CORE = "zebra.com/core";
    private static final String PRINTER = "00:11:22:33:44:55";

    @Test
    public void start() throws Exception {
        // Switched on before the activity starts, so the Bluetooth checks made by the calls below
        // see it enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new PrinterStandIn(PRINTER, "Label printer", "V85.20.01", true);
        Intent share = new Intent(Intent.ACTION_SEND).setClassName(APP, MainActivity.class.getName())
                .setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://downloads/label.pdf"));
        Dart dart = new Dart(Robolectric.buildActivity(MainActivity.class, share).setup().get());

        // Called twice so the output shows what a second read of the same share returns.
        print("getSharedData", dart.call(APP, "getSharedData"));
        print("getSharedData", dart.call(APP, "getSharedData"));
        print("getOlsonFormatTimeZone", dart.call(CORE, "getOlsonFormatTimeZone"));
        print("isBluetoothEnabled", dart.call(CORE, "isBluetoothEnabled"));

        Dart.Events found = dart.listen("zebra.com/printer/discovery");
        print("findPrinters", dart.call(CORE, "findPrinters"));
        // The condition is that the discovery channel has delivered an event, so the cancel below
        // ends the scan early instead of after its full window.
        Dart.runUntil(() -> !found.events.isEmpty());
        System.out.println("printer found: " + found.events);
        print("cancelBluetoothDiscovery", dart.call(CORE, "cancelBluetoothDiscovery"));

        print("connectToPrinter", dart.call(CORE, "connectToPrinter", "address", PRINTER));
        // Builds the request in layers: the JSON get for appl.name as UTF-8, then ZSlipMessage
        // adds its header and CRC, then SlipMessage escapes it and ends the packet. The reply is
        // taken apart in reverse: SLIP-decoded first, then unwrapped.
        byte[] get = SlipMessage.encodePacket(ZSlipMessage.wrapMessage(ZsbMessage.getSettingsMessage("appl.name").getBytes(UTF_8)));
        Dart.Reply reply = dart.call(CORE, "sendMessageAndWaitForResponse", "address", PRINTER, "message", get);
        System.out.println("sendMessageAndWaitForResponse -> "
                + new String(ZSlipMessage.unwrapMessage(SlipMessage.decodePacket((byte[]) reply.value)), UTF_8));
        print("disconnectCurrentPrinter", dart.call(CORE, "disconnectCurrentPrinter", "address", PRINTER));
    }

    /**
     * An error code wins over notImplemented, which wins over the value, so a reply with both an
     * error and a value prints only the error.
     */
    private static void print(String method, Dart.Reply reply) {
        System.out.println(method + " -> " + (reply.errorCode != null ? "error " + reply.errorCode + ": " + reply.errorMessage
                : reply.notImplemented ? "not implemented" : reply.value));
    }
}

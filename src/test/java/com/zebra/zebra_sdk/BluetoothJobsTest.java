/*
 * Makes the plugin's Bluetooth LE calls on "zebra.com/core" through the Dart helper, against
 * PrinterStandIn printers, and listens on "zebra.com/printer/discovery" for found printers. Each
 * test enables the shadow adapter and launches MainActivity so the plugin is registered before any
 * call. Message calls carry SLIP packets around a ZSlip-wrapped JSON body, which frame builds and
 * decode reads. Asynchronous results are awaited with Dart.runUntil.
 */
package com.zebra.zebra_sdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.zebra.smb.sdk.slip.SlipMessage;
import com.zebra.smb.sdk.slip.ZSlipMessage;
import com.zebra.smb.sdk.slip.ZsbMessage;
import com.zebra.soho_app.MainActivity;
import com.zebra.standins.Dart;
import com.zebra.standins.PrinterStandIn;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The plugin's Bluetooth LE calls, as Dart makes them, against stand-in printers. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothJobsTest {

    private static final String CORE = "zebra.com/core";
    private static final String DISCOVERY = "zebra.com/printer/discovery";
    private static final String FIRST = "00:11:22:33:44:01";
    private static final String SECOND = "00:11:22:33:44:02";

    /**
     * One Dart bridge per test, bound to the activity launched in launch().
     */
    private Dart dart;

    @Before
    public void launch() {
        // The shadow adapter reports itself disabled until it is set, so it is enabled before the
        // plugin starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        dart = new Dart(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static JSONObject decode(Object reply) throws Exception {
        // Reverses frame: decodePacket removes the SLIP framing, unwrapMessage removes the ZSlip
        // wrapper, and the remaining UTF-8 bytes are parsed as JSON.
        return new JSONObject(new String(ZSlipMessage.unwrapMessage(SlipMessage.decodePacket((byte[]) reply)), UTF_8));
    }

    private static byte[] frame(String message) {
        // This is the form that sendMessageAndWaitForResponse expects in its "message" argument.
        return SlipMessage.encodePacket(ZSlipMessage.wrapMessage(message.getBytes(UTF_8)));
    }

    @Test
    public void findPrintersStreamsEachPrinterThenEnds() throws Exception {
        // The reference is dropped, so constructing a PrinterStandIn is all it takes to make that
        // printer findable.
        new PrinterStandIn(FIRST, "Label printer", "V1", true);
        Dart.Events found = dart.listen(DISCOVERY);
        // findPrinters answers true at once, and the printers arrive later on the stream.
        assertEquals(true, dart.call(CORE, "findPrinters").value);
        assertTrue(Dart.runUntil(() -> found.events.size() == 1));
        Map<?, ?> printer = (Map<?, ?>) found.events.get(0);
        assertEquals(FIRST, printer.get("address"));
        assertEquals("Label printer", printer.get("name"));
        assertEquals(PrinterStandIn.PROVISIONING_STATE, printer.get("state"));

        // Advancing the shadow clock by 10 seconds lets the scan run out and end the stream. A
        // count still at 1 shows the printer was not reported twice.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        assertTrue(Dart.runUntil(() -> found.ended));
        assertEquals(1, found.events.size());
    }

    @Test
    public void cancelBluetoothDiscoveryEndsTheStreamAndTheScan() throws Exception {
        new PrinterStandIn(FIRST, "Label printer", "V1", true);
        Dart.Events found = dart.listen(DISCOVERY);
        dart.call(CORE, "findPrinters");
        assertTrue(Dart.runUntil(() -> found.events.size() == 1));
        // The stream has already ended when the cancel call returns, since no wait is needed. The
        // scan callback's removal is awaited because it may happen later.
        assertEquals(true, dart.call(CORE, "cancelBluetoothDiscovery").value);
        assertTrue(found.ended);
        assertTrue(Dart.runUntil(() ->
                shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty()));
    }

    @Test
    public void findPrintersWithBluetoothOffGivesAStreamError() {
        // With the adapter off, the failure comes as an error on the discovery stream.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Dart.Events found = dart.listen(DISCOVERY);
        dart.call(CORE, "findPrinters");
        assertTrue(Dart.runUntil(() -> found.errors.size() == 1));
        assertTrue(found.errors.get(0).contains("Bluetooth is off"));
    }

    @Test
    public void connectToPrinterAnswersOrMapsTheFailure() throws Exception {
        new PrinterStandIn(FIRST, "Label printer", "V1", true);
        new PrinterStandIn(SECOND, "Label printer", "V1", true);
        // The third argument comes back as appl.name, as shown further down. A printer whose
        // appl.name is V1_MFG is refused with MFG_PRINTER_CONNECTED.
        new PrinterStandIn("00:11:22:33:44:03", "Factory printer", "V1_MFG", true);
        // The last argument is the bonding state, as getBondingStatus shows. This printer is not
        // bonded, so connecting to it fails with bluetooth_pairing_ignored.
        new PrinterStandIn("00:11:22:33:44:04", "New printer", "V1", false);

        assertEquals(true, dart.call(CORE, "connectToPrinter", "address", FIRST).value);
        // Connecting to SECOND while FIRST is connected still answers true.
        assertEquals(true, dart.call(CORE, "connectToPrinter", "address", SECOND).value);
        Dart.Reply factory = dart.call(CORE, "connectToPrinter", "address", "00:11:22:33:44:03");
        assertEquals("MFG_PRINTER_CONNECTED", factory.errorCode);

        assertEquals(true, dart.call(CORE, "connectToPrinter", "address", FIRST).value);
        // After FIRST is connected again, asking to disconnect SECOND fails with
        // printer_connection. Only the printer from the last connect counts as current.
        assertEquals("com.zebra.exception.printer_connection",
                dart.call(CORE, "disconnectCurrentPrinter", "address", SECOND).errorCode);
        assertEquals(true, dart.call(CORE, "disconnectCurrentPrinter", "address", FIRST).value);
        assertEquals("com.zebra.exception.bluetooth_pairing_ignored",
                dart.call(CORE, "connectToPrinter", "address", "00:11:22:33:44:04").errorCode);
    }

    @Test
    public void connectedPrinterIsKnownUntilItIsDisconnected() throws Exception {
        new PrinterStandIn(FIRST, "Label printer", "V1", true);
        // The controller is used directly, without the channel, and is given the application
        // context before it connects.
        PrinterConnectionController controller = new PrinterConnectionController();
        controller.setContext(RuntimeEnvironment.getApplication());
        controller.tryToConnect(FIRST);
        assertEquals(FIRST, controller.getPrinter(FIRST).address);
        controller.disconnect();
        // After disconnect, the no-argument getPrinter throws instead of giving a stale printer.
        assertThrows(PrinterConnectionController.PrinterConnectionException.class, controller::getPrinter);
    }

    @Test
    public void sendMessageAndWaitForResponseAnswersThePrintersReply() throws Exception {
        new PrinterStandIn(FIRST, "Label printer", "V85.20.01", true);
        byte[] get = frame(ZsbMessage.getSettingsMessage("appl.name"));
        // ZsbMessage.id is read right after the message is built, before any other message, so it
        // matches the id the reply must echo.
        int id = ZsbMessage.id;
        Object reply = dart.call(CORE, "sendMessageAndWaitForResponse", "address", FIRST, "message", get).value;
        JSONObject response = decode(reply);
        assertEquals(id, response.getInt("id"));
        // "V85.20.01" is the third constructor argument, echoed back as appl.name.
        assertEquals("V85.20.01", response.getJSONObject("result").getString("appl.name"));
    }

    @Test
    public void waitForResponseReceivesWhatThePrinterSendsLater() throws Exception {
        // With no printer connected, a 100 ms wait fails with the io error code.
        assertEquals("com.zebra.exception.io", dart.call(CORE, "waitForResponse", "timeout", 100).errorCode);

        new PrinterStandIn(FIRST, "Label printer", "V1", true);
        Object started = dart.call(CORE, "sendMessageAndWaitForResponse", "address", FIRST,
                "message", frame(ZsbMessage.wlanStartScanMessage())).value;
        // The reply to the start-scan message has a null result. The scan's outcome arrives later
        // as a separate message, which waitForResponse collects with a status of "success".
        assertTrue(decode(started).isNull("result"));
        Object notice = dart.call(CORE, "waitForResponse", "timeout", 5000).value;
        assertEquals("success", decode(notice).getJSONObject("params").getString("status"));
    }

    @Test
    public void getBondingStatusTellsWhetherThePhoneIsBonded() throws Exception {
        new PrinterStandIn(FIRST, "Label printer", "V1", true);
        new PrinterStandIn(SECOND, "Label printer", "V1", false);
        // The bonding status follows the last PrinterStandIn argument: true for FIRST, false for
        // SECOND.
        assertEquals(true, dart.call(CORE, "getBondingStatus", "address", FIRST).value);
        assertEquals(false, dart.call(CORE, "getBondingStatus", "address", SECOND).value);
    }
}

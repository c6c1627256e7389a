/*
 * Keeps one shared Bluetooth LE link to a printer and runs each printer or Wi-Fi operation on a
 * new background thread, which reports back through a callback with onUpdate, onError and
 * onFinished methods. connect opens or reopens the link under a reentrant lock and rejects
 * firmware whose name contains "_MFG". tryToConnect turns connect into a blocking call that the
 * other workers use first. Text requests are wrapped, SLIP-encoded and sent, and the reply is read
 * until its last byte is the SLIP END byte, then decoded back to a JSON string. setContext must be
 * called before connect or isBluetoothEnabled, because both read the stored context.
 */
package com.zebra.zebra_sdk;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.zebra.smb.sdk.ConnectionException;
import com.zebra.smb.sdk.DiscoveredPrinter;
import com.zebra.smb.sdk.ResponseValidator;
import com.zebra.smb.sdk.btleComm.BluetoothLeConnection;
import com.zebra.smb.sdk.btleComm.BluetoothLeDiscoverer;
import com.zebra.smb.sdk.graphics.ZebraImageFactory;
import com.zebra.smb.sdk.graphics.internal.DitheredImageProvider;
import com.zebra.smb.sdk.graphics.internal.ZebraImageAndroid;
import com.zebra.smb.sdk.slip.SlipMessage;
import com.zebra.smb.sdk.slip.ZSlipMessage;
import com.zebra.smb.sdk.slip.ZsbMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Year;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;
import java.time.zone.ZoneOffsetTransitionRule;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Provide an interface to start, maintain and stop connection. Allow to
 * send message to the printer.
 */
@SuppressWarnings("WeakerAccess")
class PrinterConnectionController {

    /**
     * Pause between reads in the polling loops of getWifiStatus and startWifiScanning, so that
     * they don't spin while waiting for printer data.
     */
    private static final int BUSY_WAIT_SLEEP_MILLIS = 20;
    private static final String TAG = "PrinterConnController";

    /**
     * Tokens that getScanResultCapability looks for inside ScanResult.capabilities;
     * capabilityToSecurityType maps them onto the SECURITY_ labels below.
     */
    public static final String OPEN = "OPEN";
    public static final String WPS = "WPS";
    public static final String ESS = "ESS";
    public static final String WEP = "WEP";
    public static final String WPA = "WPA";
    public static final String WPA2 = "WPA2";
    public static final String WPA_EAP = "WPA-EAP";
    public static final String IEEE8021X = "IEEE8021X";
    /**
     * Labels placed in the "security" field of the JSON from getCurrentDeviceNetwork and returned
     * by securityFromScanResult; callers must match these exact strings.
     */
    public static final String SECURITY_OPEN = "open";
    public static final String SECURITY_WPA_PSK = "wpa psk";
    public static final String SECURITY_ENTERPRISE = "enterprise";
    public static final String SECURITY_UNSUPPORTED = "unsuported";

    /**
     * Held by connect for its whole open sequence and by disconnect, so replacing and closing the
     * link can't interleave; being reentrant lets connect call disconnect while it already holds
     * the lock.
     */
    private final ReentrantLock connectionLock = new ReentrantLock();
    /**
     * The single shared link; connect replaces it, disconnect sets it to null only after close
     * succeeds, and most senders read it without taking the lock.
     */
    private BluetoothLeConnection connection;
    /**
     * Set at the end of a connect that threw nothing; getPrinter throws while it is null.
     */
    private DiscoveredPrinter printer;
    /**
     * Used to build new connections and to reach the Bluetooth service; null until setContext is
     * called.
     */
    private Context context;
    /**
     * MAC of the current link, or "" when none, so comparing any real MAC against it fails while
     * disconnected.
     */
    private String address = "";
    private String serial_number = "";
    /**
     * This is refreshed only when connect creates a new connection. Reopening keeps the earlier
     * value.
     */
    private String fwVersion = "";

    /**
     * Create new connection and stores connection reference
     *
     * @param address  MAC address of the printer.
     * @param callback Callback interface to return connection result
     */
    void connect(final String address, final IConnectCallback callback) {
        // Returns at once; every result, including errors, arrives later through the callback on
        // this new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Taken inside the try so the finally below releases it on both the success
                    // path and the ConnectionException path.
                    connectionLock.lock();

                    // Any running BLE discovery is stopped before a link is opened.
                    BluetoothLeDiscoverer.cancelBluetoothDiscovery();

                    // If printer present
                    if (connection != null) {
                        // Different printer
                        if (!PrinterConnectionController.this.address.equals(address)) {
                            // Runs while this thread holds the lock; the reentrant lock lets
                            // disconnect take and release it again, leaving the hold count at one
                            // for the finally below.
                            disconnect();

                            connection = new BluetoothLeConnection(address, context);
                            PrinterConnectionController.this.address = address;
                            connection.open();

                            // The firmware name comes from the "appl.name" setting;
                            // rejectPrintersInManufacturingMode disconnects and throws, so the
                            // catch below reports it through onError.
                            fwVersion = getFirmwareVersion();
                            if (fwVersion.contains("_MFG")) {
                                rejectPrintersInManufacturingMode(address);
                            }
                        }
                        // Existing connection needs to be reopened
                        else {
                            // Same MAC: the existing connection object is opened again and
                            // fwVersion keeps its earlier value.
                            connection.open();
                        }
                    }
                    // No printer present
                    else {
                        connection = new BluetoothLeConnection(address, context);
                        PrinterConnectionController.this.address = address;
                        connection.open();

                        // For newly created connections make sure that printer is not in the manufacturing mode
                        fwVersion = getFirmwareVersion();
                        if (fwVersion.contains("_MFG")) {
                            rejectPrintersInManufacturingMode(address);
                        }
                    }
                    // Reached only when no exception was thrown, so getPrinter succeeds only after
                    // a completed connect.
                    printer = new DiscoveredPrinter(address);

                } catch (ConnectionException e) {
                    // Order on failure: the error is logged, onError is called, then disconnect
                    // clears the state; if the MFG check already disconnected, connection is null
                    // and the second disconnect only locks and unlocks.
                    e.printStackTrace();
                    Log.i(TAG, e.getMessage());
                    callback.onError(e);
                    disconnect();
                } finally {
                    connectionLock.unlock();
                }
                // Checked after the lock is released; on the failure path disconnect has nulled
                // the link when close worked, so onUpdate is skipped and only onFinished follows.
                if (connection != null && connection.isConnected()) {
                    callback.onUpdate(connection);
                }

                // tryToConnect releases its latch here, so this call must be reached for blocking
                // callers to resume.
                callback.onFinished();
            }
        }).start();
    }

    @Deprecated
    void connectToGRPC(final String address, final String location, final String customer, final IGRPCSetupCallback callback) {
        // Blocks on tryToConnect, then writes the two weblink settings and a restart;
        // onUpdate(true) is sent only when every step returned without an exception.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    addGRPCConfiguration(tryToConnect(address), location, customer);
                    callback.onUpdate(true);
                } catch (ConnectionException | InterruptedException | PrinterConnectionException e) {
                    e.printStackTrace();
                    callback.onError(e);
                } finally {
                    callback.onFinished();
                }
            }
        }).start();
    }

    /**
     * Decodes the bytes with BitmapFactory, wraps the bitmap as a printer SDK image and writes a
     * threshold-dithered copy into a memory buffer, whose bytes are returned.
     */
    public byte[] convertToGrayscale(byte[] imageBytes) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        ZebraImageAndroid img = (ZebraImageAndroid) ZebraImageFactory.getImage(bitmap);

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        DitheredImageProvider.getThresheldDitheredImage(img, outStream);

        return outStream.toByteArray();
    }

    /**
     * Returns the firmware name read by the last connect that created a new connection, or "" if
     * none has.
     */
    public String currentFirmwareVersion() {
        return fwVersion;
    }

    /**
     * Get rid of printer reference.
     */
    void disconnect() {
        // The lock is released on both branches; when close throws, the connection, printer and
        // address are all kept and the error is only logged.
        connectionLock.lock();

        if (connection != null) {
            try {
                connection.close();

                connection = null;
                printer = null;
                address = "";
            } catch (ConnectionException e) {
                Log.i(TAG, "COMM ERROR! disconnecting from connection: " + e.getLocalizedMessage());
            } finally {
                connectionLock.unlock();
            }
        } else {
            connectionLock.unlock();
        }
    }

    /**
     * Get rid of chosen printer reference on a background thread.
     *
     * @param MAC address of the printer.
     */
    void disconnect(String MAC) throws PrinterConnectionException {
        // The MAC is checked right away on the caller's thread, so with nothing connected (address
        // "") any real MAC throws; the close itself runs on a background thread.
        if (!MAC.equals(address)) {
            throw new PrinterConnectionException("You are trying to disconnect printer that is not connected");
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                disconnect();
            }
        }).start();
    }

    /**
     * Asks the discoverer whether the MAC is bonded and reports the boolean; any exception goes to
     * onError, and onFinished always follows.
     */
    public void getBondingStatus(final String address, final IBondingStatusCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean result = BluetoothLeDiscoverer.isBonded(address);
                    callback.onUpdate(result);

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                } finally {
                    callback.onFinished();
                }
            }
        }).start();
    }

    /**
     * Get wifi config from the current connected network WITHOUT requesting it from printer
     *
     * @param context  Context to get wifi list.
     * @param callback Callback interface to return wifi state
     *                 with following JSON string:
     *                 { "essid":"", "strength":100, "security": "" }
     *                 security can be: open, wpa psk, enterprise, unsuported
     */
    void getCurrentDeviceNetwork(final Activity context, final IWifiListCallback callback) {
        // Reads the phone's own Wi-Fi state; nothing is requested from the printer.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();

                    // Only a COMPLETED supplicant state counts as connected; any other state is
                    // reported as the CURRENT_DEVICE_WIFI_ERROR error.
                    if (connectionInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                        String essid = connectionInfo.getSSID();
                        //maps RSSI from -100 <-> -50 to 0 <-> 100
                        int strength = Math.min(Math.max(2 * (connectionInfo.getRssi() + 100), 0), 100);

                        // Kept when neither the scan results nor the saved configurations contain
                        // the current network.
                        String security = SECURITY_UNSUPPORTED;

                        // get security from scan result
                        for (ScanResult result : wifiManager.getScanResults()) {
                            // The access point is matched by BSSID, and the first match ends the
                            // search.
                            if (result.BSSID.equals(connectionInfo.getBSSID())) {
                                security = capabilityToSecurityType(getScanResultCapability(result));
                                break;
                            }
                        }

                        // get security from configuration
                        for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
                            // A matching saved configuration overrides the scan-based value;
                            // WPA_PSK is tested first, then WPA_EAP or IEEE8021X, then an empty
                            // first WEP key means open.
                            if (config.networkId == connectionInfo.getNetworkId()) {
                                if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                                    security = SECURITY_WPA_PSK;
                                } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                                    security = SECURITY_ENTERPRISE;
                                } else if (config.wepKeys[0] == null) {
                                    security = SECURITY_OPEN;
                                } else {
                                    security = SECURITY_UNSUPPORTED;
                                }
                                break;
                            }
                        }

                        // WifiInfo.getSSID() wraps a UTF-8 name in double quotes; those are dropped
                        // and the name is quoted as a JSON string.
                        String data = "{ \"essid\":" + JSONObject.quote(essid.replaceAll("^\"(.*)\"$", "$1")) + ", \"strength\":" + strength + ", \"security\": \"" + security + "\" }";
                        // Example: getSSID() returning "Office" in quotes yields {
                        // "essid":"Office", "strength":70, "security": "wpa psk" }.
                        callback.onUpdate(data);
                    } else {
                        callback.onError(new Exception("CURRENT_DEVICE_WIFI_ERROR"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                } finally {
                    callback.onFinished();
                }
            }
        }).start();

    }

    /**
     * Returns the ID of the JVM default TimeZone, a region name such as "Europe/Paris"; the catch
     * passes any exception on unchanged.
     */
    public String getOlsonFormatTimeZone() {
        try {
            TimeZone defaultTimezone = TimeZone.getDefault();
            return defaultTimezone.getID();
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Return printer
     *
     * @return DiscoveredPrinter object if it's connected.
     * @throws PrinterConnectionException if printer has not been connected yet.
     */
    public DiscoveredPrinter getPrinter() throws PrinterConnectionException {
        // Throws before the first successful connect and after a disconnect whose close succeeded.
        if (printer == null) {
            throw new PrinterConnectionException("There is no connected printer");
        }
        return printer;
    }

    /**
     * Return printer
     *
     * @return DiscoveredPrinter object if it's connected.
     * @throws PrinterConnectionException if printer has not been connected yet or you are trying to access different printer.
     */
    public DiscoveredPrinter getPrinter(String MAC) throws PrinterConnectionException {
        // The MAC test runs before the null test, so with nothing connected (address "") a real
        // MAC gets the "different printer" message instead of "no connected printer".
        if (!MAC.equals(address)) {
            throw new PrinterConnectionException("You are trying to access different printer");
        }
        return getPrinter();
    }

    /**
     * Returns serial number of the printer.
     *
     * @return Serial number.
     */
    @Deprecated
    String getSerialNumber() throws ConnectionException {
        // Sends a settings read on the current link and expects
        // {"result":{"device.serial_number":...}}; a null or empty reply, a JSON error or a
        // missing key all become a ConnectionException that carries only the message.
        try {
            String response = sendMessage(connection, ZsbMessage.getSettingsMessage("device.serial_number"));

            if (response == null) {
                throw new ConnectionException("Empty response from printer while requesting serial number.");
            }

            JSONObject responseObject;
            JSONObject resultJsonObject;
            String serial;

            if (response.length() > 0) {
                responseObject = new JSONObject(response);
                resultJsonObject = responseObject.getJSONObject("result");
                serial = resultJsonObject.getString("device.serial_number");
                return serial;
            } else {
                throw new ConnectionException("Empty response from printer while requesting serial number.");
            }
        } catch (Exception e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    @Deprecated
    String getUniqueID() throws ConnectionException {
        // Same request-and-parse pattern as getSerialNumber, for the
        // "weblink.server_connector.unique_id" setting.
        try {
            String response = sendMessage(connection, ZsbMessage.getSettingsMessage("weblink.server_connector.unique_id"));

            if (response == null) {
                throw new ConnectionException("Empty response from printer while requesting unique ID.");
            }

            JSONObject responseObject;
            JSONObject resultJsonObject;
            String uniqueId;

            if (response.length() > 0) {
                responseObject = new JSONObject(response);
                resultJsonObject = responseObject.getJSONObject("result");
                uniqueId = resultJsonObject.getString("weblink.server_connector.unique_id");
                return uniqueId;
            } else {
                throw new ConnectionException("Empty response from printer while requesting unique ID.");
            }
        } catch (Exception e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    /**
     * Get wifi status of printer.
     *
     * @param MAC      MAC address of the printer.
     * @param callback Callback interface to return wifi status
     */
    @Deprecated
    void getWifiStatus(final String MAC, final IWifiStatusCallback callback) {
        // Connects through tryToConnect and then runs the same 60-second association poll as
        // getWifiStatus(BluetoothLeConnection), reporting the result through the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BluetoothLeConnection connection = tryToConnect(MAC);
                    long startTime = System.currentTimeMillis();
                    // The deadline is only checked between steps, so a final 3-second wait or send
                    // can run past it.
                    long giveUpTime = startTime + (60 * 1000);
                    boolean associated = false;
                    String msgString;

                    while (System.currentTimeMillis() <= giveUpTime) {
                        msgString = sendMessage(connection, ZsbMessage.wlanGetStatusMessage());

                        // An empty reply means nothing arrived yet; the link is read every 20 ms
                        // until text appears or the deadline passes.
                        while (msgString.isEmpty() && System.currentTimeMillis() <= giveUpTime) {
                            sleep(BUSY_WAIT_SLEEP_MILLIS);
                            msgString = readResponse(connection);
                        }

                        if (!msgString.isEmpty()) {
                            Log.i(TAG, "WiFi status: " + msgString);

                            // Both sides are upper-cased so the key and value match in any case; a
                            // space after the colon would not match.
                            if (msgString.toUpperCase().contains("\"associated\":true".toUpperCase())) {
                                associated = true;
                                break;
                            } else {
                                sleep(3000);
                            }
                        }
                        sleep(BUSY_WAIT_SLEEP_MILLIS);
                    }
                    callback.onUpdate(associated);

                } catch (Exception e) {
                    callback.onError(e);
                } finally {
                    callback.onFinished();
                }
            }
        }).start();
    }

    /**
     * Builds a POSIX TZ string such as "std offset dst,Mm.w.d/time,Mm.w.d/time" from a TimeZone;
     * setupRTC sends it as "rtc.timezone".
     */
    @Deprecated
    static public String generatePosixTimeRuleWithTimeZone(TimeZone tz) {
        // Negative sign is expected as posix format is the invert time zone
        int hoursoffset = -tz.getRawOffset() / 3600000;
        // Integer division truncates: UTC-5 (raw -18000000) gives 5, and UTC+5:30 (raw 19800000)
        // gives -5, with the 30 minutes added below.
        String stdbefore = Integer.toString(hoursoffset);

        // Short display name with non-letters removed, using the daylight name when the zone
        // observes DST; the result depends on the default locale.
        String stdafter = tz.getDisplayName(tz.observesDaylightTime(), TimeZone.SHORT).replaceAll("[^a-zA-Z]", "");
        // Example: raw +5:30 gives 19800000 % 3600000 = 1800000 ms, which is 30 minutes, so
        // stdbefore becomes "-5:30".
        int minSinceLastHourStd = (Math.abs(tz.getRawOffset()) % 3600000) / 60000;
        if (minSinceLastHourStd != 0) {
            stdbefore = stdbefore + ":" + minSinceLastHourStd;
        }

        // Each transition rule fills one part: the rule whose offset grows (DST start) sets
        // weekbefore, and the other (DST end) sets weekafter, so the start always comes first in
        // the output whatever order the rules arrive in.
        if (tz.observesDaylightTime()) {
            String weekbefore = "";
            String weekafter = "";

            Iterator<ZoneOffsetTransitionRule> iterator = tz.toZoneId().getRules().getTransitionRules().iterator();
            while (iterator.hasNext()) {
                ZoneOffsetTransitionRule zoneOffsetTransitionRule = iterator.next();
                int dayMonth = zoneOffsetTransitionRule.getMonth().getValue();
                //posix format expects Sunday to be 0 and isn't prefixed with a zero for single digit numbers.
                // other days are returned correctly..
                int dayWeak = zoneOffsetTransitionRule.getDayOfWeek().getValue() % 7;

                // Use next year's transition when this year's one has already passed
                int transitionYear;
                // True when the rule's month and day are before today, or it is today and its time
                // is not after now; then next year's transition is used. A negative day indicator
                // (a "last day" rule) always counts as passed within its own month.
                if (zoneOffsetTransitionRule.getMonth().getValue() <= LocalDate.now().getMonth().getValue() && (zoneOffsetTransitionRule.getMonth().getValue() != LocalDate.now().getMonthValue() || zoneOffsetTransitionRule.getDayOfMonthIndicator() <= LocalDate.now().getDayOfMonth()) && (zoneOffsetTransitionRule.getMonth().getValue() != LocalDate.now().getMonthValue() || zoneOffsetTransitionRule.getDayOfMonthIndicator() != LocalDate.now().getDayOfMonth() || !zoneOffsetTransitionRule.getLocalTime().isAfter(LocalTime.now()))) {
                    transitionYear = Year.now(tz.toZoneId()).getValue() + 1;
                } else {
                    transitionYear = Year.now(tz.toZoneId()).getValue();
                }
                // Weeks start on Sunday and need seven days in the month, so days before the first
                // Sunday are week 0; for example, the first Sunday of March 2024 is the 3rd, so
                // Sunday 10 March is week 2, giving M3.2.0.
                WeekFields weekFields = WeekFields.of(DayOfWeek.SUNDAY, 7);
                // The week comes from the real date in the chosen year, so a last-Sunday rule
                // gives 4 or 5 depending on that year's calendar.
                int weekElement = zoneOffsetTransitionRule.createTransition(transitionYear).getDateTimeBefore().get(weekFields.weekOfMonth());

                if (zoneOffsetTransitionRule.getOffsetBefore().getTotalSeconds() < zoneOffsetTransitionRule.getOffsetAfter().getTotalSeconds()) {

                    weekbefore = "," + "M" + dayMonth + "." + weekElement + "." + dayWeak + "/";
                    // A UTC-defined start is moved to local standard time; for a zone at UTC+1,
                    // hoursoffset is -1, so a 01:00 UTC rule becomes 02:00:00.
                    if (zoneOffsetTransitionRule.getTimeDefinition() == ZoneOffsetTransitionRule.TimeDefinition.UTC) {
                        weekbefore = weekbefore + zoneOffsetTransitionRule.getLocalTime().plusHours(hoursoffset * -1).plusMinutes(minSinceLastHourStd).format(DateTimeFormatter.ISO_LOCAL_TIME);
                    } else {
                        weekbefore = weekbefore + zoneOffsetTransitionRule.getLocalTime().format(DateTimeFormatter.ISO_LOCAL_TIME);
                    }

                } else {
                    weekafter = "," + "M" + dayMonth + "." + weekElement + "." + dayWeak + "/";

                    // The end of daylight saving is expressed in daylight (wall) time
                    if (zoneOffsetTransitionRule.getTimeDefinition() == ZoneOffsetTransitionRule.TimeDefinition.WALL) {
                        weekafter = weekafter + zoneOffsetTransitionRule.getLocalTime().format(DateTimeFormatter.ISO_LOCAL_TIME);
                    } else if (zoneOffsetTransitionRule.getTimeDefinition() == ZoneOffsetTransitionRule.TimeDefinition.UTC) {
                        // A UTC-defined end adds one hour of daylight shift plus the standard
                        // offset; for a zone at UTC+1 a 01:00 UTC rule becomes 03:00:00. The
                        // daylight shift is fixed at one hour here and in the STANDARD branch
                        // below.
                        weekafter = weekafter + zoneOffsetTransitionRule.getLocalTime().plusHours(1).plusHours(hoursoffset * -1).plusMinutes(minSinceLastHourStd).format(DateTimeFormatter.ISO_LOCAL_TIME);
                    } else {
                        weekafter = weekafter + zoneOffsetTransitionRule.getLocalTime().plusHours(1).format(DateTimeFormatter.ISO_LOCAL_TIME);
                    }
                }
            }
            // Joins the standard short name, the inverted offset, the daylight name and the two
            // rules, as in "CET-1CEST,M3.5.0/02:00:00,M10.4.0/03:00:00", where the week digits
            // follow the chosen year.
            return tz.getDisplayName(false, TimeZone.SHORT).replaceAll("[^a-zA-Z]", "") + stdbefore + stdafter + weekbefore + weekafter;
        }

        // Without DST the name comes before the offset; a zone at UTC-5 whose short name is EST
        // gives "EST5".
        return stdafter + stdbefore;
    }

    /**
     * Encodes like sendMessage (default-charset bytes, wrapped, SLIP-encoded) but only writes; no
     * pending data is drained and no reply is read.
     */
    private void sendMessageWithoutRead(BluetoothLeConnection connection, String msg) throws ConnectionException {
        Log.i(TAG, "Sending without read: " + msg);

        byte[] msgBytes = msg.getBytes();
        byte[] msgWrapped = ZSlipMessage.wrapMessage(msgBytes);

        // send SLIP packet
        byte[] responseSlip = SlipMessage.encodePacket(msgWrapped);
        connection.write(responseSlip);
    }

    /**
     * Needs setContext to have been called; it asks the app-level BluetoothManager whether its
     * adapter is on.
     */
    public boolean isBluetoothEnabled() {
        BluetoothManager manager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        return manager.getAdapter().isEnabled();
    }

    /**
     * The bytes are sent unchanged, with no wrapping or SLIP encoding, and the raw reply bytes are
     * returned without decoding; the same timeOut is passed for both timeout arguments.
     */
    public void sendMessageAndWaitForResponse(final String MAC, final byte[] message, final int timeOut, final IResponseReceivedCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] responseBSON;
                    tryToConnect(MAC);

                    // clean up the socket before sending message
                    connection.read();

                    // Uses the field connection, which tryToConnect has just set or confirmed; the
                    // reply counts as complete only when it ends with the SLIP END byte.
                    responseBSON = connection.sendAndWaitForValidResponse(message, timeOut, timeOut, new JsonResponseValidator());
                    if (responseBSON != null && responseBSON.length > 0) {
                        Log.i(TAG, "Response: " + new String(responseBSON));
                    } else {
                        Log.i(TAG, "Empty response from printer");
                    }
                    callback.onUpdate(responseBSON);

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                } finally {
                    callback.onFinished();
                }
            }
        }).start();
    }

    /**
     * Must be called before connect or isBluetoothEnabled; every new BluetoothLeConnection gets
     * this context.
     */
    void setContext(Context context) {
        this.context = context;
    }

    @Deprecated
    void setupWifi(final String MAC, final WIFIConnectionInformation wifiInformation, final IWifiSetupCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BluetoothLeConnection connection = tryToConnect(MAC);

                    addWifiConfiguration(connection, wifiInformation);
                    connectToWifi(connection, wifiInformation);

                    sleep(1000);
                    boolean isConnected = getWifiStatus(connection);

                    if (isConnected) {
                        setupRTC(connection);
                    }

                    callback.onUpdate(isConnected);
                } catch (ConnectionException | InterruptedException | PrinterConnectionException e) {
                    e.printStackTrace();
                    callback.onError(e);
                } finally {
                    callback.onFinished();
                }
            }
        }).start();
    }

    /**
     * Interruption is swallowed, and Thread.sleep clears the interrupt flag when it throws, so the
     * polling loops run on to their own deadlines.
     */
    protected void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ie) {
        }
    }

    /**
     * Blocking front end to connect: it returns the existing link when it is open to the same MAC;
     * otherwise it starts connect and waits for its onFinished.
     */
    BluetoothLeConnection tryToConnect(final String MAC) throws PrinterConnectionException, InterruptedException {
        // try to create a connection
        final PrinterConnectionException[] connectionException = new PrinterConnectionException[1];
        if (connection != null && connection.isConnected() && connection.getMACAddress().equals(MAC)) {
            return connection;
        }

        final CountDownLatch latch = new CountDownLatch(1);

        connect(MAC, new IConnectCallback() {
            @Override
            public void onUpdate(BluetoothLeConnection updateConnection) {
                // Assigns the same object connect already stored, so the returned field matches
                // what connect opened.
                connection = updateConnection;
            }

            @Override
            public void onFinished() {
                latch.countDown();
            }

            @Override
            public void onError(Exception e) {
                // Only the message is kept; the ConnectionException is rethrown below as a
                // PrinterConnectionException.
                connectionException[0] = new PrinterConnectionException(e.getMessage());
            }
        });

        // Waits with no timeout; an interrupt while waiting propagates as InterruptedException.
        latch.await();

        if (connectionException[0] != null) {
            throw (connectionException[0]);
        }

        return connection;
    }

    /**
     * Waits on the current link without connecting first; with no link the resulting exception is
     * caught and sent to onError. The raw reply bytes are passed on undecoded.
     */
    public void waitForResponse(final int timeOut, final IResponseReceivedCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    byte[] responseSlip;
                    connection.waitForData(timeOut);
                    responseSlip = connection.read();

                    if (responseSlip != null && responseSlip.length > 0) {
                        Log.i(TAG, "Response: " + new String(responseSlip));
                    } else {
                        Log.i(TAG, "Empty response from printer");
                    }

                    callback.onUpdate(responseSlip);

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                } finally {
                    callback.onFinished();
                }
            }
        }).start();
    }

    @Deprecated
    private void addGRPCConfiguration(BluetoothLeConnection connection, String grpcLocation, String grpcCustomer) throws ConnectionException {
        try {
            HashMap<String, String> grpcSettings = new HashMap<>();
            grpcSettings.put("weblink.server_connector.customer_id", grpcCustomer);
            grpcSettings.put("weblink.server_connector.location", grpcLocation);

            sendMessage(connection, ZsbMessage.setSettingsMessage(grpcSettings));
            sendMessage(connection, ZsbMessage.weblinkRestartMessage());

        } catch (ConnectionException e) {
            throw e;
        } catch (Exception e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    @Deprecated
    private void addWifiConfiguration(BluetoothLeConnection connection, WIFIConnectionInformation wifiInfo) throws ConnectionException {
        try {
            String msg = ZsbMessage.wlanAddConfigurationMessageDhcp(wifiInfo.essid, wifiInfo.priority, wifiInfo.security, wifiInfo.psk);
            // the message carries the network key, so it is not logged
            sendMessage(connection, msg, false);
        } catch (ConnectionException e) {
            throw e;
        } catch (Exception e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    /**
     * WEP, WPA and WPA2 all map to "wpa psk"; an empty capability (no token found) maps to
     * "unsuported".
     */
    private static String capabilityToSecurityType(String capability) {
        if (capability.equals(WEP) || capability.equals(WPA) || capability.equals(WPA2)) {
            return SECURITY_WPA_PSK;
        } else if (capability.equals(WPA_EAP) || capability.equals(IEEE8021X)) {
            return SECURITY_ENTERPRISE;
        } else if (capability.equals(OPEN)) {
            return SECURITY_OPEN;
        } else {
            return SECURITY_UNSUPPORTED;
        }
    }

    @Deprecated
    private void connectToWifi(BluetoothLeConnection connection, WIFIConnectionInformation wifiInfo) throws ConnectionException {
        try {
            String msg = ZsbMessage.wlanConnectMessage(wifiInfo.essid);
            sendMessage(connection, msg);
        } catch (ConnectionException e) {
            throw e;
        } catch (Exception e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    @Deprecated
    private String getFirmwareVersion() throws ConnectionException {
        try {
            String response = sendMessage(connection, ZsbMessage.getSettingsMessage("appl.name"));
            if (response != null) {
                if (response.length() > 0) {
                    return new JSONObject(response).getJSONObject("result").getString("appl.name");
                } else {
                    throw new ConnectionException("Empty response from printer while requesting firmware version.");
                }
            } else {
                throw new ConnectionException("Empty response from printer while requesting firmware version.");
            }
        } catch (Exception e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    @Deprecated
    private String getKnownWifiNetworks(BluetoothLeConnection connection) throws ConnectionException {
        try {
            String essidListJson = sendMessage(connection, ZsbMessage.wlanListEssidsMessage());
            if (essidListJson.toLowerCase().contains("\"id\":" + ZsbMessage.id)) {
                return essidListJson;
            } else {
                return "";
            }
        } catch (ConnectionException e) {
            throw e;
        } catch (Exception e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    private static String getScanResultCapability(ScanResult scanResult) {
        String capability = scanResult.capabilities;

        String[] secTypes = {WEP, WPA, WPA2, WPA_EAP, IEEE8021X};
        // Tokens are tried from the end of the array, so IEEE8021X, WPA-EAP and WPA2 win over WPA
        // and WEP: "[WPA2-PSK-CCMP][ESS]" gives WPA2, and "[WPA-EAP-CCMP]" gives WPA-EAP.
        for (int i = secTypes.length - 1; i >= 0; i--) {
            if (capability.contains(secTypes[i])) {
                return secTypes[i];
            }
        }

        // With no security token, ESS alone is enough to count as open; a string with neither
        // gives "".
        if (capability.contains(ESS) || (capability.contains(ESS) && capability.contains(WPS))) {
            return OPEN;
        }

        return "";
    }

    /**
     * One read with no waiting; bytes present are SLIP-decoded, unwrapped and turned into text,
     * while null or no bytes give "".
     */
    private String readResponse(BluetoothLeConnection connection) throws ConnectionException {
        String response;
        byte[] responseSlip = connection.read();
        if (responseSlip != null && responseSlip.length > 0) {
            response = new String(ZSlipMessage.unwrapMessage(SlipMessage.decodePacket(responseSlip)));
            Log.i(TAG, "Response: " + response);
        } else {
            response = "";
        }

        return response;
    }

    @Deprecated
    private void rejectPrintersInManufacturingMode(String MAC) throws ConnectionException {
        disconnect();
        throw new ConnectionException(String.format("MFG printer rejected,{[%s]}", MAC));
    }

    /**
     * Logs the full request text; use the three-argument form for messages that carry keys.
     */
    private String sendMessage(BluetoothLeConnection connection, String msg) throws ConnectionException {
        return sendMessage(connection, msg, true);
    }

    /**
     * Steps: log, encode, drain pending bytes so an older reply is not taken as this one, send and
     * wait for an END-terminated reply, then decode it; a missing reply gives "" instead of an
     * exception.
     */
    private String sendMessage(BluetoothLeConnection connection, String msg, boolean logMessage) throws ConnectionException {
        Log.i(TAG, "Sending: " + (logMessage ? msg : "<redacted>"));
        byte[] msgBytes = msg.getBytes();
        byte[] msgWrapped = ZSlipMessage.wrapMessage(msgBytes);

        // send SLIP packet
        byte[] responseSlip = SlipMessage.encodePacket(msgWrapped);
        // clean up the socket before sending message
        connection.read();
        // The request variable is reused to hold the reply bytes.
        responseSlip = connection.sendAndWaitForValidResponse(responseSlip, 6000, 5000, new JsonResponseValidator());

        String response;

        if (responseSlip != null && responseSlip.length > 0) {
            response = new String(ZSlipMessage.unwrapMessage(SlipMessage.decodePacket(responseSlip)));
            Log.i(TAG, "Response: " + response);
        } else {
            Log.i(TAG, "Empty response from printer");
            response = "";
        }

        return response;
    }

    @Deprecated
    private void setupRTC(BluetoothLeConnection connection) throws ConnectionException {
        try {
            HashMap<String, String> rtcSettings = new HashMap<>();

            long RTCTimeStampMilis = System.currentTimeMillis();
            long RTCTimeStamp = RTCTimeStampMilis / 1000;

            rtcSettings.put("rtc.timezone", generatePosixTimeRuleWithTimeZone(TimeZone.getDefault()));

            sendMessage(connection, ZsbMessage.setRtcTimeStampMessage(RTCTimeStamp));
            sendMessage(connection, ZsbMessage.setSettingsMessage(rtcSettings));
        } catch (ConnectionException e) {
            throw e;
        } catch (Exception e) {
            throw new ConnectionException(e.getMessage());
        }

    }

    @Deprecated
    private String startWifiScanning(BluetoothLeConnection connection) throws ConnectionException {
        try {
            String responseJson = sendMessage(connection, ZsbMessage.wlanStartScanMessage());
            StringBuilder allReadBytes = new StringBuilder(responseJson);
            String readString = allReadBytes.toString();

            final long giveUpTime = System.currentTimeMillis() + (20 * 1000);
            while (true) {
                // Tested from most to least specific; since earlier "busy" text stays in the
                // buffer, a later success notice ends the loop only because it is tested first.
                if (readString.contains("{\"method\":\"wlan.scan_complete\",\"params\":{\"status\":\"success\"")) {
                    Log.i(TAG, "startWifiScanning: success");
                    break;
                } else if (readString.contains("{\"method\":\"wlan.scan_complete\",\"params\":{\"status\":\"busy\"")) {
                    Log.i(TAG, "startWifiScanning: busy");
                    // printer is busy, retry
                    sleep(1000);
                } else if (readString.contains("{\"method\":\"wlan.scan_complete\"")) {
                    Log.i(TAG, "startWifiScanning: success");
                    break;
                } else if (readString.contains("\"result\":null")) {
                    // A null result means the real wlan.scan_complete is still on the way
                    Log.i(TAG, "startWifiScanning: return result null with MSG: " + readString);
                    // Let the scanning complete and get the real response
                    sleep(10000);
                    String res = readResponse(connection);
                    allReadBytes.append(res);
                    break;
                }
                sleep(BUSY_WAIT_SLEEP_MILLIS);
                responseJson = readResponse(connection);
                allReadBytes.append(responseJson);
                readString = allReadBytes.toString();

                // Checked after each read, so a loop stuck on "busy" ends here with a timeout
                // exception.
                if (System.currentTimeMillis() >= giveUpTime) {
                    String exString = "CONNECTION_READ: Read timed out waiting for data.";
                    throw new ConnectionException(exString);
                }
            }

            return allReadBytes.toString();
        } catch (ConnectionException e) {
            throw e;
        } catch (Exception e) {
            throw new ConnectionException(e.getMessage());
        }

    }

    @Deprecated
    boolean getWifiStatus(BluetoothLeConnection connection) throws ConnectionException {
        try {
            long startTime = System.currentTimeMillis();
            long giveUpTime = startTime + (60 * 1000);
            boolean associated = false;
            String msgString;

            while (System.currentTimeMillis() <= giveUpTime) {
                msgString = sendMessage(connection, ZsbMessage.wlanGetStatusMessage());

                while (msgString.isEmpty() && System.currentTimeMillis() <= giveUpTime) {
                    sleep(BUSY_WAIT_SLEEP_MILLIS);
                    msgString = readResponse(connection);
                }

                if (!msgString.isEmpty()) {
                    Log.i(TAG, "WiFi status: " + msgString);

                    if (msgString.toUpperCase().contains("\"associated\":true".toUpperCase())) {
                        associated = true;
                        break;
                    } else {
                        sleep(3000);
                    }
                }
                sleep(BUSY_WAIT_SLEEP_MILLIS);
            }
            return associated;
        } catch (ConnectionException e) {
            throw e;
        } catch (Exception e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    /**
     * Immutable holder for one Wi-Fi setup; the constructor takes essid, security, psk, priority
     * in that order, unlike the field order.
     */
    static class WIFIConnectionInformation {
        final String essid;
        final int priority;
        final String security;
        final String psk;

        WIFIConnectionInformation(String essid, String security, String psk, int priority) {
            this.essid = essid;
            this.security = security;
            this.psk = psk;
            this.priority = priority;
        }
    }

    /* CALLBACK INTERFACES */

    interface IConnectCallback {
        /**
         * In connect the order is onError on failure, onUpdate only when the link is open, and
         * onFinished last.
         */
        void onUpdate(BluetoothLeConnection connection);

        void onError(Exception e);

        void onFinished();
    }

    interface IWifiSetupCallback {
        void onUpdate(boolean isConnectedToWifi);

        void onError(Exception e);

        void onFinished();
    }

    interface IGRPCSetupCallback {
        void onUpdate(boolean isGrpcAdded);

        void onError(Exception e);

        void onFinished();
    }

    interface IResponseReceivedCallback {
        void onUpdate(byte[] response);

        void onError(Exception e);

        void onFinished();
    }

    interface IBondingStatusCallback {
        void onUpdate(Boolean isBonded);

        void onError(Exception e);

        void onFinished();
    }

    interface IWifiStatusCallback {
        void onUpdate(boolean isWifiSetup);

        void onError(Exception e);

        void onFinished();
    }

    interface LoggingCallback {
        void onUpdate(HashMap<String, String> settings);

        void onError(Exception e);

        void onFinished();
    }

    interface WeblinkSuccessCallback {
        void onUpdate(boolean isSuccess);

        void onError(Exception e);

        void onFinished();
    }

    interface IDeleteWifiCallback {
        void onUpdate();

        void onError(Exception e);

        void onFinished();
    }

    interface IWifiResetCallback {
        void onUpdate();

        void onError(Exception e);

        void onFinished();
    }

    interface IDecommissionCallback {
        void onUpdate(Boolean firstResult, Boolean secondResult);

        void onError(Exception e);

        void onFinished();
    }


    /* CUSTOM EXCEPTION */

    class PrinterConnectionException extends Exception {
        /**
         * Inner, not static, so instances are created through a controller instance; it carries
         * only a message.
         */
        PrinterConnectionException(String message) {
            super(message);
        }
    }

    interface IWifiListCallback {
        void onUpdate(String json);

        void onError(Exception e);

        void onFinished();

    }

    /**
     * Combines the two helpers: "[WPA2-PSK-CCMP][ESS]" gives WPA2, which maps to "wpa psk";
     * "[ESS]" gives "open".
     */
    public static String securityFromScanResult(ScanResult scanResult) {
        String capability = getScanResultCapability(scanResult);
        return capabilityToSecurityType(capability);
    }

    static class JsonResponseValidator implements ResponseValidator {
        /**
         * The SLIP END byte, which closes every SLIP packet.
         */
        final static byte END_TERMINATOR = SlipMessage.END;

        @Override
        public boolean isResponseComplete(byte[] response) {
            // An empty buffer is never complete, so the connection keeps reading.
            if (response.length == 0) {
                return false;
            }

            // Completion is judged only by the last byte, so a reply split across reads counts as
            // complete only once its END byte has arrived.
            if (response[response.length - 1] == END_TERMINATOR) {
                return true;
            }
            return false;
        }
    }
}

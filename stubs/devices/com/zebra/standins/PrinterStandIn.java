// Stand-in for a label printer (a device), for runs and tests.
package com.zebra.standins;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.zebra.smb.sdk.btleComm.BluetoothLeConnection;
import com.zebra.smb.sdk.slip.CRC16ForZSlip;
import com.zebra.smb.sdk.slip.SlipMessage;
import com.zebra.smb.sdk.slip.ZSlipMessage;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for a label printer (a device), for runs and tests on Robolectric's Bluetooth LE
 * shadows. It advertises the printer service, is bonded with the phone or not as the run sets (a
 * bond asked for is never made: the pairing dialog is ignored), accepts the GATT connection and
 * answers each framed JSON-RPC request from its own settings: "get" gives the asked values, "set"
 * stores them, "wlan.start_scan" answers a null result and later sends a wlan.scan_complete notice,
 * and other methods get an error. The phone's Bluetooth must be on before it is made.
 */
public class PrinterStandIn {

    /** The provisioning state the printer advertises. */
    public static final int PROVISIONING_STATE = 1;
    private static final long SCAN_MILLIS = 300;

    private final String address;
    private final JSONObject settings = new JSONObject();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "printer radio");
        thread.setDaemon(true);
        return thread;
    });
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCharacteristic readCharacteristic;

    public PrinterStandIn(String address, String name, String applName, boolean bonded) throws JSONException {
        this.address = address;
        settings.put("appl.name", applName);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        ScanRecord record = ScanRecord.parseFromBytes(advertisement(name));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, record, -50, 0));
    }

    /** Flags, the complete local name, the printer service and its data: the provisioning state. */
    private static byte[] advertisement(String name) {
        byte[] uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(BluetoothLeConnection.PRINTER_SERVICE_UUID.getLeastSignificantBits())
                .putLong(BluetoothLeConnection.PRINTER_SERVICE_UUID.getMostSignificantBits()).array();
        byte[] nameBytes = name.getBytes(UTF_8);
        return ByteBuffer.allocate(3 + 2 + nameBytes.length + 18 + 19)
                .put(new byte[] {2, 0x01, 0x06})
                .put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes)
                .put((byte) 17).put((byte) 0x07).put(uuid)
                .put((byte) 18).put((byte) 0x21).put(uuid).put((byte) PROVISIONING_STATE).array();
    }

    private void accept(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(BluetoothLeConnection.PRINTER_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(BluetoothLeConnection.READ_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        read.addDescriptor(new BluetoothGattDescriptor(BluetoothLeConnection.CLIENT_CONFIGURATION_UUID,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        // The phone sets each piece it writes as the characteristic's value: that is where the
        // printer hears it.
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BluetoothLeConnection.WRITE_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                received(value);
                return super.setValue(value);
            }
        };
        service.addCharacteristic(read);
        service.addCharacteristic(write);
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(read);
        gatt = newGatt;
        readCharacteristic = read;
        radio.execute(() -> shadowGatt.notifyConnection(address));
    }

    private synchronized void received(byte[] value) {
        for (byte b : value) {
            incoming.write(b);
            if (b == SlipMessage.END) {
                byte[] frame = incoming.toByteArray();
                incoming.reset();
                radio.execute(() -> answer(frame));
            }
        }
    }

    /** Answers one SLIP frame; a frame whose checksum is wrong is dropped. */
    private void answer(byte[] frame) {
        byte[] packet = SlipMessage.decodePacket(frame);
        if (packet.length < 8 || !Arrays.equals(CRC16ForZSlip.getCRC(Arrays.copyOf(packet, packet.length - 2)),
                Arrays.copyOfRange(packet, packet.length - 2, packet.length))) {
            return;
        }
        try {
            JSONObject request = new JSONObject(new String(ZSlipMessage.unwrapMessage(packet), UTF_8));
            Object id = request.get("id");
            switch (request.getString("method")) {
                case "get":
                    JSONArray keys = request.getJSONArray("params");
                    JSONObject values = new JSONObject();
                    for (int i = 0; i < keys.length(); i++) {
                        values.put(keys.getString(i), settings.opt(keys.getString(i)));
                    }
                    send("{\"result\":" + values + ",\"id\":" + id + "}");
                    break;
                case "set":
                    JSONArray pairs = request.getJSONArray("params");
                    for (int i = 0; i < pairs.length(); i++) {
                        JSONObject pair = pairs.getJSONObject(i);
                        for (Iterator<String> it = pair.keys(); it.hasNext(); ) {
                            String key = it.next();
                            settings.put(key, pair.get(key));
                        }
                    }
                    send("{\"result\":null,\"id\":" + id + "}");
                    break;
                case "wlan.start_scan":
                    send("{\"result\":null,\"id\":" + id + "}");
                    radio.schedule(() -> send("{\"method\":\"wlan.scan_complete\",\"params\":{\"status\":\"success\"}}"),
                            SCAN_MILLIS, TimeUnit.MILLISECONDS);
                    break;
                default:
                    send("{\"error\":{\"code\":-32601,\"message\":\"Method not found\"},\"id\":" + id + "}");
            }
        } catch (JSONException e) {
            send("{\"error\":{\"code\":-32700,\"message\":\"Parse error\"},\"id\":null}");
        }
    }

    /** Sends a message to the connected phone, framed, as one notification. */
    private void send(String message) {
        BluetoothGatt current = gatt;
        if (current == null || !shadowOf(current).isConnected()) {
            return;
        }
        byte[] packet = SlipMessage.encodePacket(ZSlipMessage.wrapMessage(message.getBytes(UTF_8)));
        readCharacteristic.setValue(packet);
        shadowOf(current).getGattCallback().onCharacteristicChanged(current, readCharacteristic, packet);
    }
}

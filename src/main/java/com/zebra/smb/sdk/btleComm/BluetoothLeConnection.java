/*
 * Talks to a printer over GATT. open chains callbacks from connecting through service discovery to
 * enabling notifications, write sends acknowledged 20-byte pieces, and notified bytes collect in
 * one buffer that read drains. Callbacks and caller methods share the flags and buffer under this
 * object's monitor. Each callback updates state and calls notifyAll, while the caller sleeps in
 * await until its condition holds or its deadline passes. write and sendAndWaitForValidResponse
 * throw unless open has succeeded.
 */
package com.zebra.smb.sdk.btleComm;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.zebra.smb.sdk.Connection;
import com.zebra.smb.sdk.ConnectionException;
import com.zebra.smb.sdk.ResponseValidator;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * A GATT connection to a printer. The phone writes to the printer's write characteristic and
 * receives the printer's bytes as notifications on its read characteristic.
 */
public class BluetoothLeConnection implements Connection {

    /**
     * BluetoothLeDiscoverer filters its scan on this service; open fails when this service or
     * either characteristic below is missing.
     */
    public static final UUID PRINTER_SERVICE_UUID = UUID.fromString("4f1e0001-7c2b-4d5a-9e3f-2a6b8c1d0e01");
    public static final UUID READ_CHARACTERISTIC_UUID = UUID.fromString("4f1e0002-7c2b-4d5a-9e3f-2a6b8c1d0e01");
    public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("4f1e0003-7c2b-4d5a-9e3f-2a6b8c1d0e01");
    /** The standard Client Characteristic Configuration descriptor, which turns notifications on. */
    public static final UUID CLIENT_CONFIGURATION_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int OPEN_TIMEOUT_MILLIS = 10000;
    private static final int BOND_TIMEOUT_MILLIS = 30000;
    private static final int BOND_POLL_MILLIS = 100;
    /**
     * Applies to each 20-byte piece, so a 45-byte message may wait up to 15 seconds in all.
     */
    private static final int WRITE_TIMEOUT_MILLIS = 5000;
    /** The payload of one write at the default ATT MTU of 23 bytes. */
    private static final int MAX_WRITE_LENGTH = 20;

    private final String address;
    private final Context context;
    /**
     * Grows with each notification until read empties it; the waits test its size.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Tracks the link only; isConnected also needs ready, which is set once notifications are on.
     */
    private boolean connected;
    private boolean ready;
    private String failure;
    /**
     * Acknowledgement status of the piece being written, null until it arrives, so "no answer yet"
     * stays apart from every status code.
     */
    private Integer writeStatus;

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            synchronized (BluetoothLeConnection.this) {
                // A disconnect after open also lands here. connected goes false, so isConnected
                // and write refuse further use, and fail records the status.
                connected = status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED;
                if (connected) {
                    gatt.discoverServices();
                } else {
                    fail("Disconnected from " + address + " (status " + status + ")");
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            synchronized (BluetoothLeConnection.this) {
                BluetoothGattService service = gatt.getService(PRINTER_SERVICE_UUID);
                BluetoothGattCharacteristic read = service == null ? null : service.getCharacteristic(READ_CHARACTERISTIC_UUID);
                writeCharacteristic = service == null ? null : service.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
                if (status != BluetoothGatt.GATT_SUCCESS || read == null || writeCharacteristic == null) {
                    fail("Printer service not found on " + address);
                } else if (!gatt.setCharacteristicNotification(read, true)) {
                    fail("Printer notifications refused by " + address);
                } else {
                    BluetoothGattDescriptor descriptor = read.getDescriptor(CLIENT_CONFIGURATION_UUID);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            synchronized (BluetoothLeConnection.this) {
                ready = status == BluetoothGatt.GATT_SUCCESS;
                if (!ready) {
                    fail("Printer notifications not turned on by " + address);
                }
                BluetoothLeConnection.this.notifyAll();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (BluetoothLeConnection.this) {
                // Any status ends write's wait for this piece; write itself checks for success.
                writeStatus = status;
                BluetoothLeConnection.this.notifyAll();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            synchronized (BluetoothLeConnection.this) {
                byte[] value = characteristic.getValue();
                // Appended in arrival order, so a reply split over several notifications reads
                // back as one array.
                received.write(value, 0, value.length);
                BluetoothLeConnection.this.notifyAll();
            }
        }
    };

    public BluetoothLeConnection(String address, Context context) {
        this.address = address;
        this.context = context;
    }

    /**
     * Bonds with the printer when the phone is not bonded yet, connects, finds the printer service
     * and turns notifications on.
     */
    public void open() throws ConnectionException {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothDevice device = manager.getAdapter().getRemoteDevice(address);
        // createBond runs only when the phone is not bonded yet. open fails if the request is
        // refused or no bond forms within BOND_TIMEOUT_MILLIS, polled every BOND_POLL_MILLIS
        // without the monitor held.
        if (device.getBondState() != BluetoothDevice.BOND_BONDED && !(device.createBond() && awaitBond(device))) {
            throw new ConnectionException("Bluetooth pairing dialog was ignored: " + address + " is not bonded");
        }
        synchronized (this) {
            // Clears state left by an earlier open so a stale failure or ready flag cannot end the
            // new wait at once.
            failure = null;
            ready = false;
            // Callbacks block at their synchronized blocks until await releases the monitor in
            // wait, so none can run between connecting and waiting.
            gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
            // Succeeds only with ready set and no failure. For example, a refused descriptor write
            // sets failure and leaves ready false, so fail's message is thrown. With no callback
            // within OPEN_TIMEOUT_MILLIS, the timeout message is used instead.
            if (!await(() -> ready || failure != null, OPEN_TIMEOUT_MILLIS) || failure != null) {
                String reason = failure != null ? failure : "Timed out connecting to " + address;
                // Releases the GATT handle so the next open starts fresh.
                close();
                throw new ConnectionException(reason);
            }
        }
    }

    public synchronized void close() throws ConnectionException {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        connected = false;
        ready = false;
    }

    public synchronized boolean isConnected() {
        return connected && ready;
    }

    public String getMACAddress() {
        return address;
    }

    /**
     * Writes the bytes in pieces that fit one write, each acknowledged by the printer.
     */
    public synchronized void write(byte[] data) throws ConnectionException {
        if (!isConnected()) {
            throw new ConnectionException("Not connected to " + address);
        }
        // 45 bytes go out as 20, 20 and 5 at offsets 0, 20 and 40; empty data writes nothing.
        for (int offset = 0; offset < data.length; offset += MAX_WRITE_LENGTH) {
            // Cleared so the wait below ends on this piece's acknowledgement only.
            writeStatus = null;
            writeCharacteristic.setValue(Arrays.copyOfRange(data, offset, Math.min(data.length, offset + MAX_WRITE_LENGTH)));
            // A refused write, no acknowledgement in time, or a non-success status fails the whole
            // write; pieces already sent stay sent.
            if (!gatt.writeCharacteristic(writeCharacteristic) || !await(() -> writeStatus != null, WRITE_TIMEOUT_MILLIS)
                    || writeStatus != BluetoothGatt.GATT_SUCCESS) {
                throw new ConnectionException("Write to " + address + " failed");
            }
        }
    }

    /**
     * Returns the bytes received since the last read, empty when none.
     */
    public synchronized byte[] read() {
        byte[] data = received.toByteArray();
        received.reset();
        return data;
    }

    /**
     * Waits up to the given time for bytes to arrive.
     */
    public synchronized void waitForData(int maxTimeout) throws ConnectionException {
        // Only waits: bytes stay buffered, and it returns the same way whether or not any came.
        await(() -> received.size() > 0, maxTimeout);
    }

    /**
     * Writes the data, waits up to the initial timeout for the first bytes of the reply, then up to
     * the completion timeout for the validator to find it complete, and returns what arrived.
     */
    public synchronized byte[] sendAndWaitForValidResponse(byte[] data, int initialResponseTimeout,
            int responseCompletionTimeout, ResponseValidator validator) throws ConnectionException {
        write(data);
        // Without a first byte in time, the completion wait is skipped and an empty array returns.
        // The validator sees a fresh copy of everything received on each wakeup. If it never
        // reports complete, the partial bytes come back after the timeout with no exception.
        if (await(() -> received.size() > 0, initialResponseTimeout)) {
            await(() -> validator.isResponseComplete(received.toByteArray()), responseCompletionTimeout);
        }
        return read();
    }

    private void fail(String reason) {
        failure = reason;
        notifyAll();
    }

    /** Waits, holding this connection's monitor, until the condition holds or the time is up. */
    private boolean await(BooleanSupplier condition, long millis) throws ConnectionException {
        // The deadline is fixed once, so a wakeup that does not meet the condition shortens the
        // wait rather than restarting it. With 5000 ms and a wakeup at 1200 ms, about 3800 ms
        // remain.
        long deadline = System.currentTimeMillis() + millis;
        try {
            // left is above zero whenever wait runs, since wait(0) would not time out; a millis of
            // zero only checks the condition.
            for (long left = millis; !condition.getAsBoolean() && left > 0; left = deadline - System.currentTimeMillis()) {
                wait(left);
            }
        } catch (InterruptedException e) {
            throw new ConnectionException("Interrupted waiting for " + address);
        }
        // Checked again so a condition met just as time ran out still counts.
        return condition.getAsBoolean();
    }

    private static boolean awaitBond(BluetoothDevice device) throws ConnectionException {
        long deadline = System.currentTimeMillis() + BOND_TIMEOUT_MILLIS;
        try {
            while (device.getBondState() != BluetoothDevice.BOND_BONDED && System.currentTimeMillis() < deadline) {
                Thread.sleep(BOND_POLL_MILLIS);
            }
        } catch (InterruptedException e) {
            throw new ConnectionException("Interrupted waiting for the bond with " + device.getAddress());
        }
        return device.getBondState() == BluetoothDevice.BOND_BONDED;
    }
}

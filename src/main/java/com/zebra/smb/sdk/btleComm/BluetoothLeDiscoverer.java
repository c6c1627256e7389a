/*
 * Runs one Bluetooth LE scan on the calling thread, filtered on the printer service, and reports
 * each new address to the handler. The caller stays inside Looper.loop until the delayed quit,
 * cancelBluetoothDiscovery or a scan failure quits its looper. The static running field is how
 * another thread finds that looper.
 */
package com.zebra.smb.sdk.btleComm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.zebra.smb.sdk.ConnectionException;
import com.zebra.smb.sdk.DiscoveryHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds printers over Bluetooth LE: the devices that advertise the printer service.
 */
public class BluetoothLeDiscoverer {

    /** How long one discovery scans. */
    static final long SCAN_PERIOD_MILLIS = 10000;

    private static final ParcelUuid PRINTER_SERVICE = new ParcelUuid(BluetoothLeConnection.PRINTER_SERVICE_UUID);

    /** The looper of the running discovery, null when none runs. */
    private static volatile Looper running;

    /**
     * Scans on the calling thread, which must have a prepared Looper, and returns when the scan
     * window ends, the discovery is cancelled or the scan fails. Each printer is reported once.
     */
    public static void findPrinters(Context context, final DiscoveryHandler handler) throws ConnectionException {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing manager or adapter is reported the same way as Bluetooth being off.
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            throw new ConnectionException("Bluetooth is off or unavailable");
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        final Looper looper = Looper.myLooper();
        // New for each call, so a printer is reported once per scan however often it advertises.
        final Set<String> found = new HashSet<>();
        // An array so the anonymous callback can set it from inside.
        final boolean[] failed = new boolean[1];
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String address = result.getDevice().getAddress();
                if (found.add(address)) {
                    ScanRecord record = result.getScanRecord();
                    // provisioningState is the first service-data byte, sign-extended: 0x03 gives
                    // 3, 0xFF gives -1, and missing or empty data gives 0.
                    byte[] state = record.getServiceData(PRINTER_SERVICE);
                    handler.foundPrinter(new DiscoveredPrinterBluetoothLe(address, record.getDeviceName(),
                            state == null || state.length == 0 ? 0 : state[0]));
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                failed[0] = true;
                handler.discoveryError("Bluetooth LE scan failed with error " + errorCode);
                // Quits the loop early; discoveryFinished is then skipped, so the handler sees
                // only the error.
                looper.quit();
            }
        };
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(PRINTER_SERVICE).build();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

        // Published before looping so another thread can cancel; a cancel that comes before this
        // assignment finds nothing to quit.
        running = looper;
        // Ends the scan after SCAN_PERIOD_MILLIS unless something quits the looper first, which
        // also drops this pending quit.
        new Handler(looper).postDelayed(looper::quit, SCAN_PERIOD_MILLIS);
        scanner.startScan(Collections.singletonList(filter), settings, callback);
        Looper.loop();
        running = null;
        // stopScan is skipped when Bluetooth was turned off during the scan.
        if (adapter.isEnabled()) {
            scanner.stopScan(callback);
        }
        if (!failed[0]) {
            handler.discoveryFinished();
        }
    }

    /**
     * Ends the running discovery; does nothing when none runs.
     */
    public static void cancelBluetoothDiscovery() {
        Looper looper = running;
        if (looper != null) {
            looper.quit();
        }
    }

    public static boolean isBonded(String address) {
        // Reads the bond state from the default adapter; it does not start bonding.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        return device.getBondState() == BluetoothDevice.BOND_BONDED;
    }
}

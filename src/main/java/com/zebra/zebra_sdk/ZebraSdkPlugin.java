/*
 * Bridges a Flutter app to the Bluetooth LE printer SDK. A method channel dispatches named calls
 * to a PrinterConnectionController, and two event channels stream discovered printers and native
 * log messages back to Dart. onAttachedToEngine wires the channels to a freshly built plugin
 * instance that holds the controllers. The activity callbacks store the current Activity in a
 * static field, which each method call hands to the connection controller. Controller callbacks
 * and SDK events can arrive on other threads, so they are reposted to the main looper before they
 * touch a Flutter Result or EventSink.
 */
package com.zebra.zebra_sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zebra.smb.sdk.ConnectionException;
import com.zebra.smb.sdk.DiscoveredPrinter;
import com.zebra.smb.sdk.DiscoveryHandler;
import com.zebra.smb.sdk.btleComm.BluetoothLeConnection;
import com.zebra.smb.sdk.btleComm.BluetoothLeDiscoverer;
import com.zebra.smb.sdk.btleComm.DiscoveredPrinterBluetoothLe;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class ZebraSdkPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * These names must match the ones used on the Dart side. The first is the method channel, and
     * the other two are event channels for discovery and logging.
     */
    private static String CORE_METHOD_CHANEL = "zebra.com/core";
    private static String PRINTER_DISCOVERY_EVENT_CHANEL = "zebra.com/printer/discovery";
    private static String NATIVE_LOGGING_EVENT_CHANNEL = "zebra.com/core/logging";

    // Error codes
    private static String ERROR_CODE_BT_BONDING_EXCEPTION = "com.zebra.exception.bluetooth_bonding";
    /**
     * These strings become the first argument of result.error so Dart can tell failure kinds
     * apart. connectToPrinter also uses two literal codes, "PRINTER_CONNECTION" and
     * "MFG_PRINTER_CONNECTED", that are not in this list.
     */
    private static String ERROR_CODE_BT_PAIRING_IGNORED_EXCEPTION = "com.zebra.exception.bluetooth_pairing_ignored";
    private static String ERROR_CODE_EXECUTION_EXCEPTION = "com.zebra.exception.execution";
    private static String ERROR_CODE_FORMAT_EXCEPTION = "com.zebra.exception.format";
    private static String ERROR_CODE_NETWORK_EXCEPTION = "com.zebra.exception.network";
    private static String ERROR_CODE_PRINTER_CONNECTION_EXCEPTION = "com.zebra.exception.printer_connection";
    private static String ERROR_CODE_PRINTER_IO_EXCEPTION = "com.zebra.exception.io";

    /**
     * Bound to the main looper. Asynchronous controller callbacks post through it because a
     * MethodChannel.Result must be answered on the platform thread.
     */
    private Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    private PrinterDiscoveryController printerDiscoveryController;
    /**
     * Static so two instances see the same value: the instance that receives activity callbacks
     * and the separate instance built in onAttachedToEngine that handles method calls. It stays
     * null until onAttachedToActivity runs.
     */
    private static Activity activity;
    private PrinterConnectionController printerConnectionController;
    private ZsbLogger zsbLogger;

    /**
     * Only requests the permission when its status is DENIED. The requestCode tags the request for
     * the activity's permission-result callback, and the outcome is not awaited here.
     */
    private void checkPermission(ActivityPluginBinding binding, String permission, int requestCode) {
        int permissionStatus = ContextCompat.checkSelfPermission(binding.getActivity(), permission);
        if (permissionStatus == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(binding.getActivity(), new String[] { permission }, requestCode);
        }
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
        // Bluetooth LE scanning on Android needs location permission on many releases, so it is
        // requested as soon as an activity is available.
        checkPermission(binding, Manifest.permission.ACCESS_FINE_LOCATION, 100);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(), CORE_METHOD_CHANEL);
        // Method calls go to this new instance rather than to this. It receives the controllers
        // and logger below, while this instance only gets activity callbacks.
        ZebraSdkPlugin instance = new ZebraSdkPlugin();
        channel.setMethodCallHandler(instance);

        EventChannel eventChannel = new EventChannel(binding.getBinaryMessenger(), PRINTER_DISCOVERY_EVENT_CHANEL);
        EventChannel loggingChannel = new EventChannel(binding.getBinaryMessenger(), NATIVE_LOGGING_EVENT_CHANNEL);
        // Discovery receives the application context, which outlives any single activity.
        instance.printerDiscoveryController = new PrinterDiscoveryController(binding.getApplicationContext());

        eventChannel.setStreamHandler(instance.printerDiscoveryController);
        // The logger is a process-wide singleton, so static ZsbLogger calls made anywhere reach
        // the sink that this stream handler installs.
        instance.zsbLogger = ZsbLogger.instance();
        loggingChannel.setStreamHandler(instance.zsbLogger);
        instance.printerConnectionController = new PrinterConnectionController();
    }

    @Override
    public void onDetachedFromActivity() {
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull final MethodChannel.Result result) {
        // Refreshed on every call because the stored activity can change after a configuration
        // change. It is null if no activity has attached yet.
        printerConnectionController.setContext(activity);

        switch (call.method) {
            // Replies true as soon as disconnect returns. Only PrinterConnectionException is
            // mapped to an error; any other exception propagates out of onMethodCall.
            case "disconnectCurrentPrinter":
                try {
                    String macAddress = call.argument("address");
                    printerConnectionController.disconnect(macAddress);
                    result.success(true);
                } catch (PrinterConnectionController.PrinterConnectionException e) {
                    result.error(ERROR_CODE_PRINTER_CONNECTION_EXCEPTION, e.getMessage(), e);
                }
                break;
            // Every exception is mapped to the execution code with the fixed message "error". The
            // original exception travels only as the details.
            case "convertToGrayscale":
                try {
                    byte[] imageData = call.argument("imageData");
                    byte[] grayScaled = printerConnectionController.convertToGrayscale(imageData);
                    result.success(grayScaled);
                } catch (Exception e) {
                    result.error(ERROR_CODE_EXECUTION_EXCEPTION, "error", e);
                }
                break;
            case "getOlsonFormatTimeZone":
                try {
                    result.success(printerConnectionController.getOlsonFormatTimeZone());
                } catch (Exception e) {
                    result.error(ERROR_CODE_FORMAT_EXCEPTION, "Error getting Olson Timezone:"+ e.getMessage(), e);
                }
                break;
            // The reply comes later from the callback. onUpdate answers true, onError answers with
            // a code chosen from the exception, and onFinished sends nothing.
            case "connectToPrinter":
                String macAddress = call.argument("address");
                printerConnectionController.connect(macAddress, new PrinterConnectionController.IConnectCallback() {
                    @Override
                    public void onError(final Exception e) {
                        uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Suppose the exception is a ConnectionException whose text
                                // contains "Bluetooth pairing dialog was ignored"; that gives the
                                // pairing-ignored code. Any other ConnectionException gives
                                // "PRINTER_CONNECTION". A ConnectionException containing "MFG
                                // printer rejected", or any other exception type, gives
                                // "MFG_PRINTER_CONNECTED".
                                if (e instanceof ConnectionException && !e.toString().contains("MFG printer rejected")) {
                                    if (e.toString().contains("Bluetooth pairing dialog was ignored")) {
                                        result.error(ERROR_CODE_BT_PAIRING_IGNORED_EXCEPTION, e.getMessage(), e);
                                    } else {
                                        result.error("PRINTER_CONNECTION", e.getMessage(), e);
                                    }
                                } else {
                                    result.error("MFG_PRINTER_CONNECTED", e.getMessage(), e);
                                }
                            }
                        });
                    }

                    @Override
                    public void onUpdate(BluetoothLeConnection connection) {
                        uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                result.success(true);
                            }
                        });
                    }

                    @Override
                    public void onFinished() {

                    }
                });
                break;
            // find starts discovery on its own thread and returns immediately. Printers arrive
            // only on the discovery event channel, and while no Dart listener is attached the sink
            // is null, so found printers are dropped.
            case "findPrinters":
                printerDiscoveryController.find();
                result.success(true);
                break;
            case "sendMessageAndWaitForResponse":
                macAddress = call.argument("address");
                byte[] message = call.argument("message");
                // An omitted timeout falls back to 5000. For example, a call with only address and
                // message passes 5000 to the controller. The argument is read twice: once for the
                // null check and once for the value.
                Integer timeout = call.argument("timeout") == null ? 5000 : call.argument("timeout");

                printerConnectionController.sendMessageAndWaitForResponse(macAddress, message, timeout, new PrinterConnectionController.IResponseReceivedCallback() {
                    @Override
                    public void onUpdate(final byte[] response) {
                        uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                result.success(response);
                            }
                        });
                    }

                    @Override
                    public void onError(final Exception e) {
                        uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Separates connection failures from other failures, which are
                                // reported with the I/O code, so Dart can react to a lost
                                // connection differently.
                                if (e instanceof PrinterConnectionController.PrinterConnectionException) {
                                    result.error(ERROR_CODE_PRINTER_CONNECTION_EXCEPTION, e.getMessage(), e);
                                } else {
                                    result.error(ERROR_CODE_PRINTER_IO_EXCEPTION, e.getMessage(), e);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFinished() {

                    }
                });
                break;
            case "waitForResponse":
                macAddress = call.argument("address");
                // The same 5000 default applies here. Every error from this wait is reported with
                // the I/O code, with no separate connection case.
                int timeout_ = call.argument("timeout") != null ? call.argument("timeout") : 5000;

                printerConnectionController.waitForResponse(timeout_, new PrinterConnectionController.IResponseReceivedCallback() {
                    @Override
                    public void onUpdate(final byte[] response) {
                        uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                result.success(response);
                            }
                        });
                    }

                    @Override
                    public void onError(final Exception e) {
                        uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                result.error(ERROR_CODE_PRINTER_IO_EXCEPTION, e.getMessage(), e);
                            }
                        });
                    }

                    @Override
                    public void onFinished() {

                    }
                });
                break;
            case "getCurrentDeviceNetwork":
                // The activity is passed explicitly here. Any error is reported with a fixed
                // message and details string, and the exception itself is not forwarded.
                printerConnectionController.getCurrentDeviceNetwork(activity, new PrinterConnectionController.IWifiListCallback() {
                                                                        @Override
                                                                        public void onUpdate(final String wifiList) {

                                                                            uiThreadHandler.post(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    result.success(wifiList);
                                                                                }
                                                                            });
                                                                        }

                                                                        @Override
                                                                        public void onError(final Exception e) {
                                                                            uiThreadHandler.post(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    result.error(ERROR_CODE_NETWORK_EXCEPTION
                                                                                            , "No available device network"
                                                                                            , "There is no available network that the device is connected to.");
                                                                                }
                                                                            });
                                                                        }

                                                                        @Override
                                                                        public void onFinished() {
                                                                        }
                                                                    }

                );
                break;
            // The discovery stream is ended first, then scanning is stopped on a background
            // thread. The reply of true does not wait for the scan to stop.
            case "cancelBluetoothDiscovery":
                printerDiscoveryController.cancelBluetoothDiscovery();
                result.success(true);
                break;
            // Answered synchronously with the controller's boolean. This is one of the few calls
            // that replies without posting to the main handler.
            case "isBluetoothEnabled":
                result.success(printerConnectionController.isBluetoothEnabled());
                break;
            case "getBondingStatus":
                macAddress = call.argument("address");
                // The bonded flag arrives through the callback and is posted to the main thread.
                // Errors are reported with the bonding error code.
                printerConnectionController.getBondingStatus(macAddress, new PrinterConnectionController.IBondingStatusCallback() {
                    @Override
                    public void onUpdate(final Boolean bonded) {
                        uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                result.success(bonded);
                            }
                        });
                    }

                    @Override
                    public void onError(final Exception e) {
                        uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                result.error(ERROR_CODE_BT_BONDING_EXCEPTION, e.getMessage(), e);
                            }
                        });
                    }

                    @Override
                    public void onFinished() {

                    }
                });
                break;
            default:
                // Unknown method names are logged and answered with notImplemented, which Dart
                // receives as a MissingPluginException.
                Log.i("Not Implemented", call.method);
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // Restores the static activity after a configuration change. The detach callbacks do not
        // clear it, so the previous activity stays stored until this runs.
        activity = binding.getActivity();
    }

    /**
     * Acts as both the discovery event channel's stream handler and the SDK's DiscoveryHandler.
     * The sink installed by onListen is the only link between SDK callbacks and Dart. Each
     * callback copies sink into a local variable once, so an onCancel that nulls the field between
     * the check and the use cannot cause a NullPointerException.
     */
    public static class PrinterDiscoveryController
            implements EventChannel.StreamHandler, DiscoveryHandler {
        EventChannel.EventSink sink;
        Context context;

        private PrinterDiscoveryController(Context context) {
            this.context = context;
        }

        public void cancelBluetoothDiscovery() {
            // The local copy keeps the null check and the endOfStream call on the same object even
            // if onCancel runs concurrently.
            EventChannel.EventSink sink = this.sink;
            if (sink != null)
                sink.endOfStream();

            // Keeps the SDK cancel call off the platform thread that is handling the method call.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d("ZebraSdkPlugin", "discoveryStopped");
                    BluetoothLeDiscoverer.cancelBluetoothDiscovery();
                }
            }).start();
        }

        @Override
        public void discoveryError(String message) {
            // Sends an error event but does not end the stream. Further printers or a finish event
            // can still follow on the same stream.
            Log.d("ZebraSdkPlugin", "discoveryError");
            EventChannel.EventSink sink = this.sink;
            if (sink != null)
                sink.error("PrinterDiscoveryController:discoveryError", message, null);
        }

        @Override
        public void discoveryFinished() {
            Log.d("ZebraSdkPlugin", "discoveryFinished");

            // Closing the stream tells the Dart listener that this discovery run has completed.
            EventChannel.EventSink sink = this.sink;
            if (sink != null)
                sink.endOfStream();
        }

        /**
         * Each call starts a new thread that blocks in findPrinters. Results reach Dart through
         * the DiscoveryHandler callbacks on this object.
         */
        public void find() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Gives the worker thread its own Looper, which Android requires before a
                    // Handler can be created on that thread. The finally block quits it whether
                    // findPrinters returns or throws.
                    Looper.prepare();
                    try {
                        ZsbLogger.info("Starting BLE discovery");
                        BluetoothLeDiscoverer.findPrinters(context, PrinterDiscoveryController.this);
                    } catch (ConnectionException e) {
                        ZsbLogger.error("ConnectionException: " + e.getMessage());
                        // On a connection failure the stream gets an error whose details are the
                        // stack trace array. This call does not end the stream.
                        EventChannel.EventSink currentSink = sink;
                        if (currentSink != null)
                            currentSink.error("PrinterDiscoveryController", e.getMessage(), e.getStackTrace());
                    } finally {
                        Log.d("ZebraSdkPlugin", "exit");
                        Looper.myLooper().quit();
                    }
                }
            }).start();
        }

        @Override
        public void foundPrinter(DiscoveredPrinter discoveredPrinter) {
            // Each printer becomes a map such as {"address": ..., "name": friendlyName, "state":
            // provisioningState}. The casts assume the discoverer reports only
            // DiscoveredPrinterBluetoothLe; any other subtype would throw ClassCastException.
            Log.d("ZebraSdkPlugin", discoveredPrinter.address);
            EventChannel.EventSink sink = this.sink;
            if (sink != null) {
                HashMap map = new HashMap();
                map.put("address", discoveredPrinter.address);
                map.put("name", ((DiscoveredPrinterBluetoothLe) discoveredPrinter).friendlyName);
                map.put("state", ((DiscoveredPrinterBluetoothLe) discoveredPrinter).provisioningState);

                sink.success(map);
            }
        }

        @Override
        public void onCancel(Object arguments) {
            // After this, discovery callbacks find a null sink and silently drop their events
            // until a new listen.
            this.sink = null;
        }

        @Override
        public void onListen(Object arguments, EventChannel.EventSink sink) {
            // Wrapped so SDK worker threads can emit events that are delivered on the main looper.
            this.sink = new MainThreadEventSink(sink);
        }
    }

    /**
     * A lazily created singleton. Its static helpers tag each message with a level string, and
     * messages logged while no Dart listener is attached are discarded.
     */
    public static class ZsbLogger implements EventChannel.StreamHandler {
        EventChannel.EventSink sink;
        private static ZsbLogger instance;

        private ZsbLogger() {

        }

        /**
         * Synchronized so concurrent first calls from different threads create only one instance.
         */
        static synchronized ZsbLogger instance() {
            if (instance == null) {
                instance = new ZsbLogger();
            }

            return instance;
        }

        public static void logMessage(String level, String message) {
            instance().log(level, message);
        }

        public static void info(String message) {
            logMessage("info", message);
        }

        public static void debug(String message) {
            logMessage("debug", message);
        }

        public static void warning(String message) {
            logMessage("warning", message);
        }

        public static void error(String message) {
            logMessage("error", message);
        }

        /**
         * For example, info("Starting BLE discovery") sends {"level": "info", "message": "Starting
         * BLE discovery"}. The field is copied locally so onCancel cannot null it mid-send.
         */
        private void log(String level, String message) {
            EventChannel.EventSink sink = this.sink;
            if (sink != null) {
                HashMap map = new HashMap();
                map.put("level", level);
                map.put("message", message);
                sink.success(map);
            }
        }

        @Override
        public void onCancel(Object arguments) {

            this.sink = null;
        }

        @Override
        public void onListen(Object arguments, EventChannel.EventSink sink) {
            // A null sink leaves any previously installed sink in place.
            if (sink != null)
                this.sink = new MainThreadEventSink(sink);
        }
    }

    /**
     * Reposts success, error and endOfStream calls to the main looper because Flutter event sinks
     * must be called on the platform thread. All calls go through one Handler queue, so events
     * keep the order in which they were sent.
     */
    private static class MainThreadEventSink implements EventChannel.EventSink {
        private EventChannel.EventSink eventSink;
        private Handler handler;

        MainThreadEventSink(EventChannel.EventSink eventSink) {
            this.eventSink = eventSink;
            this.handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void success(final Object event) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    eventSink.success(event);
                }
            });
        }

        @Override
        public void error(final String errorCode, final String errorMessage, final Object errorDetails) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    eventSink.error(errorCode, errorMessage, errorDetails);
                }
            });
        }

        @Override
        public void endOfStream() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    eventSink.endOfStream();
                }
            });
        }
    }
}

// Stand-in for Flutter's embedding, which is not served here.
package io.flutter.plugin.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Flutter's BinaryMessenger (the Flutter embedding is not served). It joins the
 * channels' handlers with Dart's side, played by a run or a test, and hands calls, replies and
 * events over as plain Java objects, with no codec.
 */
public class BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new ConcurrentHashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new ConcurrentHashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        methodHandlers.put(channel, handler);
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    /** Dart's side: calls a method on a channel; the reply arrives on result. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    /** Dart's side: listens to an event channel; its events arrive on events. */
    public void listen(String channel, EventChannel.EventSink events) {
        streamHandlers.get(channel).onListen(null, events);
    }

    /** Dart's side: stops listening to an event channel. */
    public void cancel(String channel) {
        streamHandlers.get(channel).onCancel(null);
    }
}

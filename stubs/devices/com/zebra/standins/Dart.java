// Stand-in for the app's Dart side, for runs and tests.
package com.zebra.standins;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the app's Dart side (no Dart runs here), for runs and tests on Robolectric: it
 * calls methods and listens to events on the app's channels through the Flutter stand-in's
 * messenger, and runs the main looper until the answers arrive.
 */
public class Dart {

    /** How long a call or an event is waited for. */
    public static final long TIMEOUT_MILLIS = 20000;

    private final BinaryMessenger messenger;

    public Dart(FlutterActivity activity) {
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /** Calls a method with arguments given as key, value, ... and waits for its answer. */
    public Reply call(String channel, String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Reply reply = new Reply();
        messenger.invokeMethod(channel, method, arguments, reply);
        if (!runUntil(() -> reply.answered)) {
            throw new AssertionError(method + " was not answered");
        }
        return reply;
    }

    public Events listen(String channel) {
        Events events = new Events();
        messenger.listen(channel, events);
        return events;
    }

    public void cancel(String channel) {
        messenger.cancel(channel);
    }

    /** Runs the main looper until the condition holds or the time is up; tells which. */
    public static boolean runUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** A method's answer: its value, an error, or notImplemented. */
    public static final class Reply implements MethodChannel.Result {
        public volatile boolean answered;
        public Object value;
        public String errorCode;
        public String errorMessage;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
            answered = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
            answered = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answered = true;
        }
    }

    /** What arrives on an event channel: events, errors and its end. */
    public static final class Events implements EventChannel.EventSink {
        public final List<Object> events = new ArrayList<>();
        public final List<String> errors = new ArrayList<>();
        public volatile boolean ended;

        @Override
        public synchronized void success(Object event) {
            events.add(event);
        }

        @Override
        public synchronized void error(String code, String message, Object details) {
            errors.add(code + ": " + message);
        }

        @Override
        public void endOfStream() {
            ended = true;
        }
    }
}

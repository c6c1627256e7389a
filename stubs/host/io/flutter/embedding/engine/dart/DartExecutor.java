// Stand-in for Flutter's embedding, which is not served here.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Stand-in for Flutter's DartExecutor: holds the messenger that joins Java and Dart's side.
 */
public class DartExecutor {

    private final BinaryMessenger binaryMessenger = new BinaryMessenger();

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }
}

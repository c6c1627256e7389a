// Stand-in for Flutter's embedding, which is not served here.
package io.flutter.embedding.engine.plugins.activity;

/**
 * Stand-in for Flutter's ActivityAware: a plugin told about the activity it serves.
 */
public interface ActivityAware {

    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}

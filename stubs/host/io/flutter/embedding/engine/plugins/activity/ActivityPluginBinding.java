// Stand-in for Flutter's embedding, which is not served here.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/**
 * Stand-in for Flutter's ActivityPluginBinding: the activity a plugin is attached to.
 */
public interface ActivityPluginBinding {

    /**
     * Only the activity here; Flutter's binding also takes result and permission listeners.
     */
    Activity getActivity();
}

// Stand-in for Firebase Cloud Messaging's topic subscription (its servers can't be had here): a
// subscription succeeds for a valid topic name and fails otherwise.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseMessaging {
    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging();
    }

    public Task<Void> subscribeToTopic(String topic) {
        if (topic == null || !topic.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        // This succeeds at once, without the server round trip the SDK makes.
        return Tasks.forResult(null);
    }
}

// Stand-in for Firebase Cloud Messaging's RemoteMessage (not to be had here): one delivered push,
// its sender and its data map. A run builds one from the data map the push service would deliver.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new HashMap<String, String>(data));
    }

    /** The sender: the sender id or the topic the message came through. */
    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}

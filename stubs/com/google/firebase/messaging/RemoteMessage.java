// Stand-in for the push service's message (see FirebaseMessagingService): the data map of a push.
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> m_data;

    RemoteMessage(Map<String, String> data) {
        m_data = data;
    }

    public Map<String, String> getData() {
        return m_data;
    }

    @Override
    public String toString() {
        return "RemoteMessage" + m_data;
    }
}

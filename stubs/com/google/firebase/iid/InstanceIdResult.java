// Stand-in for the push service's instance id result (see FirebaseInstanceId).
package com.google.firebase.iid;

public final class InstanceIdResult {
    private final String m_token;

    InstanceIdResult(String token) {
        m_token = token;
    }

    public String getToken() {
        return m_token;
    }
}

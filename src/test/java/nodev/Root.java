/*
 * Implements NsStorage for tests. Paths resolve to mounted objects, each contCall is appended to
 * conts for inspection, and the static call drives a service's beginCall with a recording Tail as
 * its end.
 */
package nodev;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nodev.ns.NsStorage;

import org.json.JSONObject;

/** A caller's root namespace: mounts services and pages under their paths, records each contCall. */
public class Root implements NsStorage {
    /**
     * Insertion order decides which mount require tries first.
     */
    final Map<String, Object> m_mounts = new LinkedHashMap<String, Object>();
    public final List<Object[]> conts = new ArrayList<Object[]>();

    public Root mount(String path, Object thing) {
        m_mounts.put(path, thing);
        return this;
    }

    @Override
    public <T> T require(String path, Class<T> type) {
        // An exact path holding the requested type is returned. Otherwise a mount whose key
        // prefixes the path and is itself NsStorage gets the rest: mount "mps/" with path
        // "mps/c2dm" forwards "c2dm". The first prefix match returns even if its lookup yields
        // null.
        for (Map.Entry<String, Object> m : m_mounts.entrySet()) {
            if (path.equals(m.getKey()) && type.isInstance(m.getValue()))
                return type.cast(m.getValue());
            if (path.startsWith(m.getKey()) && m.getValue() instanceof NsStorage)
                return ((NsStorage) m.getValue()).require(path.substring(m.getKey().length()), type);
        }
        // No matching mount gives null, not an exception.
        return null;
    }

    @Override
    public void contCall(String path, Exception ex, Object target) {
        conts.add(new Object[] { path, ex, target });
    }

    @Override
    public Object beginCall(String path, Object target, End end) {
        return null;
    }

    @Override
    public Object call(String path, Object target) {
        return null;
    }

    /** The target of the last contCall. */
    public JSONObject last() {
        // Throws IndexOutOfBoundsException before any contCall has been recorded.
        return (JSONObject) conts.get(conts.size() - 1)[2];
    }

    /** Calls the service as its caller would and keeps what its tail receives. */
    public static Tail call(NsStorage service, String path, String json) throws Exception {
        Tail tail = new Tail();
        service.beginCall(path, new JSONObject(json), tail);
        return tail;
    }

    public static class Tail implements NsStorage.End {
        public int count;
        public Exception ex;
        public Object target;

        @Override
        public void endCall(Exception ex, Object target) {
            // count exposes repeated ends, while ex and target keep only the latest one.
            count++;
            this.ex = ex;
            this.target = target;
        }

        public JSONObject json() {
            return (JSONObject) target;
        }
    }
}

// Stand-in for the host platform: an in-memory cache shared by everyone in the JVM.
package kd.bos.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LocalMemoryCache {

    // Holds null values too (the batch add may cache a null performance org).
    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<>());

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public void clear() {
        values.clear();
    }
}

/*
 * Stand-in for NoHttp (com.yolanda.nohttp): the response headers handed to a download listener.
 */
package com.yolanda.nohttp;

import java.util.List;
import java.util.Map;

public class Headers {

    private final Map<String, List<String>> fields;

    public Headers(Map<String, List<String>> fields) {
        this.fields = fields;
    }

    public String getValue(String name) {
        for (Map.Entry<String, List<String>> entry : fields.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey()) && !entry.getValue().isEmpty())
                return entry.getValue().get(0);
        }
        return null;
    }
}

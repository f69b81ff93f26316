package app.connect.push;

import java.util.Map;

class EventTokenMapper {
    /**
     * The event name whose mapped key is the token, or null when the mapping is null or holds no
     * such key.
     */
    static String findEventName(Map<String, String> eventMapping, String token) {
        if (eventMapping != null) {
            for (Map.Entry<String, String> entry : eventMapping.entrySet()) {
                if (entry.getValue() != null && entry.getValue().equals(token)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }
}

package jp.co.velralio.advop.monitorservice.event;

import java.util.Map;

/**
 * Event wrapping a string-keyed map exactly as it was passed in.
 */
public class EventDispCheetahHome {
    private Map<String, Object> mMap = null;

    public static String getResourceName() {
        return EventDispCheetahHome.class.toString();
    }

    public EventDispCheetahHome(Map<String, Object> map) {
        mMap = map;
    }

    public Map<String, Object> getMap() {
        return mMap;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Iterates the map directly, so it must be non-null here; {a=1} prints as
        // "EDispCheetahHome[Map=[key[a], val[1]], ]", trailing separator included.
        for (Map.Entry<String, Object> e : mMap.entrySet()) {
            sb.append("[key[" + e.getKey() + "], val[" + e.getValue() + "]], ");
        }
        return "EDispCheetahHome[Map=" + sb.toString() + "]";
    }
}

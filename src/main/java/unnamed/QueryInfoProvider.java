package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the query info of each placement id.
 */
public class QueryInfoProvider {
    public final Map<String, Object> queryInfos = new ConcurrentHashMap<>();

    public Object get(String placementId) {
        return queryInfos.get(placementId);
    }
}

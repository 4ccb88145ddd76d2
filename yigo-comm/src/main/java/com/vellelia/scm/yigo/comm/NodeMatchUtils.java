/*
 * Resolves which node owns a form, a data object or a prefixed key, caching answers in one
 * process-wide map. Lookups go in order: the local map, then every entry of the shared "MatchList"
 * hash, then (for forms and data objects) asking each configured node through the data-process
 * handler. Keys get a "DataObject_" or "Form_" prefix so both kinds share one map, while getAppKey
 * takes a key that is already prefixed. This class never removes cached entries.
 */
package com.vellelia.scm.yigo.comm;

import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.exception.CommonRuntimeException;
import com.vellelia.scm.eapp.exception.ExceptionConstants;
import com.vellelia.scm.eapp.utils.redis.RedisTemplateUtils;
import com.vellelia.scm.eapp.utils.spring.SpringContext;
import com.vellelia.yigo.cache.CacheFactory;
import com.vellelia.yigo.cache.ICache;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class NodeMatchUtils {
    /**
     * Maps a prefixed key to its node name; only found names are stored, so a miss is looked up
     * again on every call.
     */
    private static final Map<String, String> nodes = new ConcurrentHashMap<>();

    public static String getDataObjectNode(String key) throws CommonException {
        String lKey = "DataObject_" + key;
        if (nodes.containsKey(lKey)) {
            return nodes.get(lKey);
        }

        RedisTemplateUtils redisTemplateUtils = SpringContext.getBean(RedisTemplateUtils.class);
        // Each hash value is itself a map from prefixed key to node name; the first matching inner
        // key, in iteration order, wins and is cached.
        Map<Object, Object> nodeMap = redisTemplateUtils.hgetall("MatchList");
        for (Map.Entry<Object, Object> entry : nodeMap.entrySet()) {
            Map<String, String> formMap = (Map<String, String>) entry.getValue();
            for (Map.Entry<String, String> inEntry : formMap.entrySet()) {
                if (lKey.equals(inEntry.getKey())) {
                    nodes.put(lKey, inEntry.getValue());
                    return nodes.get(lKey);
                }
            }
        }

        // 依次询问各节点是否拥有该数据实体
        synchronized (nodes) {
            // Probing runs under the map's lock, so only one thread asks the nodes at a time;
            // nodes are asked in configured order and the first to answer true wins.
            List<String> nodeNames = CommUtils.getNodeNames();

            String result = null;
            for (String nodeName : nodeNames) {
                try {
                    boolean hasDataObject = CommUtils.getDataProcessHandler().hasDataObject(nodeName, key);
                    if (hasDataObject) {
                        result = nodeName;
                        break;
                    }
                } catch (CommonException e) {
                    // A node reporting SERVICE_UNAVAILABLE is skipped and the next one is asked;
                    // any other failure is rethrown unchecked and ends the search.
                    if (ExceptionConstants.SERVICE_UNAVAILABLE != e.getCode()) {
                        throw CommonRuntimeException.wrap(e);
                    }
                }
            }

            if (StringUtils.isNotBlank(result)) {
                nodes.put(lKey, result);
            }

            // Returns null when no node claims the key, and that miss is not cached.
            return result;
        }
    }

    public static String getFormNode(String key) throws CommonException {
        String lKey = "Form_" + key;
        if (nodes.containsKey(lKey)) {
            return nodes.get(lKey);
        }

        RedisTemplateUtils redisTemplateUtils = SpringContext.getBean(RedisTemplateUtils.class);
        Map<Object, Object> nodeMap = redisTemplateUtils.hgetall("MatchList");
        for (Map.Entry<Object, Object> entry : nodeMap.entrySet()) {
            Map<String, String> formMap = (Map<String, String>) entry.getValue();
            for (Map.Entry<String, String> inEntry : formMap.entrySet()) {
                // 缓存Form Key
                if (lKey.equals(inEntry.getKey())) {
                    nodes.put(lKey, inEntry.getValue());
                    return nodes.get(lKey);
                }
            }
        }

        // 依次询问各节点是否拥有该表单
        synchronized (nodes) {
            // Same probe order and error handling as getDataObjectNode, but asking hasForm.
            List<String> nodeNames = CommUtils.getNodeNames();
            String result = null;
            for (String nodeName : nodeNames) {
                try {
                    boolean hasForm = CommUtils.getDataProcessHandler().hasForm(nodeName, key);
                    if (hasForm) {
                        result = nodeName;
                        break;
                    }
                } catch (CommonException e) {
                    if (ExceptionConstants.SERVICE_UNAVAILABLE != e.getCode()) {
                        throw CommonRuntimeException.wrap(e);
                    }
                }
            }

            if (StringUtils.isNotBlank(result)) {
                nodes.put(lKey, result);
            }

            return result;
        }
    }

    public static String getAppKey(String lKey) {
        if (nodes.containsKey(lKey)) {
            return nodes.get(lKey);
        }

        // Reads "MatchList" through the cache factory instead of Redis and matches lKey exactly,
        // so callers must pass the prefixed key, e.g. "Form_" plus the form key.
        ICache<Object> cache = CacheFactory.getInstance().createCache("MatchList");
        Set<String> keys = cache.getKeys();
        for (String key : keys) {
            Map<String, String> nodeMap = (Map<String, String>) cache.get(key);
            for (Map.Entry<String, String> entry : nodeMap.entrySet()) {
                if (lKey.equals(entry.getKey())) {
                    nodes.put(lKey, entry.getValue());
                    return entry.getValue();
                }
            }
        }

        // Unlike the other lookups, a miss here yields an empty string rather than null, and it is
        // not cached.
        return "";
    }
}

/* Stand-in for the platform's database: objects by entity and id, kept as copies. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class MemoryStore {
    private static Map<String, Map<Long, DynamicObject>> data = new HashMap<>();
    private static long nextId = 100000L;

    public static List<DynamicObject> select(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject obj : data.getOrDefault(entity, Map.of()).values()) {
            if (filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(obj))) {
                result.add(obj.copy());
            }
        }
        return result;
    }

    public static void save(DynamicObject obj) {
        giveIds(obj);
        data.computeIfAbsent(obj.getDataEntityType().getName(), k -> new LinkedHashMap<>())
                .put((Long) obj.getPkValue(), obj.copy());
    }

    private static void giveIds(DynamicObject obj) {
        if (obj.getPkValue() == null) {
            obj.set("id", nextId++);
        }
        for (String entry : obj.getParent() == null ? obj.getDataEntityType().getEntries() : Set.<String>of()) {
            obj.getDynamicObjectCollection(entry).forEach(MemoryStore::giveIds);
        }
    }

    public static boolean delete(String entity, Object id) {
        return data.getOrDefault(entity, new HashMap<>()).remove(((Number) id).longValue()) != null;
    }

    public static Map<String, Map<Long, DynamicObject>> snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new HashMap<>();
        data.forEach((k, v) -> copy.put(k, new LinkedHashMap<>(v)));
        return copy;
    }

    public static void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        data = snapshot;
    }
}

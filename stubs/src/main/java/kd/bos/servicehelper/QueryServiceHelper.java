/* Stand-in for the platform's queries over the in-memory store. */
package kd.bos.servicehelper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    /**
     * Ignores selectFields and returns full object copies; the platform returns only the listed
     * fields.
     */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(null);
        rows.addAll(MemoryStore.select(entity, filters));
        return rows;
    }

    public static List<Object> queryPrimaryKeys(String entity, QFilter[] filters, String orderBy, int top) {
        return MemoryStore.select(entity, filters).stream().map(DynamicObject::getPkValue)
                .limit(top < 0 ? Long.MAX_VALUE : top).collect(Collectors.toList());
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !MemoryStore.select(entity, filters).isEmpty();
    }
}

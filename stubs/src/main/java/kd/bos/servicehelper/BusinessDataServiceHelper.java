/* Stand-in for the platform: loads and creates full objects from the in-memory store. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(Object[] pks, MainEntityType type) {
        return load(type.getName(), null, new QFilter("id", "in", java.util.Arrays.asList(pks)).toArray());
    }

    /**
     * Ignores selectProperties and returns all fields, unlike the platform, which loads only the
     * listed ones.
     */
    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return MemoryStore.select(entity, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject[] found = load(new Object[]{pk}, EntityMetadataCache.getDataEntityType(entity));
        return found.length == 0 ? null : found[0];
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }
}

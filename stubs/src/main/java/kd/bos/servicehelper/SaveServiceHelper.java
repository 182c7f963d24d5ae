/* Stand-in for the platform: saves objects into the in-memory store, giving new ones their ids. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
    public static void save(DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            MemoryStore.save(obj);
        }
    }
}

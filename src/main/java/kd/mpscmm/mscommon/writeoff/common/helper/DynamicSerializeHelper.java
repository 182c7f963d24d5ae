/*
 * Rebuilds entity objects from JSON strings, each string becoming a new object of the given entity
 * in the same order as the input.
 */
package kd.mpscmm.mscommon.writeoff.common.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DynamicSerializeHelper {

    public static DynamicObject[] deserialize(String entity, String[] strings) {
        DynamicObject[] objects = new DynamicObject[strings.length];
        for (int i = 0; i < strings.length; i++) {
            objects[i] = BusinessDataServiceHelper.newDynamicObject(entity);
            fill(objects[i], JSONObject.parseObject(strings[i]));
        }
        return objects;
    }

    /**
     * Every JSON array is treated as an entry collection: each element is filled recursively into
     * a new row of the property with that key. Other values are set directly.
     */
    private static void fill(DynamicObject obj, JSONObject json) {
        json.forEach((key, value) -> {
            if (value instanceof JSONArray) {
                ((JSONArray) value).forEach(row -> fill(obj.getDynamicObjectCollection(key).addNew(), (JSONObject) row));
            } else {
                // The id value is read through getLong, so an id parsed as a JSON integer is
                // stored as a Long.
                obj.set(key, "id".equals(key) ? json.getLong(key) : value);
            }
        });
    }
}

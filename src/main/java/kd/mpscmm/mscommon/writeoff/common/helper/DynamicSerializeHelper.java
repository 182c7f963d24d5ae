package kd.mpscmm.mscommon.writeoff.common.helper;

import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DynamicSerializeHelper {

    public static DynamicObject[] deserializeTwo(String entity, String[] strings) {
        DynamicObject[] objects = new DynamicObject[strings.length];
        for (int i = 0; i < strings.length; i++) {
            objects[i] = BusinessDataServiceHelper.newDynamicObject(entity);
            fill(objects[i], JSONObject.parseObject(strings[i]));
        }
        return objects;
    }

    private static void fill(DynamicObject obj, JSONObject json) {
        for (Map.Entry<String, Object> field : json.entrySet()) {
            if (field.getValue() instanceof JSONArray) {
                for (Object row : (JSONArray) field.getValue()) {
                    fill(obj.getDynamicObjectCollection(field.getKey()).addNew(), (JSONObject) row);
                }
            } else {
                obj.set(field.getKey(), "id".equals(field.getKey()) ? json.getLong("id") : field.getValue());
            }
        }
    }
}

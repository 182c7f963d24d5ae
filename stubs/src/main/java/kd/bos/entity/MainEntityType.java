/* Stand-in for the platform: an entity's metadata from metadata/<entity>.json: {"mainOrg": field,
 * "fields": [...], "entries": {entry: [...]}, "unstored": [fields without a column]}. A column is "f" + field. */
package kd.bos.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType {
    private final String name;
    private final String mainOrg;
    private final Set<String> fields = new HashSet<>();
    private final Set<String> entries;
    private final List<Object> unstored;

    MainEntityType(String name, JSONObject json) {
        this.name = name;
        this.mainOrg = json.getString("mainOrg");
        fields.addAll(json.getJSONArray("fields").toJavaList(String.class));
        entries = json.getJSONObject("entries").keySet();
        json.getJSONObject("entries").values().forEach(rows -> fields.addAll(((JSONArray) rows).toJavaList(String.class)));
        unstored = json.containsKey("unstored") ? json.getJSONArray("unstored") : List.of();
    }

    public String getName() {
        return name;
    }

    public String getMainOrg() {
        return mainOrg;
    }

    public Set<String> getEntries() {
        return entries;
    }

    public IDataEntityProperty findProperty(String field) {
        return fields.contains(field) ? () -> unstored.contains(field) ? "" : "f" + field : null;
    }
}

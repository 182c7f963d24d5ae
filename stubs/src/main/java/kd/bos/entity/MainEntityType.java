/* Stand-in for the platform: an entity's metadata, read from metadata/<entity>.json. */
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType {
    private final String name;
    private final String mainOrg;
    private final Map<String, String> aliases = new HashMap<>();
    private final Set<String> entries;

    MainEntityType(String name, JSONObject json) {
        this.name = name;
        this.mainOrg = json.getString("mainOrg");
        json.getJSONObject("fields").forEach((k, v) -> aliases.put(k, (String) v));
        JSONObject entryJson = json.getJSONObject("entries");
        entries = entryJson.keySet();
        entryJson.values().forEach(fields -> ((JSONObject) fields).forEach((k, v) -> aliases.put(k, (String) v)));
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
        String alias = aliases.get(field);
        return alias == null ? null : () -> alias;
    }
}

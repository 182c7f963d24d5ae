package kd.mpscmm.mscommon.writeoff.business.engine;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One write-off type in a run: its config, the side of the given bills (0 main, 1 assist), its
 * schemes and, for pre-match, scheme id -> match key -> [main rows, assist rows].
 */
public record WriteOffTypeContext(DynamicObject type, int side, List<DynamicObject> schemes,
                                  Map<Long, Map<String, List<List<Map<String, Object>>>>> preMatchMap) {
    public Long getId() {
        return (Long) type.getPkValue();
    }

    public Map<Long, Map<String, List<List<Map<String, Object>>>>> getPreMatchMap() {
        return preMatchMap;
    }
}

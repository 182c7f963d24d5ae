/*
 * Pairs a loaded write-off type with the side the triggering bill sits on, which is the row index
 * in writeoffbillentry. It also holds a mutable scheme list filled during config loading, and the
 * pre-match map keyed by scheme id, then match key, holding main and assist rows.
 */
package kd.mpscmm.mscommon.writeoff.business.engine;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public record WriteOffTypeContext(DynamicObject type, int side, List<DynamicObject> schemes,
                                  Map<Long, Map<String, List<List<Map<String, Object>>>>> preMatchMap) {
    public Long getId() {
        return (Long) type.getPkValue();
    }

    public Map<Long, Map<String, List<List<Map<String, Object>>>>> getPreMatchMap() {
        return preMatchMap;
    }
}

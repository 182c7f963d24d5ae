package kd.mpscmm.mscommon.writeoff.business.engine.core.src.bo;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.mscommon.writeoff.business.engine.WriteOffTypeContext;

/**
 * Bills of the two sides of a type with the same match key under a scheme; a row is
 * {id, billtype, qty}, qty being what may be written off.
 */
public record WriteOffMatchGroup(WriteOffTypeContext typeConfig, DynamicObject scheme, String matchKey,
                                 List<Map<String, Object>> mainRows, List<Map<String, Object>> assistRows) {
    public WriteOffTypeContext getTypeConfig() {
        return typeConfig;
    }
}

/*
 * One matched set within a write-off type and scheme: main and assist row maps holding id,
 * billtype and qty, all sharing one match key. writeOff sorts both lists in place, so they must be
 * mutable.
 */
package kd.mpscmm.mscommon.writeoff.business.engine.core.src.bo;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.mscommon.writeoff.business.engine.WriteOffTypeContext;

public record WriteOffMatchGroup(WriteOffTypeContext typeConfig, DynamicObject scheme, String matchKey,
                                 List<Map<String, Object>> mainRows, List<Map<String, Object>> assistRows) {
    public WriteOffTypeContext getTypeConfig() {
        return typeConfig;
    }
}

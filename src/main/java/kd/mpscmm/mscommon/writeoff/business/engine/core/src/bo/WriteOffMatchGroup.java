package kd.mpscmm.mscommon.writeoff.business.engine.core.src.bo;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.mscommon.writeoff.business.engine.WriteOffTypeContext;

/**
 * Bills of the two sides of a type with the same match key under a scheme; a row is
 * {id, billtype, qty}, qty being what may be written off.
 */
public class WriteOffMatchGroup {
    private final WriteOffTypeContext typeConfig;
    private final DynamicObject scheme;
    private final String matchKey;
    private final List<Map<String, Object>> mainRows;
    private final List<Map<String, Object>> assistRows;

    public WriteOffMatchGroup(WriteOffTypeContext typeConfig, DynamicObject scheme, String matchKey,
                              List<Map<String, Object>> mainRows, List<Map<String, Object>> assistRows) {
        this.typeConfig = typeConfig;
        this.scheme = scheme;
        this.matchKey = matchKey;
        this.mainRows = mainRows;
        this.assistRows = assistRows;
    }

    public WriteOffTypeContext getTypeConfig() {
        return typeConfig;
    }

    public DynamicObject getScheme() {
        return scheme;
    }

    public String getMatchKey() {
        return matchKey;
    }

    public List<Map<String, Object>> getMainRows() {
        return mainRows;
    }

    public List<Map<String, Object>> getAssistRows() {
        return assistRows;
    }
}

/*
 * Carries one write-off run through the action pipeline. It holds the inputs of whichever factory
 * created it, plus two mutable collections that the actions fill: type contexts keyed by type id
 * in insertion order, and the list of match groups. Each factory fills only the inputs its mode
 * uses and leaves the rest null. Actions therefore see null entity, ids, operation key, type,
 * scheme, date, quantities or conditions depending on the mode.
 */
package kd.mpscmm.mscommon.writeoff.business.engine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.mpscmm.mscommon.writeoff.business.engine.core.src.bo.WriteOffMatchGroup;

public record WriteOffExecuteContext(String entity, List<Object> ids, String operationKey, Long wfTypeId, Object schemeId,
                                     Date wfDate, List<Map<Object, BigDecimal>> curMainFieldValueMaps, Map<String, Object> params,
                                     Map<String, Map<String, String>> conditionsMap, Map<Long, WriteOffTypeContext> typeContexts,
                                     List<WriteOffMatchGroup> matchGroups) {

    /**
     * Flow mode starts from the triggering entity, bill ids and operation key. Types and schemes
     * are found later by loadFlowConfig, and wfDate stays null.
     */
    public static WriteOffExecuteContext createFlow(String entity, List<Object> ids, String operationKey) {
        return new WriteOffExecuteContext(entity, ids, operationKey, null, null, null, null, null, null, new LinkedHashMap<>(), new ArrayList<>());
    }

    /**
     * Manual mode takes schemeId from schemaMap's id entry, so schemaMap must not be null.
     * curMainFieldValueMaps holds the entered quantities per side.
     */
    public static WriteOffExecuteContext createManual(Long wfTypeId, Map<String, Object> schemaMap, Date wfDate,
                                                      List<Map<Object, BigDecimal>> curMainFieldValueMaps, Map<String, Object> params) {
        return new WriteOffExecuteContext(null, null, null, wfTypeId, schemaMap.get("id"), wfDate, curMainFieldValueMaps, params, null,
                new LinkedHashMap<>(), new ArrayList<>());
    }

    /**
     * Auto mode works like manual mode, but takes per-bill-type field conditions instead of
     * entered quantities.
     */
    public static WriteOffExecuteContext createAuto(Long wfTypeId, Map<String, Object> schemaMap, Date wfDate, Map<String, Object> params,
                                                    Map<String, Map<String, String>> conditionsMap) {
        return new WriteOffExecuteContext(null, null, null, wfTypeId, schemaMap.get("id"), wfDate, null, params, conditionsMap,
                new LinkedHashMap<>(), new ArrayList<>());
    }

    public WriteOffTypeContext getTypeContext(Long typeId) {
        return typeContexts.get(typeId);
    }

    /**
     * Returns the live list, so groups added by a match step are seen by the write-off or
     * pre-match step that follows.
     */
    public List<WriteOffMatchGroup> getMatchGroupMap() {
        return matchGroups;
    }
}

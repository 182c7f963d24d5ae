package kd.mpscmm.mscommon.writeoff.business.engine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.mpscmm.mscommon.writeoff.business.engine.core.src.bo.WriteOffMatchGroup;

public class WriteOffExecuteContext {
    private String entity;
    private List<Object> ids;
    private String operationKey;
    private Long wfTypeId;
    private Object schemeId;
    private Date wfDate;
    private List<Map<Object, BigDecimal>> curMainFieldValueMaps;
    private Map<String, Object> params;
    private Map<String, Map<String, String>> conditionsMap;
    private final Map<Long, WriteOffTypeContext> typeContexts = new LinkedHashMap<>();
    private final List<WriteOffMatchGroup> matchGroups = new ArrayList<>();

    public static WriteOffExecuteContext createFlow(String entity, List<Object> ids, String operationKey) {
        WriteOffExecuteContext context = new WriteOffExecuteContext();
        context.entity = entity;
        context.ids = ids;
        context.operationKey = operationKey;
        return context;
    }

    public static WriteOffExecuteContext createManual(Long wfTypeId, Map<String, Object> schemaMap, Date wfDate,
                                                      List<Map<Object, BigDecimal>> curMainFieldValueMaps, Map<String, Object> params) {
        WriteOffExecuteContext context = new WriteOffExecuteContext();
        context.wfTypeId = wfTypeId;
        context.schemeId = schemaMap.get("id");
        context.wfDate = wfDate;
        context.curMainFieldValueMaps = curMainFieldValueMaps;
        context.params = params;
        return context;
    }

    public static WriteOffExecuteContext createAuto(Long wfTypeId, Map<String, Object> schemaMap, Date wfDate,
                                                    Map<String, Object> params, Map<String, Map<String, String>> conditionsMap) {
        WriteOffExecuteContext context = createManual(wfTypeId, schemaMap, wfDate, null, params);
        context.conditionsMap = conditionsMap;
        return context;
    }

    public String getEntity() { return entity; }
    public List<Object> getIds() { return ids; }
    public String getOperationKey() { return operationKey; }
    public Long getWfTypeId() { return wfTypeId; }
    public Object getSchemeId() { return schemeId; }
    public Date getWfDate() { return wfDate; }
    public List<Map<Object, BigDecimal>> getCurMainFieldValueMaps() { return curMainFieldValueMaps; }
    public Map<String, Object> getParams() { return params; }
    public Map<String, Map<String, String>> getConditionsMap() { return conditionsMap; }
    public Map<Long, WriteOffTypeContext> getTypeContexts() { return typeContexts; }

    public WriteOffTypeContext getTypeContext(Long typeId) {
        return typeContexts.get(typeId);
    }

    public List<WriteOffMatchGroup> getMatchGroupMap() {
        return matchGroups;
    }
}

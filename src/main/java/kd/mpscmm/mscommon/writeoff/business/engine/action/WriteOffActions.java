package kd.mpscmm.mscommon.writeoff.business.engine.action;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.mpscmm.mscommon.writeoff.business.engine.WriteOffExecuteContext;
import kd.mpscmm.mscommon.writeoff.business.engine.WriteOffTypeContext;
import kd.mpscmm.mscommon.writeoff.business.engine.core.src.bo.WriteOffMatchGroup;
import kd.mpscmm.mscommon.writeoff.common.consts.WriteoffTemplateTypeEnum;
import kd.mpscmm.mscommon.writeoff.common.helper.WriteOffHelpr;
import kd.mpscmm.mscommon.writeoff.common.helper.WriteOffRecordHelper;

/**
 * The actions that WriteOffActionFactory lists.
 */
public class WriteOffActions {
    private static final String PROJECT = "mpscmm-mscommon-writeoff";

    static void loadFlowConfig(WriteOffExecuteContext context) {
        for (WriteOffTypeContext typeContext : WriteOffHelpr.getTypeContexts(context.getEntity(), "wfoperation", context.getOperationKey())) {
            typeContext.schemes().addAll(List.of(WriteOffHelpr.getSchemes(typeContext.getId())));
            context.getTypeContexts().put(typeContext.getId(), typeContext);
        }
    }

    static void loadTypeConfig(WriteOffExecuteContext context) {
        WriteOffTypeContext typeContext = new WriteOffTypeContext(
                BusinessDataServiceHelper.loadSingle(context.getWfTypeId(), "msmod_writeofftype"), 0, new ArrayList<>(), new LinkedHashMap<>());
        typeContext.schemes().add(BusinessDataServiceHelper.loadSingle(context.getSchemeId(), "msmod_writeoffscheme"));
        context.getTypeContexts().put(typeContext.getId(), typeContext);
    }

    static void matchFlow(WriteOffExecuteContext context) {
        DynamicObject[] given = BusinessDataServiceHelper.load(context.getIds().toArray(),
                EntityMetadataCache.getDataEntityType(context.getEntity()));
        for (WriteOffTypeContext typeContext : context.getTypeContexts().values()) {
            DynamicObject type = typeContext.type();
            int otherSide = 1 - typeContext.side();
            DynamicObject[] others = BusinessDataServiceHelper.load(WriteOffHelpr.getBillType(type, otherSide), "id", null);
            Map<String, BigDecimal> written = WriteOffHelpr.getWrittenQty(type);
            for (DynamicObject scheme : typeContext.schemes()) {
                List<Map<String, List<Map<String, Object>>>> sides = new ArrayList<>(List.of(
                        WriteOffHelpr.groupOpenBills(type, scheme, given, written),
                        WriteOffHelpr.groupOpenBills(type, scheme, others, written)));
                if (typeContext.side() == 1) {
                    sides.add(sides.remove(0));
                }
                addGroups(context, typeContext, scheme, sides.get(0), sides.get(1));
            }
        }
    }

    static void matchAuto(WriteOffExecuteContext context) {
        WriteOffTypeContext typeContext = context.getTypeContexts().values().iterator().next();
        DynamicObject type = typeContext.type();
        DynamicObject scheme = typeContext.schemes().get(0);
        Map<String, BigDecimal> written = WriteOffHelpr.getWrittenQty(type);
        List<Map<String, List<Map<String, Object>>>> sides = new ArrayList<>();
        for (int side = 0; side < 2; side++) {
            String billType = WriteOffHelpr.getBillType(type, side);
            Map<String, String> conditions = context.getConditionsMap().getOrDefault(billType, Map.of());
            DynamicObject[] bills = java.util.Arrays.stream(BusinessDataServiceHelper.load(billType, "id", null))
                    .filter(bill -> conditions.entrySet().stream()
                            .allMatch(c -> c.getValue().equals(String.valueOf(bill.get(c.getKey())))))
                    .toArray(DynamicObject[]::new);
            sides.add(WriteOffHelpr.groupOpenBills(type, scheme, bills, written));
        }
        addGroups(context, typeContext, scheme, sides.get(0), sides.get(1));
    }

    private static void addGroups(WriteOffExecuteContext context, WriteOffTypeContext typeContext, DynamicObject scheme,
                                  Map<String, List<Map<String, Object>>> main, Map<String, List<Map<String, Object>>> assist) {
        main.forEach((key, mainRows) -> {
            if (assist.containsKey(key)) {
                context.getMatchGroupMap().add(new WriteOffMatchGroup(typeContext, scheme, key, mainRows, assist.get(key)));
            }
        });
    }

    static void matchManual(WriteOffExecuteContext context) {
        WriteOffTypeContext typeContext = context.getTypeContexts().values().iterator().next();
        DynamicObject type = typeContext.type();
        DynamicObject scheme = typeContext.schemes().get(0);
        Map<String, BigDecimal> written = WriteOffHelpr.getWrittenQty(type);
        List<List<Map<String, Object>>> sides = new ArrayList<>();
        BigDecimal[] totals = {BigDecimal.ZERO, BigDecimal.ZERO};
        String key = null;
        for (int side = 0; side < 2; side++) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map.Entry<Object, BigDecimal> entry : context.getCurMainFieldValueMaps().get(side).entrySet()) {
                DynamicObject bill = BusinessDataServiceHelper.loadSingle(entry.getKey(), WriteOffHelpr.getBillType(type, side));
                if (bill == null || entry.getValue().compareTo(WriteOffHelpr.getOpenQty(type, bill, written)) > 0) {
                    throw new KDBizException(ResManager.loadKDString("核销数量超过单据未核销数量：", "WriteOffActions_0", PROJECT) + entry.getKey());
                }
                String billKey = WriteOffHelpr.getMatchKey(scheme, bill);
                if (key != null && !key.equals(billKey)) {
                    throw new KDBizException(ResManager.loadKDString("单据不满足核销方案的匹配条件。", "WriteOffActions_1", PROJECT));
                }
                key = billKey;
                totals[side] = totals[side].add(entry.getValue());
                rows.add(WriteOffHelpr.toRow(bill, entry.getValue()));
            }
            sides.add(rows);
        }
        if (totals[0].compareTo(totals[1]) != 0) {
            throw new KDBizException(ResManager.loadKDString("主方与辅方核销数量不相等。", "WriteOffActions_2", PROJECT));
        }
        context.getMatchGroupMap().add(new WriteOffMatchGroup(typeContext, scheme, key, sides.get(0), sides.get(1)));
    }

    static void preMatch(WriteOffExecuteContext context) {
        for (WriteOffMatchGroup group : context.getMatchGroupMap()) {
            group.getTypeConfig().getPreMatchMap()
                    .computeIfAbsent((Long) group.scheme().getPkValue(), k -> new LinkedHashMap<>())
                    .put(group.matchKey(), List.of(group.mainRows(), group.assistRows()));
        }
    }

    static void writeOff(WriteOffExecuteContext context) {
        for (WriteOffMatchGroup group : context.getMatchGroupMap()) {
            DynamicObject type = group.getTypeConfig().type();
            Map<String, BigDecimal> written = WriteOffHelpr.getWrittenQty(type);
            List<BigDecimal[]> main = available(type, group.mainRows(), written);
            List<BigDecimal[]> assist = available(type, group.assistRows(), written);
            List<Object[]> pairs = new ArrayList<>();
            for (int i = 0, j = 0; i < main.size() && j < assist.size(); ) {
                BigDecimal qty = main.get(i)[0].min(assist.get(j)[0]);
                if (qty.signum() > 0) {
                    pairs.add(new Object[]{group.mainRows().get(i), group.assistRows().get(j), qty});
                }
                main.get(i)[0] = main.get(i)[0].subtract(qty);
                assist.get(j)[0] = assist.get(j)[0].subtract(qty);
                if (main.get(i)[0].signum() <= 0) {
                    i++;
                }
                if (assist.get(j)[0].signum() <= 0) {
                    j++;
                }
            }
            if (!pairs.isEmpty()) {
                saveRecord(type, pairs, context.getWfDate() == null ? new Date() : context.getWfDate());
            }
        }
    }

    private static List<Map<String, Object>> sorted(List<Map<String, Object>> rows) {
        rows.sort(Comparator.comparingLong(row -> ((Number) row.get("id")).longValue()));
        return rows;
    }

    private static List<BigDecimal[]> available(DynamicObject type, List<Map<String, Object>> rows, Map<String, BigDecimal> written) {
        List<BigDecimal[]> result = new ArrayList<>();
        for (Map<String, Object> row : sorted(rows)) {
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(row.get("id"), (String) row.get("billtype"));
            result.add(new BigDecimal[]{((BigDecimal) row.get("qty")).min(WriteOffHelpr.getOpenQty(type, bill, written))});
        }
        return result;
    }

    private static void saveRecord(DynamicObject type, List<Object[]> pairs, Date verifyDate) {
        String recordEntity = type.getString("writeoffrecordbill");
        WriteoffTemplateTypeEnum template = WriteOffRecordHelper.getWfTemplateTypeByChildEntity(recordEntity);
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(recordEntity);
        record.set("writeofftypeid", type.getPkValue());
        record.set("verifydate", verifyDate);
        DynamicObjectCollection entry = record.getDynamicObjectCollection("entry");
        if (WriteoffTemplateTypeEnum.TEMPLATE_LEFT_RIGHT == template) {
            for (Object[] pair : pairs) {
                DynamicObject row = entry.addNew();
                setBill(row, "", (Map<String, Object>) pair[0]);
                setBill(row, "ass", (Map<String, Object>) pair[1]);
                row.set("wfqty", pair[2]);
            }
        } else {
            String prefix = WriteoffTemplateTypeEnum.TEMPLATE_MAIN_ASSIST == template ? "e_" : "";
            Map<Map<String, Object>, BigDecimal> billQty = new LinkedHashMap<>();
            pairs.forEach(pair -> billQty.merge((Map<String, Object>) pair[0], (BigDecimal) pair[2], BigDecimal::add));
            pairs.forEach(pair -> billQty.merge((Map<String, Object>) pair[1], (BigDecimal) pair[2], BigDecimal::add));
            billQty.forEach((bill, qty) -> {
                DynamicObject row = entry.addNew();
                setBill(row, prefix, bill);
                row.set(prefix + "wfqty", qty);
                if (!prefix.isEmpty()) {
                    row.set("e_iswrittenoff", Boolean.FALSE);
                    row.set("e_hadwrittenoff", Boolean.FALSE);
                }
            });
        }
        if (WriteoffTemplateTypeEnum.TEMPLATE_MAIN_ASSIST == template) {
            setBill(record, "", (Map<String, Object>) pairs.get(0)[0]);
        } else {
            record.set("iswrittenoff", Boolean.FALSE);
            record.set("hadwrittenoff", Boolean.FALSE);
        }
        SaveServiceHelper.save(new DynamicObject[]{record});
    }

    private static void setBill(DynamicObject target, String prefix, Map<String, Object> bill) {
        target.set(prefix + "billid", bill.get("id"));
        target.set(prefix + "billtype", bill.get("billtype"));
    }
}

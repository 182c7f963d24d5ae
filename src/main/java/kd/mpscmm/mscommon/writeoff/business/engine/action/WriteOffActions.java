/*
 * Implements the steps that WriteOffActionFactory chains. Config loading registers type contexts
 * with their schemes. match loads bills for both sides of each type, groups open bills by each
 * scheme's match key, and records a group for every key found on both sides. matchManual instead
 * validates entered quantities and builds one group from them. writeOff pairs main and assist rows
 * greedily in bill id order and saves one record per group with pairs, while preMatch only files
 * the groups in each type context's pre-match map.
 */
package kd.mpscmm.mscommon.writeoff.business.engine.action;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.mpscmm.mscommon.writeoff.business.engine.WriteOffExecuteContext;
import kd.mpscmm.mscommon.writeoff.business.engine.WriteOffTypeContext;
import kd.mpscmm.mscommon.writeoff.business.engine.core.src.bo.WriteOffMatchGroup;
import kd.mpscmm.mscommon.writeoff.common.consts.WriteoffTemplateTypeEnum;
import kd.mpscmm.mscommon.writeoff.common.helper.WriteOffHelper;
import kd.mpscmm.mscommon.writeoff.common.helper.WriteOffRecordHelper;

public class WriteOffActions {
    private static final String PROJECT = "mpscmm-mscommon-writeoff";

    /**
     * Registers every type that lists the context entity with this operation key in wfoperation,
     * and loads all schemes of that type (id only) into its scheme list.
     */
    static void loadFlowConfig(WriteOffExecuteContext context) {
        for (WriteOffTypeContext typeContext : WriteOffHelper.getTypeContexts(context.entity(), "wfoperation", context.operationKey())) {
            typeContext.schemes().addAll(List.of(BusinessDataServiceHelper.load("msmod_writeoffscheme", "id",
                    new QFilter("writeofftypeid", "=", typeContext.getId()).toArray())));
            context.typeContexts().put(typeContext.getId(), typeContext);
        }
    }

    /**
     * Loads the given type and scheme by id with side 0. Because ids are null in these modes,
     * match then loads every bill on both sides.
     */
    static void loadTypeConfig(WriteOffExecuteContext context) {
        WriteOffTypeContext typeContext = new WriteOffTypeContext(
                BusinessDataServiceHelper.loadSingle(context.wfTypeId(), "msmod_writeofftype"), 0, new ArrayList<>(), new LinkedHashMap<>());
        typeContext.schemes().add(BusinessDataServiceHelper.loadSingle(context.schemeId(), "msmod_writeoffscheme"));
        context.typeContexts().put(typeContext.getId(), typeContext);
    }

    /**
     * Side 0 is main and side 1 assist. The triggering bill's side loads only the context ids;
     * otherwise, or when ids is null, all bills of that side's bill type are loaded.
     */
    static void match(WriteOffExecuteContext context) {
        for (WriteOffTypeContext typeContext : context.typeContexts().values()) {
            DynamicObject[][] sides = new DynamicObject[2][];
            for (int side = 0; side < 2; side++) {
                String billType = WriteOffHelper.getBillType(typeContext.type(), side);
                // A bill is kept only if each condition field's string value equals the required
                // value. Missing conditions keep every bill.
                Map<String, String> conditions = context.conditionsMap() == null ? Map.of() : context.conditionsMap().getOrDefault(billType, Map.of());
                sides[side] = Arrays.stream(side == typeContext.side() && context.ids() != null
                                ? BusinessDataServiceHelper.load(context.ids().toArray(), EntityMetadataCache.getDataEntityType(billType))
                                : BusinessDataServiceHelper.load(billType, "id", null))
                        .filter(bill -> conditions.entrySet().stream().allMatch(c -> c.getValue().equals(bill.getString(c.getKey()))))
                        .toArray(DynamicObject[]::new);
            }
            // Each scheme of the type is matched on its own against the same two arrays, so a bill
            // can appear in groups of several schemes.
            typeContext.schemes().forEach(scheme -> addGroups(context, typeContext, scheme, sides));
        }
    }

    /**
     * Written quantities come from all existing records of the type, and only bills with positive
     * open quantity are grouped. A main-side key makes a group only when the assist side has the
     * same key; main keys A and B against assist keys B and C give one group, for B.
     */
    private static void addGroups(WriteOffExecuteContext context, WriteOffTypeContext typeContext, DynamicObject scheme, DynamicObject[]... sides) {
        Map<String, BigDecimal> written = WriteOffHelper.getWrittenQty(typeContext.type());
        Map<String, List<Map<String, Object>>> assist = WriteOffHelper.groupOpenBills(typeContext.type(), scheme, sides[1], written);
        WriteOffHelper.groupOpenBills(typeContext.type(), scheme, sides[0], written).forEach((key, mainRows) -> {
            if (assist.containsKey(key)) {
                context.getMatchGroupMap().add(new WriteOffMatchGroup(typeContext, scheme, key, mainRows, assist.get(key)));
            }
        });
    }

    /**
     * Uses the single type context and its first scheme left by loadTypeConfig.
     * curMainFieldValueMaps must hold index 0 for main and 1 for assist, each mapping bill id to
     * quantity.
     */
    static void matchManual(WriteOffExecuteContext context) {
        WriteOffTypeContext typeContext = context.typeContexts().values().iterator().next();
        DynamicObject scheme = typeContext.schemes().get(0);
        Map<String, BigDecimal> written = WriteOffHelper.getWrittenQty(typeContext.type());
        List<List<Map<String, Object>>> sides = List.of(new ArrayList<>(), new ArrayList<>());
        Set<String> keys = new HashSet<>();
        BigDecimal difference = BigDecimal.ZERO;
        for (int side = 0; side < 2; side++) {
            for (Map.Entry<Object, BigDecimal> entry : context.curMainFieldValueMaps().get(side).entrySet()) {
                DynamicObject bill = BusinessDataServiceHelper.loadSingle(entry.getKey(), WriteOffHelper.getBillType(typeContext.type(), side));
                // A missing bill or a quantity above the bill's open quantity rejects the whole
                // request, naming that bill id.
                if (bill == null || entry.getValue().compareTo(WriteOffHelper.getOpenQty(typeContext.type(), bill, written)) > 0) {
                    throw new KDBizException(ResManager.loadKDString("核销数量超过单据未核销数量：", "WriteOffActions_0", PROJECT) + entry.getKey());
                }
                // Every entered bill must share one match key under the scheme; the set exposes a
                // second key.
                keys.add(WriteOffHelper.getMatchKey(scheme, bill));
                // Main quantities add and assist quantities subtract, so the two sides must total
                // the same. Main 10 and 5 against assist 15 leaves 0 and passes; against assist 12
                // it leaves 3 and fails.
                difference = side == 0 ? difference.add(entry.getValue()) : difference.subtract(entry.getValue());
                sides.get(side).add(WriteOffHelper.toRow(bill, entry.getValue()));
            }
        }
        if (keys.size() > 1) {
            throw new KDBizException(ResManager.loadKDString("单据不满足核销方案的匹配条件。", "WriteOffActions_1", PROJECT));
        }
        if (difference.signum() != 0) {
            throw new KDBizException(ResManager.loadKDString("主方与辅方核销数量不相等。", "WriteOffActions_2", PROJECT));
        }
        // When both maps are empty, keys is empty and next() throws NoSuchElementException.
        context.getMatchGroupMap().add(new WriteOffMatchGroup(typeContext, scheme, keys.iterator().next(), sides.get(0), sides.get(1)));
    }

    /**
     * Stores each group under its scheme id and then its match key as a two-element list, main
     * rows first and assist rows second. A later group with the same scheme and key replaces the
     * earlier one.
     */
    static void preMatch(WriteOffExecuteContext context) {
        for (WriteOffMatchGroup group : context.getMatchGroupMap()) {
            group.getTypeConfig().getPreMatchMap()
                    .computeIfAbsent((Long) group.scheme().getPkValue(), k -> new LinkedHashMap<>())
                    .put(group.matchKey(), List.of(group.mainRows(), group.assistRows()));
        }
    }

    /**
     * For each group, a row's usable quantity is its quantity capped by its current open quantity.
     * Main and assist rows are then paired greedily, each pair taking the smaller remaining
     * amount.
     */
    static void writeOff(WriteOffExecuteContext context) {
        for (WriteOffMatchGroup group : context.getMatchGroupMap()) {
            DynamicObject type = group.getTypeConfig().type();
            // Written quantities are reloaded for each group, after any record saved for the
            // previous group.
            Map<String, BigDecimal> written = WriteOffHelper.getWrittenQty(type);
            BigDecimal[] main = available(type, group.mainRows(), written);
            BigDecimal[] assist = available(type, group.assistRows(), written);
            List<Object[]> pairs = new ArrayList<>();
            // Main 5 and 3 against assist 4 and 6 give the pairs (m1, a1, 4), (m1, a2, 1) and (m2,
            // a2, 3). The loop then ends because main is used up.
            for (int i = 0, j = 0; i < main.length && j < assist.length; ) {
                BigDecimal qty = main[i].min(assist[j]);
                // A pair is recorded only for a positive quantity.
                if (qty.signum() > 0) {
                    pairs.add(new Object[]{group.mainRows().get(i), group.assistRows().get(j), qty});
                }
                main[i] = main[i].subtract(qty);
                assist[j] = assist[j].subtract(qty);
                // Each index moves on once its remainder reaches zero or below, and both move in
                // the same step when the amounts are equal.
                i += main[i].signum() <= 0 ? 1 : 0;
                j += assist[j].signum() <= 0 ? 1 : 0;
            }
            if (!pairs.isEmpty()) {
                // Without a given date, for example in flow mode, the current time is the verify
                // date.
                saveRecord(type, pairs, context.wfDate() == null ? new Date() : context.wfDate());
            }
        }
    }

    /**
     * Sorts rows in place by bill id. This sets the pairing order and keeps the returned array
     * index-aligned with the row list that writeOff reads by index. Each bill is then loaded to
     * cap the row quantity by its open quantity.
     */
    private static BigDecimal[] available(DynamicObject type, List<Map<String, Object>> rows, Map<String, BigDecimal> written) {
        rows.sort(Comparator.comparingLong(row -> ((Number) row.get("id")).longValue()));
        return rows.stream().map(row -> ((BigDecimal) row.get("qty")).min(WriteOffHelper.getOpenQty(type,
                BusinessDataServiceHelper.loadSingle(row.get("id"), (String) row.get("billtype")), written))).toArray(BigDecimal[]::new);
    }

    /**
     * Builds one record in the type's writeoffrecordbill entity with the type id and verify date.
     * Left-right templates get one row per pair, holding both bills and the pair quantity. Other
     * templates get one row per distinct bill with its paired quantities summed, in first-seen
     * order.
     */
    private static void saveRecord(DynamicObject type, List<Object[]> pairs, Date verifyDate) {
        String recordEntity = type.getString("writeoffrecordbill");
        WriteoffTemplateTypeEnum template = WriteOffRecordHelper.getWfTemplateTypeByChildEntity(recordEntity);
        // Main-assist records keep flags and quantities on rows under e_; other templates keep
        // flags on the header.
        String prefix = WriteoffTemplateTypeEnum.TEMPLATE_MAIN_ASSIST == template ? "e_" : "";
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(recordEntity);
        record.set("writeofftypeid", type.getPkValue());
        record.set("verifydate", verifyDate);
        // Other templates open their flags on the header. Main-assist records name the first
        // pair's main bill on the header instead.
        if (prefix.isEmpty()) {
            setOpen(record, prefix);
        } else {
            setBill(record, "", (Map<String, Object>) pairs.get(0)[0]);
        }
        Map<Map<String, Object>, BigDecimal> billQty = new LinkedHashMap<>();
        for (Object[] pair : pairs) {
            if (WriteoffTemplateTypeEnum.TEMPLATE_LEFT_RIGHT == template) {
                DynamicObject row = setBill(record.getDynamicObjectCollection("entry").addNew(), "", (Map<String, Object>) pair[0]);
                setBill(row, "ass", (Map<String, Object>) pair[1]).set("wfqty", pair[2]);
            } else {
                // Equal row maps merge, so main row m paired with a1 for 4 and a2 for 1 yields
                // rows m 5, a1 4 and a2 1.
                billQty.merge((Map<String, Object>) pair[0], (BigDecimal) pair[2], BigDecimal::add);
                billQty.merge((Map<String, Object>) pair[1], (BigDecimal) pair[2], BigDecimal::add);
            }
        }
        // For left-right templates billQty stays empty, so this adds no rows.
        billQty.forEach((bill, qty) -> {
            DynamicObject row = setBill(record.getDynamicObjectCollection("entry").addNew(), prefix, bill);
            row.set(prefix + "wfqty", qty);
            // Only main-assist rows carry their own open flags.
            if (!prefix.isEmpty()) {
                setOpen(row, prefix);
            }
        });
        SaveServiceHelper.save(new DynamicObject[]{record});
    }

    private static void setOpen(DynamicObject target, String prefix) {
        target.set(prefix + "iswrittenoff", Boolean.FALSE);
        target.set(prefix + "hadwrittenoff", Boolean.FALSE);
    }

    /**
     * Copies the bill id and type from a row map into prefix + billid and prefix + billtype and
     * returns the target. With the ass prefix it fills the assist columns of a left-right row.
     */
    private static DynamicObject setBill(DynamicObject target, String prefix, Map<String, Object> bill) {
        target.set(prefix + "billid", bill.get("id"));
        target.set(prefix + "billtype", bill.get("billtype"));
        return target;
    }
}

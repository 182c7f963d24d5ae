/*
 * Shared queries and calculations for the write-off engine. Types are found through the bill
 * entity in their writeoffbillentry, whose row index is the side, with 0 for main and 1 for
 * assist. Quantities already written off are summed from all records of a type, keyed by bill type
 * and id. A bill's open quantity is its configured main field minus that sum. Bills are grouped by
 * a match key built from a scheme's matchfields, used by automatic matching and by the
 * matched-bill lookup.
 */
package kd.mpscmm.mscommon.writeoff.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.mscommon.writeoff.business.engine.WriteOffTypeContext;
import kd.mpscmm.mscommon.writeoff.common.consts.WriteoffTemplateTypeEnum;

public class WriteOffHelper {

    /**
     * Returns one context per type that lists the entity with operationKey in the opField column.
     * Only the first matching row counts, so a type listing the entity on both sides with that key
     * yields one context, at side 0.
     */
    public static List<WriteOffTypeContext> getTypeContexts(String entity, String opField, String operationKey) {
        List<WriteOffTypeContext> contexts = new ArrayList<>();
        for (DynamicObject type : BusinessDataServiceHelper.load("msmod_writeofftype", "id",
                new QFilter("writeoffbillentry.writeoffbilltype", "=", entity).toArray())) {
            DynamicObjectCollection billEntry = type.getDynamicObjectCollection("writeoffbillentry");
            for (int side = 0; side < billEntry.size(); side++) {
                if (entity.equals(billEntry.get(side).getString("writeoffbilltype"))
                        && operationKey.equals(billEntry.get(side).getString(opField))) {
                    contexts.add(new WriteOffTypeContext(type, side, new ArrayList<>(), new HashMap<>()));
                    break;
                }
            }
        }
        return contexts;
    }

    /**
     * side is the row index into writeoffbillentry: 0 for main, 1 for assist.
     */
    public static String getBillType(DynamicObject type, int side) {
        return type.getDynamicObjectCollection("writeoffbillentry").get(side).getString("writeoffbilltype");
    }

    /**
     * Loads every record of the type from its writeoffrecordbill entity, filtered by
     * writeofftypeid.
     */
    public static DynamicObject[] getRecords(DynamicObject type) {
        return BusinessDataServiceHelper.load(type.getString("writeoffrecordbill"), "id",
                new QFilter("writeofftypeid", "=", type.getPkValue()).toArray());
    }

    /**
     * Sums the quantity of each bill named in any row of any record of the type. Two rows naming
     * bill type X, id 7, with 3 and 4 give 7 under key "X#7".
     */
    public static Map<String, BigDecimal> getWrittenQty(DynamicObject type) {
        Map<String, BigDecimal> written = new HashMap<>();
        WriteoffTemplateTypeEnum template = WriteOffRecordHelper.getWfTemplateTypeByChildEntity(type.getString("writeoffrecordbill"));
        for (DynamicObject record : getRecords(type)) {
            for (DynamicObject row : record.getDynamicObjectCollection("entry")) {
                for (Object[] bill : WriteOffRecordHelper.getRowBills(row, template)) {
                    written.merge(bill[0] + "#" + bill[1], (BigDecimal) bill[2], BigDecimal::add);
                }
            }
        }
        return written;
    }

    /**
     * Uses the bill-entry row that matches the bill's entity and subtracts the written sum from
     * the bill field named in its mainfield. Main field 10 with 4 written gives 6. A bill type not
     * listed on the type has open quantity zero.
     */
    public static BigDecimal getOpenQty(DynamicObject type, DynamicObject bill, Map<String, BigDecimal> written) {
        String billType = bill.getDataEntityType().getName();
        for (DynamicObject row : type.getDynamicObjectCollection("writeoffbillentry")) {
            if (billType.equals(row.getString("writeoffbilltype"))) {
                // The lookup key is built in the same billtype#id form as in getWrittenQty, so
                // both must stay in step.
                return bill.getBigDecimal(row.getString("mainfield"))
                        .subtract(written.getOrDefault(billType + "#" + bill.getPkValue(), BigDecimal.ZERO));
            }
        }
        return BigDecimal.ZERO;
    }

    /**
     * Joins the values of the scheme's comma-separated matchfields, each followed by '|'. Fields
     * a,b with values 1 and x give "1|x|", and a null value appears as "null".
     */
    public static String getMatchKey(DynamicObject scheme, DynamicObject bill) {
        StringBuilder key = new StringBuilder();
        for (String field : scheme.getString("matchfields").split(",")) {
            key.append(bill.get(field.trim())).append('|');
        }
        return key.toString();
    }

    /**
     * Keeps only bills with positive open quantity and groups them by match key in first-seen
     * order. Each row's qty is the bill's full open quantity.
     */
    public static Map<String, List<Map<String, Object>>> groupOpenBills(DynamicObject type, DynamicObject scheme,
                                                                        DynamicObject[] bills, Map<String, BigDecimal> written) {
        Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        for (DynamicObject bill : bills) {
            BigDecimal open = getOpenQty(type, bill, written);
            if (open.signum() > 0) {
                groups.computeIfAbsent(getMatchKey(scheme, bill), k -> new ArrayList<>()).add(toRow(bill, open));
            }
        }
        return groups;
    }

    /**
     * Row map used throughout matching: bill primary key, entity name and quantity, in that key
     * order.
     */
    public static Map<String, Object> toRow(DynamicObject bill, BigDecimal qty) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", bill.getPkValue());
        row.put("billtype", bill.getDataEntityType().getName());
        row.put("qty", qty);
        return row;
    }

    /**
     * For each scheme, loads all bills on the side opposite the entity and groups their open rows
     * by key. Each input bill then collects the ids of opposite-side bills that share its key.
     * Results build up across schemes into one set per bill, and a bill with no match still gets
     * an empty set.
     */
    public static Map<Object, Set<Object>> getMatchedBillByScheme(List<Long> schemeIds, String entity, List<Object> billIds) {
        Map<Object, Set<Object>> result = new HashMap<>();
        DynamicObject[] bills = BusinessDataServiceHelper.load(billIds.toArray(), EntityMetadataCache.getDataEntityType(entity));
        for (DynamicObject scheme : BusinessDataServiceHelper.load(schemeIds.toArray(), EntityMetadataCache.getDataEntityType("msmod_writeoffscheme"))) {
            DynamicObject type = BusinessDataServiceHelper.loadSingle(scheme.get("writeofftypeid"), "msmod_writeofftype");
            // The entity counts as side 0 when it equals the type's first bill type and as side 1
            // otherwise, so the other side is 1 or 0 in turn.
            int otherSide = entity.equals(getBillType(type, 0)) ? 1 : 0;
            Map<String, BigDecimal> written = getWrittenQty(type);
            Map<String, List<Map<String, Object>>> others = groupOpenBills(type, scheme,
                    BusinessDataServiceHelper.load(getBillType(type, otherSide), "id", null), written);
            for (DynamicObject bill : bills) {
                Set<Object> matched = result.computeIfAbsent(bill.getPkValue(), k -> new HashSet<>());
                others.getOrDefault(getMatchKey(scheme, bill), List.of()).forEach(row -> matched.add(row.get("id")));
            }
        }
        return result;
    }
}

/*
 * Reverses write-offs on bills and records. When execute gets the charge-against key, it adds a
 * negated red copy of each selected record or row. For any other key it first runs batchCheck on
 * the top-level bills and refuses the whole batch if any of their records was already charged
 * against. It then detaches the given entry rows, deletes the given records, and deletes every
 * record of each bill under the types whose unwfoperation matches. A record belongs to a bill when
 * WriteOffRecordHelper.getRowBills names that bill in one of the record's rows.
 */
package kd.mpscmm.mscommon.writeoff.business.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.mpscmm.mscommon.writeoff.common.consts.WriteoffTemplateTypeEnum;
import kd.mpscmm.mscommon.writeoff.common.helper.WriteOffHelper;
import kd.mpscmm.mscommon.writeoff.common.helper.WriteOffRecordHelper;
import kd.mpscmm.mscommon.writeoff.common.util.OperationUtil;

public class ReverseWriteOffEngine {
    /**
     * Operation key that switches execute from deletion to charge-against.
     */
    private static final String CHARGE_AGAINST = "chargeAgainstRecordKey";

    /**
     * For each bill it looks through every type whose unwfoperation equals opKey and stops at the
     * first charged record, so a bill is listed once. All refused bill numbers are joined with
     * commas into one error; the method returns normally when none are found.
     */
    public static void batchCheck(DynamicObject[] bills, String opKey) {
        List<String> refused = new ArrayList<>();
        for (DynamicObject bill : bills) {
            for (WriteOffTypeContext typeContext : WriteOffHelper.getTypeContexts(bill.getDataEntityType().getName(), "unwfoperation", opKey)) {
                if (getRecordsOfBill(typeContext.type(), bill).stream().anyMatch(ReverseWriteOffEngine::isCharged)) {
                    refused.add(bill.getString("billno"));
                    break;
                }
            }
        }
        if (!refused.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("以下单据的核销记录已冲销，不能反核销：", "ReverseWriteOffEngine_0",
                    "mpscmm-mscommon-writeoff") + String.join(",", refused));
        }
    }

    /**
     * paramMap may be null. bizDate is used only when it is a Date; otherwise the current time
     * becomes the charge-against date for every object.
     */
    public static void execute(DynamicObject[] objs, String opKey, Map<String, Object> paramMap) {
        if (CHARGE_AGAINST.equals(opKey)) {
            Object bizDate = paramMap == null ? null : paramMap.get("bizDate");
            for (DynamicObject obj : objs) {
                chargeAgainst(obj, bizDate instanceof Date ? (Date) bizDate : new Date());
            }
            return;
        }
        // Top-level objects that are not records count as bills. Entry rows, which have a parent,
        // and records are kept out of the check and out of the per-bill deletion.
        DynamicObject[] bills = Arrays.stream(objs).filter(obj -> obj.getParent() == null && !isRecord(obj)).toArray(DynamicObject[]::new);
        batchCheck(bills, opKey);
        // A row is detached from its parent record, and a top-level record is deleted through its
        // own entity's delete operation.
        for (DynamicObject obj : objs) {
            if (obj.getParent() != null) {
                removeRow(obj);
            } else if (isRecord(obj)) {
                delete(obj.getDataEntityType().getName(), List.of(obj));
            }
        }
        // Each bill's records are looked up per matching type and deleted in that type's
        // writeoffrecordbill entity.
        for (DynamicObject bill : bills) {
            for (WriteOffTypeContext typeContext : WriteOffHelper.getTypeContexts(bill.getDataEntityType().getName(), "unwfoperation", opKey)) {
                delete(typeContext.type().getString("writeoffrecordbill"), getRecordsOfBill(typeContext.type(), bill));
            }
        }
    }

    /**
     * An object counts as a write-off record when its entity has a writeofftypeid property.
     */
    private static boolean isRecord(DynamicObject obj) {
        return obj.getDataEntityType().findProperty("writeofftypeid") != null;
    }

    private static WriteoffTemplateTypeEnum template(DynamicObject record) {
        return WriteOffRecordHelper.getWfTemplateTypeByChildEntity(record.getDataEntityType().getName());
    }

    /**
     * Loads every record of the type and keeps those with any row naming a bill whose type equals
     * this bill's entity name and whose id equals this bill's primary key, compared as longs. Each
     * record's template tells getRowBills how to read its rows.
     */
    private static List<DynamicObject> getRecordsOfBill(DynamicObject type, DynamicObject bill) {
        List<DynamicObject> records = new ArrayList<>();
        String billType = bill.getDataEntityType().getName();
        for (DynamicObject record : WriteOffHelper.getRecords(type)) {
            WriteoffTemplateTypeEnum template = template(record);
            if (record.getDynamicObjectCollection("entry").stream()
                    .flatMap(row -> WriteOffRecordHelper.getRowBills(row, template).stream())
                    .anyMatch(b -> billType.equals(b[0]) && ((Number) b[1]).longValue() == ((Number) bill.getPkValue()).longValue())) {
                records.add(record);
            }
        }
        return records;
    }

    /**
     * A record is charged when its header hadwrittenoff flag or any row's e_hadwrittenoff flag is
     * set.
     */
    private static boolean isCharged(DynamicObject record) {
        return record.getBoolean("hadwrittenoff") || record.getDynamicObjectCollection("entry").stream().anyMatch(row -> row.getBoolean("e_hadwrittenoff"));
    }

    /**
     * An empty list invokes no delete operation.
     */
    private static void delete(String entity, List<DynamicObject> records) {
        if (!records.isEmpty()) {
            OperationUtil.invokeOperation(records.stream().map(DynamicObject::getPkValue).toArray(), "delete", entity, OperateOption.create());
        }
    }

    /**
     * Removes the row by identity. The record is then deleted if no rows remain; otherwise it is
     * saved with the remaining rows.
     */
    private static void removeRow(DynamicObject row) {
        DynamicObject record = row.getParent();
        DynamicObjectCollection entry = record.getDynamicObjectCollection("entry");
        entry.removeIf(r -> r == row);
        if (entry.isEmpty()) {
            delete(record.getDataEntityType().getName(), List.of(record));
        } else {
            SaveServiceHelper.save(new DynamicObject[]{record});
        }
    }

    /**
     * obj is either a record, which becomes the blue side with all its rows, or one of its rows,
     * with the parent as blue.
     */
    private static void chargeAgainst(DynamicObject obj, Date verifyDate) {
        DynamicObject blue = obj.getParent() == null ? obj : obj.getParent();
        boolean mainAssist = WriteoffTemplateTypeEnum.TEMPLATE_MAIN_ASSIST == template(blue);
        List<DynamicObject> rows = new ArrayList<>(obj.getParent() == null ? blue.getDynamicObjectCollection("entry") : List.of(obj));
        // Rows flagged iswrittenoff (as red copies are) or already hadwrittenoff are dropped, and
        // all rows are dropped when the blue header carries either flag. In that case nothing is
        // saved.
        rows.removeIf(row -> row.getBoolean("e_iswrittenoff") || row.getBoolean("e_hadwrittenoff")
                || blue.getBoolean("iswrittenoff") || blue.getBoolean("hadwrittenoff"));
        if (rows.isEmpty()) {
            return;
        }
        // Main-assist records keep quantity and flags on rows under the e_ prefix. Other templates
        // use unprefixed wfqty on rows and flags on the headers.
        String prefix = mainAssist ? "e_" : "";
        // The red copy gets a cleared id, the charge-against date and an emptied entry, so it
        // holds only the selected rows.
        DynamicObject red = blue.copy();
        red.set("id", null);
        red.set("verifydate", verifyDate);
        red.getDynamicObjectCollection("entry").clear();
        for (DynamicObject row : rows) {
            DynamicObject redRow = row.copy();
            redRow.set("id", null);
            // Negates the quantity; a blue row with wfqty 5 gives a red row with wfqty -5.
            redRow.set(prefix + "wfqty", row.getBigDecimal(prefix + "wfqty").negate());
            // Main-assist sets the flags per row: the red row is iswrittenoff and the blue row
            // hadwrittenoff. Other templates set them on the red and blue headers.
            red.getDynamicObjectCollection("entry").add(redRow);
            (mainAssist ? redRow : red).set(prefix + "iswrittenoff", Boolean.TRUE);
            (mainAssist ? row : blue).set(prefix + "hadwrittenoff", Boolean.TRUE);
        }
        // Red and blue are saved in one call.
        SaveServiceHelper.save(new DynamicObject[]{red, blue});
    }
}

/*
 * Works out a write-off record entity's layout from the fields its metadata declares. From one
 * record row, it reads each stored side as an array of bill type, bill id and write-off quantity.
 * The layout returned by getWfTemplateTypeByChildEntity is what getRowBills expects as its second
 * argument.
 */
package kd.mpscmm.mscommon.writeoff.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.mpscmm.mscommon.writeoff.common.consts.WriteoffTemplateTypeEnum;

public class WriteOffRecordHelper {

    public static WriteoffTemplateTypeEnum getWfTemplateTypeByChildEntity(String entity) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        // e_billid is checked before assbillid, so an entity declaring both counts as main-assist;
        // one with neither is up-down.
        if (type.findProperty("e_billid") != null) {
            return WriteoffTemplateTypeEnum.TEMPLATE_MAIN_ASSIST;
        }
        return type.findProperty("assbillid") != null ? WriteoffTemplateTypeEnum.TEMPLATE_LEFT_RIGHT
                : WriteoffTemplateTypeEnum.TEMPLATE_UP_DOWN;
    }

    public static List<Object[]> getRowBills(DynamicObject row, WriteoffTemplateTypeEnum template) {
        String prefix = WriteoffTemplateTypeEnum.TEMPLATE_MAIN_ASSIST == template ? "e_" : "";
        List<Object[]> bills = new ArrayList<>();
        // Left-right rows give two arrays, one for the plain billtype and billid and one for the
        // ass-prefixed pair. Main-assist gives one array with e_ fields, and up-down gives one
        // with plain fields.
        for (String side : WriteoffTemplateTypeEnum.TEMPLATE_LEFT_RIGHT == template ? List.of("", "ass") : List.of(prefix)) {
            // The quantity always uses the prefix, not the side, so both left-right arrays read
            // the same unprefixed wfqty.
            bills.add(new Object[]{row.getString(side + "billtype"), row.get(side + "billid"), row.getBigDecimal(prefix + "wfqty")});
        }
        return bills;
    }
}

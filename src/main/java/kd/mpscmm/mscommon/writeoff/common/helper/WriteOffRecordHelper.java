package kd.mpscmm.mscommon.writeoff.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.mpscmm.mscommon.writeoff.common.consts.WriteoffTemplateTypeEnum;

public class WriteOffRecordHelper {

    public static WriteoffTemplateTypeEnum getWfTemplateTypeByChildEntity(String entity) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        if (type.findProperty("e_billid") != null) {
            return WriteoffTemplateTypeEnum.TEMPLATE_MAIN_ASSIST;
        }
        return type.findProperty("assbillid") != null ? WriteoffTemplateTypeEnum.TEMPLATE_LEFT_RIGHT
                : WriteoffTemplateTypeEnum.TEMPLATE_UP_DOWN;
    }

    public static List<Object[]> getRowBills(DynamicObject row, WriteoffTemplateTypeEnum template) {
        List<Object[]> bills = new ArrayList<>();
        if (WriteoffTemplateTypeEnum.TEMPLATE_MAIN_ASSIST == template) {
            bills.add(new Object[]{row.getString("e_billtype"), row.get("e_billid"), row.getBigDecimal("e_wfqty")});
            return bills;
        }
        BigDecimal qty = row.getBigDecimal("wfqty");
        bills.add(new Object[]{row.getString("billtype"), row.get("billid"), qty});
        if (WriteoffTemplateTypeEnum.TEMPLATE_LEFT_RIGHT == template) {
            bills.add(new Object[]{row.getString("assbilltype"), row.get("assbillid"), qty});
        }
        return bills;
    }
}

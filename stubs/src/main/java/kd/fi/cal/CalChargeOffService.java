/* Stand-in for the cost-accounting service: one cal_chargeoffrecord row per blue record. */
package kd.fi.cal;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;

public class CalChargeOffService {
    public Map<Long, Long> chargeOffWriteRecord(Set<Long> recordIds, Object bizDate, Object bookDate, Date verifyDate, Object remark) {
        Map<Long, Long> result = new HashMap<>();
        for (Long recordId : recordIds) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject("cal_chargeoffrecord");
            row.set("recordid", recordId);
            row.set("bizdate", bizDate);
            row.set("bookdate", bookDate);
            row.set("verifydate", verifyDate);
            row.set("remark", remark);
            SaveServiceHelper.save(new DynamicObject[]{row});
            result.put(recordId, (Long) row.getPkValue());
        }
        return result;
    }
}

/* Stand-in for the host: calls each job once and prints the results; also a type's plugin. */
package kd.bos.example;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.mpscmm.mscommon.mservice.common.impl.UnWriteOffCheckServiceImpl;
import kd.mpscmm.mscommon.mservice.common.impl.WriteOffServiceImpl;
import kd.mpscmm.mscommon.mservice.common.kdtx.backwfservice.BackWfPluginService;
import kd.mpscmm.mscommon.writeoff.business.engine.core.backwriteoff.entity.BackWfParam;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.unwirteoff.IKdtxUnWfPlugin;

public class WriteOffHostExample implements IKdtxUnWfPlugin {
    public void kdtxBackWfPlugin(List<DynamicObject> records) {
        System.out.println("plugin got records " + records);
    }

    public static Object save(String entity, Object... fields) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fields.length; i += 2) {
            obj.set((String) fields[i], fields[i + 1]);
        }
        if ("msmod_writeofftype".equals(entity)) {
            for (String bill : new String[]{"demo_outbill", "demo_invoice"}) {
                DynamicObject row = obj.getDynamicObjectCollection("writeoffbillentry").addNew();
                row.set("writeoffbilltype", bill);
                row.set("mainfield", "qty");
                row.set("wfoperation", "audit");
                row.set("unwfoperation", "unaudit");
            }
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj.getPkValue();
    }

    static void print(String job, Object result) {
        System.out.println(job + ": " + result);
    }

    public static void main(String[] args) throws Exception {
        Object type = save("msmod_writeofftype", "number", "T1", "writeoffrecordbill", "msmod_wfrecord_ud",
                "pluginclass", WriteOffHostExample.class.getName());
        Object scheme = save("msmod_writeoffscheme", "number", "S1", "writeofftypeid", type, "matchfields", "material");
        Object out = save("demo_outbill", "billno", "OUT-1", "org", 1L, "material", 7L, "qty", new BigDecimal("10"));
        save("demo_invoice", "billno", "INV-1", "org", 1L, "material", 7L, "qty", new BigDecimal("6"));
        save("demo_invoice", "billno", "INV-2", "org", 1L, "material", 7L, "qty", new BigDecimal("5"));
        WriteOffServiceImpl service = new WriteOffServiceImpl();
        print("pre-match", service.getPreMatchData(List.of(out), "demo_outbill", "audit"));
        print("matched by scheme", service.getMatchedBillByScheme(List.of((Long) scheme), "demo_outbill", List.of(out)));
        CommonParam param = new CommonParam();
        param.put("entitytype", "demo_outbill");
        param.put("operationKey", "audit");
        param.put("ids", "[" + out + "]");
        service.execute(param, null);
        print("records after flow write-off", List.of(BusinessDataServiceHelper.load("msmod_wfrecord_ud", "id", null)));
        Map<String, Object> charge = new HashMap<>(Map.of("billType", "demo_outbill", "billId", List.of(out)));
        service.chargeAgainstRecordByBillIds(charge);
        print("records after charge against", List.of(BusinessDataServiceHelper.load("msmod_wfrecord_ud", "id", null)));
        try {
            new UnWriteOffCheckServiceImpl().batchCheck("demo_outbill", List.of((Long) out), "unaudit");
        } catch (RuntimeException e) {
            print("reverse check", e.getMessage());
        }
        BackWfParam back = new BackWfParam();
        back.setBillNumber("msmod_wfrecord_ud");
        back.setPluginMethodName("kdtxBackWfPlugin");
        back.setValue(WriteOffHostExample.class.getName());
        back.setTypeId((Long) type);
        DynamicObject[] records = BusinessDataServiceHelper.load("msmod_wfrecord_ud", "id", null);
        back.setRecordIds(List.of((Long) records[0].getPkValue()));
        new BackWfPluginService().execute(back, null);
        save("sbs_intersystemcallconf", "number", "KC0001", "enable", Boolean.TRUE);
        back.setPluginMethodName("caCalService");
        back.setVerifyRecordIds(Set.copyOf(back.getRecordIds()));
        back.setRedVerifyRecordIds(List.of((Long) records[1].getPkValue()));
        back.setParamMap(Map.of("remark", "example"));
        new BackWfPluginService().execute(back, null);
        print("charge-off rows", List.of(BusinessDataServiceHelper.load("cal_chargeoffrecord", "id", null)));
    }
}

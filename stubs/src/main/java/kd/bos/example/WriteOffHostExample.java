/* Stand-in for the host: calls each job once and prints the results; also a type's plugin. */
package kd.bos.example;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.mpscmm.mscommon.mservice.common.impl.UnWriteOffCheckServiceImpl;
import kd.mpscmm.mscommon.mservice.common.impl.WriteOffServiceImpl;
import kd.mpscmm.mscommon.mservice.common.kdtx.backwfservice.AutoGenerateBillDeleteService;
import kd.mpscmm.mscommon.mservice.common.kdtx.backwfservice.BackWfPluginService;
import kd.mpscmm.mscommon.writeoff.business.engine.core.backwriteoff.entity.AutoBilParam;
import kd.mpscmm.mscommon.writeoff.business.engine.core.backwriteoff.entity.BackWfParam;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.unwirteoff.IKdtxUnWfPlugin;

public class WriteOffHostExample implements IKdtxUnWfPlugin {
    static final String UD = "msmod_wfrecord_ud";

    public void kdtxBackWfPlugin(List<DynamicObject> records) {
        print("plugin kdtxBackWfPlugin got", records);
    }

    public void autoBillDelete(String billType, List<Long> billIds) {
        print("plugin autoBillDelete got " + billType, billIds);
    }

    public void endWriteBack(String dbRout, List<DynamicObject> records) {
        print("plugin endWriteBack got " + dbRout, records);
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
        System.out.println(">> " + job + ": " + result);
    }

    static DynamicObject[] load(String entity) {
        DynamicObject[] objs = BusinessDataServiceHelper.load(entity, "id", null);
        print(entity, List.of(objs));
        return objs;
    }

    public static void main(String[] args) throws Exception {
        Long type = (Long) save("msmod_writeofftype", "number", "T1", "writeoffrecordbill", UD,
                "pluginclass", WriteOffHostExample.class.getName());
        Map<String, Object> scheme = Map.of("id", save("msmod_writeoffscheme", "number", "S1", "writeofftypeid", type, "matchfields", "material"));
        Object out = save("demo_outbill", "billno", "OUT-1", "org", 1L, "material", 7L, "qty", new BigDecimal("10"));
        Long inv1 = (Long) save("demo_invoice", "billno", "INV-1", "org", 1L, "material", 7L, "qty", new BigDecimal("6"));
        Long inv2 = (Long) save("demo_invoice", "billno", "INV-2", "org", 1L, "material", 7L, "qty", new BigDecimal("5"));
        WriteOffServiceImpl service = new WriteOffServiceImpl();
        service.startManualWriteOff(type, scheme, null, List.of(Map.of(out, BigDecimal.ONE), Map.of(inv1, BigDecimal.ONE)), null);
        print("pre-match", service.getPreMatchData(List.of(out), "demo_outbill", "audit"));
        print("matched by scheme", service.getMatchedBillByScheme(List.of((Long) scheme.get("id")), "demo_outbill", List.of(out)));
        service.startAutoManualWriteOff(type, scheme, null, Map.of("demo_invoice", Map.of("billno", "INV-2")), null);
        CommonParam param = new CommonParam();
        param.putAll(Map.of("entitytype", "demo_outbill", "operationKey", "audit", "ids", "[" + out + "]"));
        service.execute(param, null);
        DynamicObject[] records = load(UD);
        service.entryBackWriteOff(records[2].getPkValue(), records[2].getDynamicObjectCollection("entry").get(0).getPkValue(), UD, "unaudit");
        service.backWriteOff(List.of(inv2), "demo_invoice", "unaudit");
        service.chargeAgainstRecord(Map.of("recordType", UD, "recordPk", List.of(records[0].getPkValue())));
        service.chargeAgainstRecordByBillIds(Map.of("billType", "demo_invoice", "billId", List.of(inv1)));
        records = load(UD);
        try {
            new UnWriteOffCheckServiceImpl().batchCheck("demo_invoice", List.of(inv1), "unaudit");
        } catch (RuntimeException e) {
            print("reverse check", e.getMessage());
        }
        BackWfParam back = new BackWfParam();
        back.setTypeId(type);
        back.setBillNumber(UD);
        back.setPluginMethodName("kdtxBackWfPlugin");
        back.setValue(WriteOffHostExample.class.getName());
        back.setRecordIds(List.of((Long) records[0].getPkValue()));
        new BackWfPluginService().execute(back, null);
        back.setPluginMethodName("endWriteBack");
        back.setDbRout("scm");
        back.setRecordMap(Map.of(type + "#" + UD, new String[]{"{\"id\":" + records[0].getPkValue() + "}"}));
        new BackWfPluginService().execute(back, null);
        save("sbs_intersystemcallconf", "number", "KC0001", "enable", Boolean.TRUE);
        back.setPluginMethodName("caCalService");
        back.setVerifyRecordIds(Set.copyOf(back.getRecordIds()));
        back.setRedVerifyRecordIds(List.of((Long) records[records.length - 1].getPkValue()));
        back.setParamMap(Map.of("remark", "example"));
        new BackWfPluginService().execute(back, null);
        load("cal_chargeoffrecord");
        AutoBilParam bills = new AutoBilParam();
        bills.setWfTypeId(type);
        bills.setId(List.of(inv2));
        bills.setBillType("demo_invoice");
        back.setBillNumber("demo_invoice");
        back.setAutoBilParams(List.of(bills));
        new AutoGenerateBillDeleteService().execute(back, null);
        load("demo_invoice");
    }
}

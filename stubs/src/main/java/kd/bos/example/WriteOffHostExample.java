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
    public static final String UD = "msmod_wfrecord_ud";
    public static final WriteOffServiceImpl SERVICE = new WriteOffServiceImpl();
    public static Long type, scheme, out, inv1, inv2;

    public void kdtxBackWfPlugin(List<DynamicObject> records) { print("plugin kdtxBackWfPlugin got", records); }
    public void autoBillDelete(String billType, List<Long> billIds) { print("plugin autoBillDelete got " + billType, billIds); }
    public void endWriteBack(String dbRout, List<DynamicObject> records) { print("plugin endWriteBack got " + dbRout, records); }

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

    public static Long newType(String records, Class<?> plugin) {
        type = (Long) save("msmod_writeofftype", "writeoffrecordbill", records, "pluginclass", plugin.getName());
        scheme = (Long) save("msmod_writeoffscheme", "writeofftypeid", type, "matchfields", "material");
        return type;
    }

    public static void newBills() {
        out = (Long) save("demo_outbill", "billno", "OUT-1", "material", 7L, "qty", 10);
        inv1 = (Long) save("demo_invoice", "billno", "INV-1", "material", 7L, "qty", 6);
        inv2 = (Long) save("demo_invoice", "billno", "INV-2", "material", 7L, "qty", 5);
    }

    public static void flow() throws Exception {
        CommonParam param = new CommonParam();
        param.putAll(Map.of("entitytype", "demo_outbill", "operationKey", "audit", "ids", "[" + out + "]"));
        SERVICE.execute(param, null);
    }

    public static void manual(Long assist, int mainQty, int assistQty) throws Exception {
        SERVICE.startManualWriteOff(type, Map.of("id", scheme), null,
                List.of(Map.of(out, BigDecimal.valueOf(mainQty)), Map.of(assist, BigDecimal.valueOf(assistQty))), null);
    }

    public static BackWfParam step(String pluginMethodName) {
        BackWfParam back = new BackWfParam();
        back.setTypeId(type);
        back.setBillNumber(UD);
        back.setPluginMethodName(pluginMethodName);
        return back;
    }

    public static BackWfParam autoBills(Long... ids) {
        AutoBilParam bills = new AutoBilParam();
        bills.setWfTypeId(type);
        bills.setId(List.of(ids));
        bills.setBillType("demo_invoice");
        BackWfParam back = step(null);
        back.setBillNumber("demo_invoice");
        back.setAutoBilParams(List.of(bills));
        return back;
    }

    static void print(String job, Object result) {
        System.out.println(">> " + job + ": " + result);
    }

    public static DynamicObject[] load(String entity) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(entity, "id", null);
        print(entity, List.of(rows));
        return rows;
    }

    public static void main(String[] args) throws Exception {
        newType(UD, WriteOffHostExample.class);
        newBills();
        manual(inv1, 1, 1);
        print("pre-match", SERVICE.getPreMatchData(List.of(out), "demo_outbill", "audit"));
        print("matched by scheme", SERVICE.getMatchedBillByScheme(List.of(scheme), "demo_outbill", List.of(out)));
        SERVICE.startAutoManualWriteOff(type, Map.of("id", scheme), null, Map.of("demo_invoice", Map.of("billno", "INV-2")), null);
        flow();
        DynamicObject[] records = load(UD);
        SERVICE.entryBackWriteOff(records[2].getPkValue(), records[2].getDynamicObjectCollection("entry").get(0).getPkValue(), UD, "unaudit");
        SERVICE.backWriteOff(List.of(inv2), "demo_invoice", "unaudit");
        SERVICE.chargeAgainstRecord(Map.of("recordType", UD, "recordPk", List.of(records[0].getPkValue())));
        SERVICE.chargeAgainstRecordByBillIds(Map.of("billType", "demo_invoice", "billId", List.of(inv1)));
        records = load(UD);
        try {
            new UnWriteOffCheckServiceImpl().batchCheck("demo_invoice", List.of(inv1), "unaudit");
        } catch (RuntimeException e) {
            print("reverse check", e.getMessage());
        }
        BackWfParam back = step("kdtxBackWfPlugin");
        back.setValue(WriteOffHostExample.class.getName());
        back.setRecordIds(List.of((Long) records[0].getPkValue()));
        new BackWfPluginService().execute(back, null);
        back = step("endWriteBack");
        back.setDbRout("scm");
        back.setRecordMap(Map.of(type + "#" + UD, new String[]{"{\"id\":" + records[0].getPkValue() + "}"}));
        new BackWfPluginService().execute(back, null);
        save("sbs_intersystemcallconf", "number", "KC0001", "enable", Boolean.TRUE);
        back = step("caCalService");
        back.setVerifyRecordIds(Set.of((Long) records[0].getPkValue()));
        back.setRedVerifyRecordIds(List.of((Long) records[records.length - 1].getPkValue()));
        back.setParamMap(Map.of("remark", "example"));
        new BackWfPluginService().execute(back, null);
        load("cal_chargeoffrecord");
        new AutoGenerateBillDeleteService().execute(autoBills(inv2), null);
        load("demo_invoice");
    }
}

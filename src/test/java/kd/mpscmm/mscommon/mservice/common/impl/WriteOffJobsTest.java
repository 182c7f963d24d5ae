/*
 * Drives the write-off service against the in-memory store. Each test starts from an empty store
 * with one type over msmod_wfrecord_ud, its scheme and the bills OUT-1, INV-1 and INV-2, then
 * checks written totals. The class is also that type's plugin, so reverse write-off hooks append
 * to CALLS in call order. Tests read the static type, scheme and bill id fields that the example
 * helpers set, so a later newType call changes what those names point to.
 */
package kd.mpscmm.mscommon.mservice.common.impl;

import static kd.bos.example.WriteOffHostExample.*;
import static org.junit.Assert.*;

import java.util.*;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MemoryStore;
import kd.mpscmm.mscommon.mservice.common.kdtx.backwfservice.*;
import kd.mpscmm.mscommon.writeoff.business.engine.core.backwriteoff.entity.BackWfParam;
import kd.mpscmm.mscommon.writeoff.common.helper.WriteOffHelper;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.unwirteoff.IKdtxUnWfPlugin;

public class WriteOffJobsTest implements IKdtxUnWfPlugin {
    /**
     * Static so that hook calls land in one list whichever instance is created from the plugin
     * class name.
     */
    static final List<Object> CALLS = new ArrayList<>();

    public void kdtxBackWfPlugin(List<DynamicObject> records) { CALLS.add(records.get(0).getPkValue()); }
    public void autoBillDelete(String billType, List<Long> billIds) { CALLS.add(billIds); }
    /**
     * An unset dbRout is concatenated as null, which gives the "null5" expected in the last test.
     */
    public void endWriteBack(String dbRout, List<DynamicObject> records) { CALLS.add(dbRout + records.get(0).getPkValue()); }

    @Before
    public void setUp() {
        // An empty map drops everything saved by earlier tests; CALLS is static and has to be
        // cleared separately.
        MemoryStore.restore(new HashMap<>());
        CALLS.clear();
        newType(UD, getClass());
        // Saves OUT-1 with qty 10, INV-1 with 6 and INV-2 with 5, all with material 7.
        newBills();
    }

    static String written(Long typeId) {
        // The TreeMap orders the totals by key, so the string does not depend on the order
        // getWrittenQty returns them in.
        return new TreeMap<>(WriteOffHelper.getWrittenQty(BusinessDataServiceHelper.loadSingle(typeId, "msmod_writeofftype"))).values().toString();
    }

    @Test
    public void flowWriteOffThenReverseARowThenTheRest() throws Exception {
        flow();
        // The totals fit OUT-1's 10 being covered by all 6 of INV-1 and 4 of INV-2's 5.
        assertEquals("[6, 4, 10]", written(type));
        DynamicObject record = load(UD)[0];
        SERVICE.entryBackWriteOff(record.getPkValue(), record.getDynamicObjectCollection("entry").get(2).getPkValue(), UD, "unaudit");
        SERVICE.backWriteOff(List.of(out), "demo_outbill", "audit");
        // After reversing entry row 2 and the audit call, one total is gone from [6, 4, 10] and
        // the other two stay.
        assertEquals("[6, 10]", written(type));
        SERVICE.backWriteOff(List.of(out), "demo_outbill", "unaudit");
        // Reversing the rest through unaudit must leave no record at all.
        assertEquals(0, load(UD).length);
    }

    @Test
    public void manualWriteOffRefusesBreachesAndMatchingSeesOpenRows() throws Exception {
        // 4 against 4 leaves 6 open on OUT-1 and 2 on INV-1.
        manual(inv1, 4, 4);
        Long otherKey = (Long) save("demo_invoice", "material", 8, "qty", 9);
        // Each breach must throw: 3 is more than INV-1's remaining 2, 3 against 4 is unequal, and
        // the extra invoice has material 8 where OUT-1 has 7.
        for (Object[] breach : new Object[][]{{inv1, 3, 3}, {inv2, 3, 4}, {otherKey, 5, 5}}) {
            assertThrows(KDBizException.class, () -> manual((Long) breach[0], (int) breach[1], (int) breach[2]));
        }
        // The billtype pairs are stripped so the suffix compares only ids and open quantities: 6,
        // then 2 and 5. The material-8 invoice is not in the last list.
        assertTrue(SERVICE.getPreMatchData(List.of(out), "demo_outbill", "audit").toString().replace(", billtype=demo_invoice", "")
                .endsWith("qty=6}], [{id=" + inv1 + ", qty=2}, {id=" + inv2 + ", qty=5}]]}}}"));
        manual(inv1, 2, 2);
        // With INV-1 used up, only INV-2 is left to match OUT-1.
        assertEquals(Map.of(out, Set.of(inv2)), SERVICE.getMatchedBillByScheme(List.of(scheme), "demo_outbill", List.of(out)));
        assertEquals("[6, 6]", written(type));
    }

    @Test
    public void autoWriteOffTakesBillsMeetingTheConditions() throws Exception {
        // The billno condition limits the run to INV-2, so all 5 of INV-2 is written against 5 of
        // OUT-1.
        SERVICE.startAutoManualWriteOff(type, Map.of("id", scheme), null, Map.of("demo_invoice", Map.of("billno", "INV-2")), null);
        assertEquals("[5, 5]", written(type));
    }

    @Test
    public void chargeAgainstReachesEachTemplateSkipsAFlagWithoutAliasAndBlocksReversing() throws Exception {
        // Each newType call overwrites the static type and scheme, so after the next line type
        // holds the msmod_wfrecord_na type.
        Long upDown = type, mainAssist = newType("msmod_wfrecord", getClass()), leftRight = newType("msmod_wfrecord_lr", getClass());
        newType("msmod_wfrecord_na", getClass());
        flow();
        SERVICE.chargeAgainstRecord(Map.of("recordType", "msmod_wfrecord", "recordPk", List.of(load("msmod_wfrecord")[0].getPkValue())));
        SERVICE.chargeAgainstRecordByBillIds(Map.of("billType", "demo_invoice", "billId", List.of(inv2)));
        // The three earlier types must drop to three zero totals while the last type keeps [6, 4,
        // 10].
        assertEquals("[0, 0, 0][0, 0, 0][0, 0, 0][6, 4, 10]", written(mainAssist) + written(leftRight) + written(upDown) + written(type));
        UnWriteOffCheckServiceImpl check = new UnWriteOffCheckServiceImpl();
        // The message says the write-off records of these bills have been charged against and
        // cannot be reversed, then lists INV-1,INV-2.
        assertEquals("以下单据的核销记录已冲销，不能反核销：INV-1,INV-2", assertThrows(KDBizException.class,
                () -> check.batchCheck("demo_invoice", List.of(inv1, inv2), "unaudit")).getMessage());
        assertThrows(KDBizException.class, () -> SERVICE.backWriteOff(List.of(out), "demo_outbill", "unaudit"));
        assertThrows(KDBizException.class, () -> check.batchCheck(" ", List.of(out), "unaudit"));
    }

    @Test
    public void dtxStepsRunPluginsOnceDeleteAutoBillsAndSendTheLatestRedDateWhenEnabled() throws Exception {
        BackWfParam param = step("kdtxBackWfPlugin");
        param.setRecordIds(List.of((Long) save(UD)));
        // Across this run and the two below, CALLS must receive one kdtxBackWfPlugin entry only,
        // though the last two both name this class as plugin.
        new BackWfPluginService().execute(param, null);
        param.setValue(getClass().getName());
        new BackWfPluginService().execute(param, null);
        new BackWfPluginService().execute(param, null);
        param.setPluginMethodName("endWriteBack");
        // Keys are the type id and entity joined by #, and the hook must see a record whose id is
        // 5.
        param.setRecordMap(Map.of(type + "#" + UD, new String[]{"{\"id\":5}"}));
        new BackWfPluginService().execute(param, null);
        // The count of 1 added next means exactly one of the two invoices saved in setUp is left.
        new AutoGenerateBillDeleteService().execute(autoBills(inv1, 1L), null);
        CALLS.add(load("demo_invoice").length);
        assertEquals(List.of(param.getRecordIds().get(0), "null5", List.of(inv1, 1L), 1), CALLS);
        param = step("caCalService");
        param.setVerifyRecordIds(Set.of(out));
        // The red records' verify dates are 3 ms and 1 ms after the epoch, and the expected
        // charge-off row carries the later, Date(3).
        param.setRedVerifyRecordIds(List.of((Long) save(UD, "verifydate", new Date(3)), (Long) save(UD, "verifydate", new Date(1))));
        param.setParamMap(Map.of());
        new BackWfPluginService().execute(param, null);
        save("sbs_intersystemcallconf", "number", "KC0001", "enable", true);
        param.setDbRout("enabled");
        new BackWfPluginService().execute(param, null);
        DynamicObject[] rows = load("cal_chargeoffrecord");
        // Exactly one charge-off row must exist after both runs, with OUT-1's id as recordid.
        assertEquals(List.of(1, out, new Date(3)), List.of(rows.length, rows[0].get("recordid"), rows[0].getDate("verifydate")));
    }
}

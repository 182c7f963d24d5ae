/*
 * Runs the reversed write-off extension step named in the request, inside the
 * distributed-transaction service. doBackWfPluginService dispatches on the plugin method name.
 * "endWriteBack" rebuilds serialized records grouped by write-off type id and passes each group to
 * the factory's endWriteBack with the request's database route. "caCalService" works out the
 * latest verify date of the red records and, when the KC0001 inter-system call configuration is
 * enabled, calls the cost-accounting charge-off service. Any other name loads the records by id
 * and runs the registered plugins whose class name matches the request value.
 */
package kd.mpscmm.mscommon.mservice.common.kdtx.backwfservice;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;
import kd.bos.kdtx.common.idemponent.service.IdempotentService;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.ext.provider.BaseECService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.mpscmm.mscommon.writeoff.business.engine.core.backwriteoff.entity.BackWfParam;
import kd.mpscmm.mscommon.writeoff.business.engine.core.factory.UnWfPluginExtFactory;
import kd.mpscmm.mscommon.writeoff.common.helper.CommonHelper;
import kd.mpscmm.mscommon.writeoff.common.helper.DynamicSerializeHelper;
import kd.mpscmm.mscommon.writeoff.common.util.DefaultEcServiceIdempotentProperties;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.unwirteoff.IKdtxUnWfPlugin;

public class BackWfPluginService extends BaseECService implements IdempotentService {
    private static final Log logger = LogFactory.getLog(BackWfPluginService.class);

    /**
     * These two values select the special branches in doBackWfPluginService. Any other method name
     * falls through to the plugin branch.
     */
    private static final String END_WRITE_BACK = "endWriteBack";
    private static final String CA_CAL_SERVICE = "caCalService";

    /**
     * Expects a BackWfParam, or the cast throws. The span closes even on failure, and the response
     * is always null.
     */
    protected DtxResponse doExecute(Object param, Object context) throws Exception {
        try(TraceSpan span = Tracer.create("BackWfPluginService", "doExecute")){
            doBackWfPluginService((BackWfParam)param);
        }
        return null;
    }

    private void doBackWfPluginService(BackWfParam ecParam) {
        logger.info("进入方法BackWfPluginService");
        CommonHelper.setUserId();
        logger.info("BackWfPluginService请求参数："+ JSONObject.toJSONString(ecParam));
        if (END_WRITE_BACK.equals(ecParam.getPluginMethodName())) {
            Map<String, String[]> recordSerMap = ecParam.getRecordMap();
            String dbRout = ecParam.getDbRout();
            // A null record map yields an empty result, so this branch then does nothing.
            Map<Long, List<DynamicObject>> recordMap = resolveRecordMap(recordSerMap);
            UnWfPluginExtFactory proxyFactory = new UnWfPluginExtFactory();
            for (Map.Entry<Long, List<DynamicObject>> entry : recordMap.entrySet()) {
                proxyFactory.endWriteBack(dbRout,entry.getValue(),entry.getKey());
            }
        } else if (CA_CAL_SERVICE.equals(ecParam.getPluginMethodName())) {
            calDispatchService(ecParam);
        } else {
            // The records are loaded once, and the same list is shared by every matching plugin.
            List<DynamicObject> records = getWfRecord(ecParam);
            String pluginName = ecParam.getValue();
            List<IKdtxUnWfPlugin> iKdtxUnWfPlugins = new UnWfPluginExtFactory().kdtxBackWfPlugin(ecParam.getTypeId());
            // 仅执行类名与请求中插件名一致的插件
            for (IKdtxUnWfPlugin plugin : iKdtxUnWfPlugins){
                // Null entries from the factory are skipped. The match is on the fully qualified
                // class name, so two plugins of the same class would both run.
                if(plugin != null && plugin.getClass().getName().equals(pluginName)){
                    plugin.kdtxBackWfPlugin(records);
                }
            }
        }
    }

    /**
     * Each key is expected as "<wfTypeId>#<entity>", for example "12#someentity", which gives id
     * 12 and entity "someentity". The value holds the serialized records for that entity. A key
     * without '#' or with a non-numeric id throws.
     */
    private Map<Long, List<DynamicObject>> resolveRecordMap(Map<String, String[]> recordSerMap) {
        Map<Long, List<DynamicObject>> resultMap = new HashMap<>(16);
        if (recordSerMap == null) {
            return resultMap;
        }
        for (Map.Entry<String, String[]> entry : recordSerMap.entrySet()) {
            String[] keys = entry.getKey().split("#");
            Long wfTypeId = Long.valueOf(keys[0]);
            String entity = keys[1];
            String[] strings = entry.getValue();
            // 反序列化
            DynamicObject[] records = DynamicSerializeHelper.deserialize(entity, strings);
            // Keys sharing a write-off type id overwrite each other. Which one survives depends on
            // HashMap iteration order.
            resultMap.put(wfTypeId, Arrays.asList(records));
        }
        return resultMap;
    }

    /***
     * 根据记录IDs 取得单据记录
     */
    private List<DynamicObject> getWfRecord(BackWfParam ecParam) {
        // Every id in getRecordIds() is loaded against the request's bill entity type. The list
        // keeps the array returned by load.
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(ecParam.getBillNumber());
        Object[] ids = ecParam.getRecordIds().toArray();
        DynamicObject[] load = BusinessDataServiceHelper.load(ids, dataEntityType);
        return Arrays.asList(load);
    }

    /**
     * 取红字核销记录的最大核销日期，启用系统间调用配置时调用成本核算冲销服务
     */
    private Map<String, Long> calDispatchService(BackWfParam ecParam){
        // 蓝字核销记录ID
        Set<Long> verifyRecordIds = ecParam.getVerifyRecordIds();
        // Only the red ids are queried here. The blue ids are passed on unchanged to the
        // charge-off service.
        List<Long> redVerifyRecordIds = ecParam.getRedVerifyRecordIds();
        // 返回值
        Map<String, Long> calMap = new HashMap<>(16);
        Date maxVerifyDate = null;
        DynamicObjectCollection redVerifyRecords = QueryServiceHelper.query(ecParam.getBillNumber(), "verifydate",
                new QFilter[]{new QFilter("id", "in", redVerifyRecordIds)});
        for (DynamicObject redVerifyRecord : redVerifyRecords) {
            Date verifydate = redVerifyRecord.getDate("verifydate");
            // A date replaces the maximum while the maximum is still null, or when it is later
            // than the current maximum. A null date never replaces a set one. Example: dates 3rd,
            // null, 5th give 3rd, then 3rd, then 5th. With no red records, null is sent on.
            if (!(maxVerifyDate != null
                    && (maxVerifyDate == null || verifydate == null || !maxVerifyDate.before(verifydate)))) {
                maxVerifyDate = verifydate;
            }
        }
        // 系统间调用配置是否启用
        boolean systemCallParam =
                QueryServiceHelper.exists("sbs_intersystemcallconf",
                        new QFilter[]{new QFilter("number", "=", "KC0001"),
                                new QFilter("enable", "=", Boolean.TRUE)});
        logger.info("systemCallParam is " + systemCallParam);
        // The remote call happens only when the KC0001 configuration row exists and is enabled.
        // Otherwise the returned map stays empty.
        if(systemCallParam){
            Map<String, Object> paramMap = ecParam.getParamMap();
            long start = System.currentTimeMillis();
            logger.info("verifyRecordIds is " + verifyRecordIds);
            // The argument order is blue ids, bizDate, bookDate, the latest red verify date, and
            // remark. The three named values come from the request's param map.
            Map<Long,Long> calChargeOffMap = (Map<Long,Long>)DispatchServiceHelper.invokeBizService("fi", "cal",
                    "CalChargeOffService", "chargeOffWriteRecord",
                    new Object[]{verifyRecordIds, paramMap.get("bizDate"), paramMap.get("bookDate"),maxVerifyDate,paramMap.get("remark")});
            logger.info("generateRedVerifyRecord calDispatchService consum time："
                    + (System.currentTimeMillis() - start) + "ms");
            // The result's Long keys are turned into strings for the returned map.
            for(Map.Entry<Long,Long> entry: calChargeOffMap.entrySet()){
                calMap.put(String.valueOf(entry.getKey()),entry.getValue());
            }
        }
        return calMap;
    }

    /**
     * The idempotency key comes from this class's name and the incoming request.
     */
    public IdempotentProperties getIdempotentProperties(Object param, Object context) {
        return DefaultEcServiceIdempotentProperties.generate(this.getClass().getName(), param);
    }

}

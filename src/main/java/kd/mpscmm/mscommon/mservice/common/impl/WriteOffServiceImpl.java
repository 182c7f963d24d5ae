/*
 * Runs the write-off operations. Flow write-off is reached either by startWriteOff or by
 * doExecute, which unpacks a CommonParam and then calls startWriteOff. Flow, manual, automatic and
 * pre-match write-offs each build a WriteOffActionProcessor from one WriteOffActionFactory action
 * list and run it over a WriteOffExecuteContext. Reverse write-off and charge-against calls load
 * records as DynamicObjects and pass them to ReverseWriteOffEngine.execute. The only field is a
 * static logger, so calls share no instance state.
 */
package kd.mpscmm.mscommon.mservice.common.impl;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;
import kd.bos.kdtx.common.idemponent.service.IdempotentService;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.ext.provider.BaseECService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.mpscmm.mscommon.mservice.common.writeoff.WriteOffService;
import kd.mpscmm.mscommon.writeoff.business.engine.ReverseWriteOffEngine;
import kd.mpscmm.mscommon.writeoff.business.engine.WriteOffExecuteContext;
import kd.mpscmm.mscommon.writeoff.business.engine.action.WriteOffActionFactory;
import kd.mpscmm.mscommon.writeoff.business.engine.action.WriteOffActionProcessor;
import kd.mpscmm.mscommon.writeoff.business.engine.core.src.bo.WriteOffMatchGroup;
import kd.mpscmm.mscommon.writeoff.common.consts.WriteoffTemplateTypeEnum;
import kd.mpscmm.mscommon.writeoff.common.helper.CommonHelper;
import kd.mpscmm.mscommon.writeoff.common.helper.WriteOffHelper;
import kd.mpscmm.mscommon.writeoff.common.helper.WriteOffRecordHelper;
import kd.mpscmm.mscommon.writeoff.common.util.DefaultEcServiceIdempotentProperties;

import org.apache.commons.collections.CollectionUtils;

/**
 * BaseECService supplies the doExecute entry point, and IdempotentService requires
 * getIdempotentProperties.
 */
public class WriteOffServiceImpl extends BaseECService implements WriteOffService, IdempotentService {
    private static final Log logger = LogFactory.getLog(WriteOffServiceImpl.class);

    /**
     * Builds the idempotency properties from this class's name and the first argument through
     * DefaultEcServiceIdempotentProperties.generateCurTime.
     */
    public IdempotentProperties getIdempotentProperties(Object param, Object context) {
        return DefaultEcServiceIdempotentProperties.generateCurTime(this.getClass().getName(), param);
    }

    /**
     * Expects request to be a CommonParam holding the string keys "entitytype", "operationKey" and
     * "ids", with ids as a JSON array text. Any value of another type fails on the cast. The
     * method returns a null response, and exceptions from startWriteOff propagate to the caller.
     */
    protected DtxResponse doExecute(Object request, Object context) throws Exception {
        logger.info("WriteOffServiceImpl.doExecute()开始流程核销服务:");
        CommonParam param = (CommonParam)request;
        String entitytype = (String)param.get("entitytype");
        String operationKey = (String)param.get("operationKey");
        String ids = (String)param.get("ids");
        // For example, "[101,102]" becomes a two-element list; fastjson picks each element's Java
        // type from the JSON.
        List<Object> idList = JSONObject.parseArray(ids, Object.class);
        CommonHelper.setUserId();
        this.startWriteOff(idList, entitytype, operationKey);
        return null;
    }

    /**
     * Runs the flow write-off for the given bill ids inside a trace span, using the flow
     * config-load actions and a context made by createFlow.
     */
    @Override
    public void startWriteOff(List<Object> ids, String entityTypeName, String operationKey) {
        logger.info("开始了流程核销info，参数为:ids:" + ids + ",entityTypeName:" + entityTypeName + ",operationKey:" + operationKey);
        TraceSpan span = Tracer.create("WriteOffServiceImpl", "startWriteOff");
        // Holds the exception from processing, so the finally block can attach a span-close
        // failure to it as suppressed instead of letting that failure replace it.
        Throwable primaryError = null;

        try {
            WriteOffActionProcessor processor = WriteOffActionProcessor.build(WriteOffActionFactory.getFlowConfigLoadActions());
            processor.doProcess(WriteOffExecuteContext.createFlow(entityTypeName, ids, operationKey));
        } catch (Throwable ex) {
            primaryError = ex;
            throw ex;
        } finally {
            if (span != null) {
                if (primaryError != null) {
                    try {
                        span.close();
                    } catch (Throwable closeError) {
                        primaryError.addSuppressed(closeError);
                    }
                } else {
                    span.close();
                }
            }

        }

    }

    /**
     * Runs a manual write-off for one write-off type in its own new transaction, using the manual
     * config-load actions.
     */
    @Override
    @Deprecated
    public void startManualWriteOff(Long wfTypeId, Map<String, Object> schemaMap, Date wfDate, List<Map<Object, BigDecimal>> curMainFieldValueMaps, Map<String, Object> params) throws Exception {
        // TX.requiresNew starts a transaction separate from any transaction the caller has open,
        // so this work is committed or rolled back on its own.
        TXHandle txHandle = TX.requiresNew();
        Throwable primaryError = null;

        try {
            try {
                WriteOffActionProcessor processor = WriteOffActionProcessor.build(WriteOffActionFactory.getManualConfigLoadActions());
                processor.doProcess(WriteOffExecuteContext.createManual(wfTypeId, schemaMap, wfDate, curMainFieldValueMaps, params));
            } catch (Exception ex) {
                // Any Exception marks the transaction for rollback before it is rethrown; the
                // handle is then closed in finally, with close errors suppressed onto the original
                // error.
                txHandle.markRollback();
                throw ex;
            }
        } catch (Throwable ex) {
            primaryError = ex;
            throw ex;
        } finally {
            if (txHandle != null) {
                if (primaryError != null) {
                    try {
                        txHandle.close();
                    } catch (Throwable closeError) {
                        primaryError.addSuppressed(closeError);
                    }
                } else {
                    txHandle.close();
                }
            }

        }

    }

    /**
     * Same transaction handling as startManualWriteOff, but it uses the automatic config-load
     * actions, and createAuto also receives conditionsMap, passed after params.
     */
    @Override
    public void startAutoManualWriteOff(Long wfTypeId, Map<String, Object> schemaMap, Date wfDate, Map<String, Map<String, String>> conditionsMap, Map<String, Object> params) throws Exception {
        TXHandle txHandle = TX.requiresNew();
        Throwable primaryError = null;

        try {
            try {
                WriteOffActionProcessor processor = WriteOffActionProcessor.build(WriteOffActionFactory.getAutoConfigLoadActions());
                processor.doProcess(WriteOffExecuteContext.createAuto(wfTypeId, schemaMap, wfDate, params, conditionsMap));
            } catch (Exception ex) {
                txHandle.markRollback();
                throw ex;
            }
        } catch (Throwable ex) {
            primaryError = ex;
            throw ex;
        } finally {
            if (txHandle != null) {
                if (primaryError != null) {
                    try {
                        txHandle.close();
                    } catch (Throwable closeError) {
                        primaryError.addSuppressed(closeError);
                    }
                } else {
                    txHandle.close();
                }
            }

        }

    }

    /**
     * Loads the bills of billType with the given primary keys and reverses their write-off,
     * passing no parameter map to the engine.
     */
    @Override
    public void backWriteOff(List<Object> pks, String billType, String operationKey) {
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(billType);
        DynamicObject[] load = BusinessDataServiceHelper.load(pks.toArray(), dataEntityType);
        // If no bill is found, only the request is logged and the engine is not called.
        if (load != null && load.length != 0) {
            ReverseWriteOffEngine.execute(load, operationKey, null);
        } else {
            logger.info("查询单据为空，请求参数，单据类型:" + billType + "，id：" + JSONObject.toJSONString(pks));
        }

    }

    /**
     * Runs the pre-match actions on a flow context instead of writing off. It then returns each
     * matched write-off type's pre-match data, keyed by the type config id.
     */
    @Override
    public Map<Long, Object> getPreMatchData(List<Object> ids, String entityTypeName, String operationKey) {
        logger.info("开始预匹配功能");
        TraceSpan span = Tracer.create("WriteOffServiceImpl", "getPreMatchData");
        Throwable primaryError = null;

        try {
            WriteOffActionProcessor processor = WriteOffActionProcessor.build(WriteOffActionFactory.getPreMatchConfigLoadActions());
            WriteOffExecuteContext flowContext = WriteOffExecuteContext.createFlow(entityTypeName, ids, operationKey);
            processor.doProcess(flowContext);
            // The groups are filled in by the processor run above, so they must be read only after
            // doProcess.
            List<WriteOffMatchGroup> matchGroupMap = flowContext.getMatchGroupMap();
            Map<Long, Object> resultMap = new HashMap<>(16);

            // Groups that share a type config id write to the same key with that type context's
            // map, so the result holds one entry per type. If there are no groups, the result map
            // is empty.
            for (WriteOffMatchGroup group : matchGroupMap) {
                Map<Long, Map<String, List<List<Map<String, Object>>>>> schemeData = flowContext.getTypeContext(group.getTypeConfig().getId()).getPreMatchMap();
                resultMap.put(group.getTypeConfig().getId(), schemeData);
            }

            return resultMap;
        } catch (Throwable ex) {
            primaryError = ex;
            throw ex;
        } finally {
            if (span != null) {
                if (primaryError != null) {
                    try {
                        span.close();
                    } catch (Throwable closeError) {
                        primaryError.addSuppressed(closeError);
                    }
                } else {
                    span.close();
                }
            }

        }
    }

    /**
     * Reverses the write-off of a single entry row of one write-off record, selected by the
     * entry's primary key.
     */
    @Override
    public void entryBackWriteOff(Object pk, Object entryPk, String entityName, String operationKey) {
        DynamicObject wfRecord = BusinessDataServiceHelper.loadSingle(pk, entityName);
        DynamicObjectCollection entryList = wfRecord.getDynamicObjectCollection("entry");
        // Compares with equals, so entryPk must have the same boxed type as the entry's key value;
        // for example, Integer 5 does not match Long 5.
        DynamicObject entryDyna = entryList.stream().filter(n -> n.getPkValue().equals(entryPk)).findFirst().orElse(null);
        // If no entry matches, the method returns silently and nothing is reversed.
        if (entryDyna == null) {
            return;
        }

        // Only the entry row is passed to the engine, not the whole record.
        DynamicObject[] load = new DynamicObject[]{entryDyna};
        ReverseWriteOffEngine.execute(load, operationKey, null);
    }

    /**
     * Charges against write-off records: paramMap must carry the record entity name under
     * "recordType" and a list of record ids under "recordPk".
     */
    @Override
    public void chargeAgainstRecord(Map<String, Object> paramMap) {
        String billType = (String)paramMap.get("recordType");
        List<Object> pks = (List)paramMap.get("recordPk");
        logger.info("冲销核销记录接口请求参数：单据类型:" + billType + ",单据id：" + JSONObject.toJSONString(pks));
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(billType);
        QFilter qFilter = new QFilter("id", "in", pks);
        // Keeps only records whose entry rows have both e_iswrittenoff and e_hadwrittenoff false;
        // if no record qualifies, the method returns before loading anything.
        qFilter.and("entry.e_iswrittenoff", "=", Boolean.FALSE);
        qFilter.and("entry.e_hadwrittenoff", "=", Boolean.FALSE);
        List<Object> ids = QueryServiceHelper.queryPrimaryKeys(billType, qFilter.toArray(), null, -1);
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }

        DynamicObject[] load = BusinessDataServiceHelper.load(ids.toArray(), dataEntityType);
        // Uses the fixed operation key "chargeAgainstRecordKey" and passes the whole paramMap to
        // the engine.
        ReverseWriteOffEngine.execute(load, "chargeAgainstRecordKey", paramMap);
    }

    /**
     * Charges against every open write-off record that refers to the given source bills; paramMap
     * carries the bill entity name under "billType" and the bill ids under "billId".
     */
    @Override
    public void chargeAgainstRecordByBillIds(Map<String, Object> paramMap) {
        String billType = (String)paramMap.get("billType");
        List<Object> pks = (List)paramMap.get("billId");
        QFilter qFilterBillType = new QFilter("writeoffbillentry.writeoffbilltype", "=", billType);
        // Finds the write-off types whose bill entries list billType and collects their record
        // entity names into a set. A record entity shared by several types is therefore queried
        // once.
        DynamicObjectCollection writeoffRecordBills = QueryServiceHelper.query("msmod_writeofftype", "writeoffrecordbill", qFilterBillType.toArray());
        Set<String> recordBillSet = writeoffRecordBills.stream().map(n -> n.getString("writeoffrecordbill")).collect(Collectors.toSet());
        Map<String, DynamicObject[]> recordObject = new HashMap<>(8);

        // Each record entity is handled by its template type. Any template other than main/assist,
        // up/down or left/right is skipped, and so is a record entity whose written-off flag
        // property has no alias.
        for (String record : recordBillSet) {
            WriteoffTemplateTypeEnum wfTemplateType = WriteOffRecordHelper.getWfTemplateTypeByChildEntity(record);
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(record);
            // Main/assist records match a bill either on the header billid/billtype or on the
            // entry e_billid/e_billtype. Their written-off flags are on the entry.
            if (WriteoffTemplateTypeEnum.TEMPLATE_MAIN_ASSIST == wfTemplateType) {
                IDataEntityProperty iswrittenoff = dataEntityType.findProperty("e_iswrittenoff");
                if (StringUtils.isEmpty(iswrittenoff.getAlias())) {
                    continue;
                }

                // The two bill match conditions are joined with or, and the type id and flag
                // conditions are then added with and.
                QFilter qFilter = new QFilter("billid", "in", pks);
                qFilter.and("billtype", "=", billType);
                QFilter qFilterTwo = new QFilter("entry.e_billid", "in", pks);
                qFilterTwo.and("entry.e_billtype", "=", billType);
                qFilter.or(qFilterTwo);
                // Requires writeofftypeid to be at least zero.
                qFilter.and("writeofftypeid", ">=", BigDecimal.ZERO);
                qFilter.and("entry.e_iswrittenoff", "=", Boolean.FALSE);
                qFilter.and("entry.e_hadwrittenoff", "=", Boolean.FALSE);
                List<Object> ids = QueryServiceHelper.queryPrimaryKeys(record, qFilter.toArray(), null, -1);
                if (CollectionUtils.isNotEmpty(ids)) {
                    DynamicObject[] load = BusinessDataServiceHelper.load(ids.toArray(), dataEntityType);
                    recordObject.put(record, load);
                }
            } else if (WriteoffTemplateTypeEnum.TEMPLATE_UP_DOWN == wfTemplateType) {
                IDataEntityProperty iswrittenoff = dataEntityType.findProperty("iswrittenoff");
                if (StringUtils.isEmpty(iswrittenoff.getAlias())) {
                    continue;
                }

                QFilter qFilter = new QFilter("entry.billid", "in", pks);
                qFilter.and("entry.billtype", "=", billType);
                qFilter.and("iswrittenoff", "=", Boolean.FALSE);
                qFilter.and("hadwrittenoff", "=", Boolean.FALSE);
                qFilter.and("writeofftypeid", ">=", BigDecimal.ZERO);
                List<Object> ids = QueryServiceHelper.queryPrimaryKeys(record, qFilter.toArray(), null, -1);
                if (CollectionUtils.isNotEmpty(ids)) {
                    DynamicObject[] load = BusinessDataServiceHelper.load(ids.toArray(), dataEntityType);
                    recordObject.put(record, load);
                }
            } else if (WriteoffTemplateTypeEnum.TEMPLATE_LEFT_RIGHT == wfTemplateType) {
                IDataEntityProperty iswrittenoff = dataEntityType.findProperty("iswrittenoff");
                if (StringUtils.isEmpty(iswrittenoff.getAlias())) {
                    continue;
                }

                QFilter qFilter = new QFilter("entry.billid", "in", pks);
                qFilter.and("entry.billtype", "=", billType);
                QFilter qFilterTwo = new QFilter("entry.assbillid", "in", pks);
                qFilterTwo.and("entry.assbilltype", "=", billType);
                qFilter.or(qFilterTwo);
                qFilter.and("writeofftypeid", ">=", BigDecimal.ZERO);
                qFilter.and("iswrittenoff", "=", Boolean.FALSE);
                qFilter.and("hadwrittenoff", "=", Boolean.FALSE);
                List<Object> ids = QueryServiceHelper.queryPrimaryKeys(record, qFilter.toArray(), null, -1);
                if (CollectionUtils.isNotEmpty(ids)) {
                    DynamicObject[] load = BusinessDataServiceHelper.load(ids.toArray(), dataEntityType);
                    recordObject.put(record, load);
                }
            }
        }

        // Only record entities with at least one matching record are in the map. Each one is
        // reversed in its own engine call with the same paramMap.
        for (DynamicObject[] record : recordObject.values()) {
            ReverseWriteOffEngine.execute(record, "chargeAgainstRecordKey", paramMap);
        }

    }

    /**
     * Delegates to WriteOffHelper.getMatchedBillByScheme unchanged.
     */
    @Override
    public Map<Object, Set<Object>> getMatchedBillByScheme(List<Long> schemeIds, String entity, List<Object> billIds) {
        return WriteOffHelper.getMatchedBillByScheme(schemeIds, entity, billIds);
    }
}

/*
 * Declares the write-off service entry points. Flow write-off, pre-match lookup and bill reversal
 * work from bill ids with an entity or bill type and an operation key. Manual and automatic
 * write-off take a type id, a scheme map, a date and either entered quantities or field
 * conditions, and may throw any Exception. Single-entry reversal, two charge-against calls driven
 * by a parameter map, and a scheme-based lookup of matched bills complete the contract.
 */
package kd.mpscmm.mscommon.mservice.common.writeoff;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface WriteOffService {
    void startWriteOff(List<Object> ids, String entityTypeName, String operationKey);

    void startManualWriteOff(Long wfTypeId, Map<String, Object> schemaMap, Date wfDate, List<Map<Object, BigDecimal>> curMainFieldValueMaps, Map<String, Object> params) throws Exception;

    void startAutoManualWriteOff(Long wfTypeId, Map<String, Object> schemaMap, Date wfDate, Map<String, Map<String, String>> conditionsMap, Map<String, Object> params) throws Exception;

    void backWriteOff(List<Object> pks, String billType, String operationKey);

    Map<Long, Object> getPreMatchData(List<Object> ids, String entityTypeName, String operationKey);

    void entryBackWriteOff(Object pk, Object entryPk, String entityName, String operationKey);

    void chargeAgainstRecord(Map<String, Object> paramMap);

    void chargeAgainstRecordByBillIds(Map<String, Object> paramMap);

    Map<Object, Set<Object>> getMatchedBillByScheme(List<Long> schemeIds, String entity, List<Object> billIds);
}

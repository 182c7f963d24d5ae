/*
 * Mutable parameter holder with getters and setters and no validation or defaults, so every field
 * is null until set. It groups a bill number, a list of AutoBilParam entries, a plugin method
 * name, a map from string keys to string arrays, a routing string, a value and a type id. It also
 * holds three record id collections and a free-form parameter map. Nothing here links the fields
 * to one another or requires any order of setting.
 */
package kd.mpscmm.mscommon.writeoff.business.engine.core.backwriteoff.entity;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackWfParam {
    private String billNumber;
    private List<AutoBilParam> autoBilParams;
    private String pluginMethodName;
    private Map<String, String[]> recordMap;
    private String dbRout;
    private String value;
    private Long typeId;
    private List<Long> recordIds;
    /**
     * Held as a Set, so duplicate ids collapse and order is not kept. The other two id collections
     * are lists that keep both.
     */
    private Set<Long> verifyRecordIds;
    private List<Long> redVerifyRecordIds;
    private Map<String, Object> paramMap;

    public String getBillNumber() { return billNumber; }
    public void setBillNumber(String billNumber) { this.billNumber = billNumber; }
    public List<AutoBilParam> getAutoBilParams() { return autoBilParams; }
    public void setAutoBilParams(List<AutoBilParam> autoBilParams) { this.autoBilParams = autoBilParams; }
    public String getPluginMethodName() { return pluginMethodName; }
    public void setPluginMethodName(String pluginMethodName) { this.pluginMethodName = pluginMethodName; }
    public Map<String, String[]> getRecordMap() { return recordMap; }
    public void setRecordMap(Map<String, String[]> recordMap) { this.recordMap = recordMap; }
    public String getDbRout() { return dbRout; }
    public void setDbRout(String dbRout) { this.dbRout = dbRout; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public Long getTypeId() { return typeId; }
    public void setTypeId(Long typeId) { this.typeId = typeId; }
    public List<Long> getRecordIds() { return recordIds; }
    public void setRecordIds(List<Long> recordIds) { this.recordIds = recordIds; }
    public Set<Long> getVerifyRecordIds() { return verifyRecordIds; }
    public void setVerifyRecordIds(Set<Long> verifyRecordIds) { this.verifyRecordIds = verifyRecordIds; }
    public List<Long> getRedVerifyRecordIds() { return redVerifyRecordIds; }
    public void setRedVerifyRecordIds(List<Long> redVerifyRecordIds) { this.redVerifyRecordIds = redVerifyRecordIds; }
    public Map<String, Object> getParamMap() { return paramMap; }
    public void setParamMap(Map<String, Object> paramMap) { this.paramMap = paramMap; }
}

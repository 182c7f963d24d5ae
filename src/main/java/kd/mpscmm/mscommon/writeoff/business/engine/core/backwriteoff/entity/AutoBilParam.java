/*
 * Holds a write-off type id, a bill type and a list of bill ids, with plain getters and setters
 * and no checks.
 */
package kd.mpscmm.mscommon.writeoff.business.engine.core.backwriteoff.entity;

import java.util.List;

public class AutoBilParam {
    private Long wfTypeId;
    private List<Long> id;
    private String billType;

    public Long getWfTypeId() { return wfTypeId; }
    public void setWfTypeId(Long wfTypeId) { this.wfTypeId = wfTypeId; }
    public List<Long> getId() { return id; }
    public void setId(List<Long> id) { this.id = id; }
    public String getBillType() { return billType; }
    public void setBillType(String billType) { this.billType = billType; }
}

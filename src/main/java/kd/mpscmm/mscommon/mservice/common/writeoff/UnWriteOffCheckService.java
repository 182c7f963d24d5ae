package kd.mpscmm.mscommon.mservice.common.writeoff;

import java.util.List;

/**
 * Checks bills before their write-off is reversed.
 */
public interface UnWriteOffCheckService {
    void batchCheck(String entityKey, List<Long> billIds, String opKey);
}

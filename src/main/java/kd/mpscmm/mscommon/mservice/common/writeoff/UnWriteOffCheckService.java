/*
 * Declares a single batch check that takes an entity key, a list of bill ids and an operation key.
 */
package kd.mpscmm.mscommon.mservice.common.writeoff;

import java.util.List;

public interface UnWriteOffCheckService {
    void batchCheck(String entityKey, List<Long> billIds, String opKey);
}

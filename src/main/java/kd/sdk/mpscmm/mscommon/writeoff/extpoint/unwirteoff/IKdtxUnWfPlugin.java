/*
 * Hooks called by the reverse write-off transaction steps; every method has an empty default, so a
 * plugin overrides just the ones it needs.
 */
package kd.sdk.mpscmm.mscommon.writeoff.extpoint.unwirteoff;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IKdtxUnWfPlugin {
    default void kdtxBackWfPlugin(List<DynamicObject> records) {
    }

    default void autoBillDelete(String billType, List<Long> billIds) {
    }

    default void endWriteBack(String dbRout, List<DynamicObject> records) {
    }
}

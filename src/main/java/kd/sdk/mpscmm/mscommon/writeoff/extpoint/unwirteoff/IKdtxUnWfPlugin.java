package kd.sdk.mpscmm.mscommon.writeoff.extpoint.unwirteoff;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Extension point of reverse write-off run as distributed-transaction steps. A write-off type names
 * its implementations in "pluginclass"; each overrides the hooks it needs.
 */
public interface IKdtxUnWfPlugin {
    default void kdtxBackWfPlugin(List<DynamicObject> records) {
    }

    default void autoBillDelete(String billType, List<Long> billIds) {
    }

    default void endWriteBack(String dbRout, List<DynamicObject> records) {
    }
}

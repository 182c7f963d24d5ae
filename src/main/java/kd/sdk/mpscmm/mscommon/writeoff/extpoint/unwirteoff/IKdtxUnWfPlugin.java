package kd.sdk.mpscmm.mscommon.writeoff.extpoint.unwirteoff;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Extension point of reverse write-off run as distributed-transaction steps. A write-off type names
 * its implementations in "pluginclass"; each overrides the hooks it needs.
 */
public interface IKdtxUnWfPlugin {
    /** Runs by name with the records of the request. */
    default void kdtxBackWfPlugin(List<DynamicObject> records) {
    }

    /** Runs before the auto-generated bills of a group are deleted. */
    default void autoBillDelete(String billType, List<Long> billIds) {
    }

    /** Runs at the end of the write-back with the records of the type. */
    default void endWriteBack(String dbRout, List<DynamicObject> records) {
    }
}

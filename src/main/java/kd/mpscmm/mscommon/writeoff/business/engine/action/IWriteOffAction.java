/*
 * One step of the write-off pipeline, acting on the shared execute context.
 */
package kd.mpscmm.mscommon.writeoff.business.engine.action;

import kd.mpscmm.mscommon.writeoff.business.engine.WriteOffExecuteContext;

public interface IWriteOffAction {
    void execute(WriteOffExecuteContext context);
}

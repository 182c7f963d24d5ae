package kd.mpscmm.mscommon.writeoff.business.engine.action;

import kd.mpscmm.mscommon.writeoff.business.engine.WriteOffExecuteContext;

/**
 * One step of a write-off run.
 */
public interface IWriteOffAction {
    void execute(WriteOffExecuteContext context);
}

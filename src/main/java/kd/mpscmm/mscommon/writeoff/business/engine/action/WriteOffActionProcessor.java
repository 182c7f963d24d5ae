/*
 * Runs a list of actions in order on one context. Each action depends on what earlier ones stored,
 * and an exception from any action stops the rest.
 */
package kd.mpscmm.mscommon.writeoff.business.engine.action;

import java.util.List;

import kd.mpscmm.mscommon.writeoff.business.engine.WriteOffExecuteContext;

public record WriteOffActionProcessor(List<IWriteOffAction> actions) {
    public static WriteOffActionProcessor build(List<IWriteOffAction> actions) {
        return new WriteOffActionProcessor(actions);
    }

    public void doProcess(WriteOffExecuteContext context) {
        actions.forEach(action -> action.execute(context));
    }
}

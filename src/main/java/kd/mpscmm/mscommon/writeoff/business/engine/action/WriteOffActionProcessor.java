package kd.mpscmm.mscommon.writeoff.business.engine.action;

import java.util.List;

import kd.mpscmm.mscommon.writeoff.business.engine.WriteOffExecuteContext;

public class WriteOffActionProcessor {
    private final List<IWriteOffAction> actions;

    private WriteOffActionProcessor(List<IWriteOffAction> actions) {
        this.actions = actions;
    }

    public static WriteOffActionProcessor build(List<IWriteOffAction> actions) {
        return new WriteOffActionProcessor(actions);
    }

    public void doProcess(WriteOffExecuteContext context) {
        for (IWriteOffAction action : actions) {
            action.execute(context);
        }
    }
}

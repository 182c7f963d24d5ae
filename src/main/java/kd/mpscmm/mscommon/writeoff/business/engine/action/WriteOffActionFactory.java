/*
 * Builds the fixed step sequence for each write-off mode. Every sequence loads config, then
 * matches, then either writes off or, for pre-match, only stores the groups. Flow and pre-match
 * find types through the bill's operation key. Manual and auto load one given type and scheme.
 * Manual mode checks entered quantities instead of scanning bills.
 */
package kd.mpscmm.mscommon.writeoff.business.engine.action;

import java.util.Arrays;
import java.util.List;

public class WriteOffActionFactory {
    public static List<IWriteOffAction> getFlowConfigLoadActions() {
        return Arrays.asList(WriteOffActions::loadFlowConfig, WriteOffActions::match, WriteOffActions::writeOff);
    }

    public static List<IWriteOffAction> getPreMatchConfigLoadActions() {
        return Arrays.asList(WriteOffActions::loadFlowConfig, WriteOffActions::match, WriteOffActions::preMatch);
    }

    public static List<IWriteOffAction> getManualConfigLoadActions() {
        return Arrays.asList(WriteOffActions::loadTypeConfig, WriteOffActions::matchManual, WriteOffActions::writeOff);
    }

    public static List<IWriteOffAction> getAutoConfigLoadActions() {
        return Arrays.asList(WriteOffActions::loadTypeConfig, WriteOffActions::match, WriteOffActions::writeOff);
    }
}

/* Stand-in for the platform's operations: only "delete" is known; it fails when an id is missing. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.MemoryStore;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operation, String entity, Object[] ids, OperateOption option) {
        if (!"delete".equals(operation)) {
            return new OperationResult(false, "unknown operation " + operation);
        }
        boolean success = true;
        for (Object id : ids) {
            success &= MemoryStore.delete(entity, id);
        }
        return new OperationResult(success, success ? "" : "some " + entity + " ids were not found");
    }
}

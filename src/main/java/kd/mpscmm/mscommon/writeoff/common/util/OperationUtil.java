/*
 * Runs a platform operation on the given ids of an entity and returns the result only when it
 * succeeded; otherwise it throws a KDBizException.
 */
package kd.mpscmm.mscommon.writeoff.common.util;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class OperationUtil {
    public static OperationResult invokeOperation(Object[] ids, String operation, String entity, OperateOption option) {
        OperationResult result = OperationServiceHelper.executeOperate(operation, entity, ids, option);
        if (!result.isSuccess()) {
            // For entity demo_outbill and operation audit the message starts with "demo_outbill
            // audit: " and continues with the result's own message.
            throw new KDBizException(entity + " " + operation + ": " + result.getMessage());
        }
        return result;
    }
}

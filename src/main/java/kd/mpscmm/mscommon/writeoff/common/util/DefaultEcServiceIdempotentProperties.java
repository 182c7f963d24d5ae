package kd.mpscmm.mscommon.writeoff.common.util;

import com.alibaba.fastjson.JSONObject;

import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;

/**
 * Idempotency keys of the distributed-transaction steps.
 */
public class DefaultEcServiceIdempotentProperties {
    /** The same service and request give the same key. */
    public static IdempotentProperties generate(String serviceName, Object param) {
        return new IdempotentProperties(serviceName + JSONObject.toJSONString(param));
    }

    /** The current time is added, so a key never repeats. */
    public static IdempotentProperties generateCurTime(String serviceName, Object param) {
        return new IdempotentProperties(serviceName + JSONObject.toJSONString(param) + System.nanoTime());
    }
}

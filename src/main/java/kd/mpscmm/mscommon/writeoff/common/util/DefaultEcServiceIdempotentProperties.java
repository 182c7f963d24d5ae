/*
 * Builds idempotency keys for distributed-transaction steps as the service name followed by the
 * parameter serialized to JSON with fastjson.
 */
package kd.mpscmm.mscommon.writeoff.common.util;

import com.alibaba.fastjson.JSONObject;

import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;

public class DefaultEcServiceIdempotentProperties {
    public static IdempotentProperties generate(String serviceName, Object param) {
        return new IdempotentProperties(serviceName + JSONObject.toJSONString(param));
    }

    /**
     * The appended System.nanoTime() makes repeated calls with an equal parameter give differing
     * keys, so such a step is not skipped as already done.
     */
    public static IdempotentProperties generateCurTime(String serviceName, Object param) {
        return new IdempotentProperties(serviceName + JSONObject.toJSONString(param) + System.nanoTime());
    }
}

/* Stand-in for the platform's dtx host: execute runs a step, an IdempotentService once per key. */
package kd.bos.kdtx.sdk.ext.provider;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.kdtx.common.idemponent.service.IdempotentService;
import kd.bos.kdtx.common.invoke.DtxResponse;

public abstract class BaseECService {
    private static final Set<String> DONE = ConcurrentHashMap.newKeySet();

    protected abstract DtxResponse doExecute(Object param, Object context) throws Exception;

    public DtxResponse execute(Object param, Object context) throws Exception {
        if (!(this instanceof IdempotentService)) {
            return doExecute(param, context);
        }
        String key = ((IdempotentService) this).getIdempotentProperties(param, context).getKey();
        if (DONE.contains(key)) {
            return null;
        }
        DtxResponse response = doExecute(param, context);
        DONE.add(key);
        return response;
    }
}

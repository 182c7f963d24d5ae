/* Stand-in for the platform: a step that the host runs once per key. */
package kd.bos.kdtx.common.idemponent.service;

import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;

public interface IdempotentService {
    IdempotentProperties getIdempotentProperties(Object param, Object context);
}

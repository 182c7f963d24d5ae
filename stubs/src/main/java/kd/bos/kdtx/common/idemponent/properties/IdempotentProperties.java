/* Stand-in for the platform: the key under which the host runs a step once. */
package kd.bos.kdtx.common.idemponent.properties;

public record IdempotentProperties(String getKey) {
}

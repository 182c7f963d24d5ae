/* Stand-in for the platform: the key under which the host runs a step once. */
package kd.bos.kdtx.common.idemponent.properties;

public class IdempotentProperties {
    private final String key;

    public IdempotentProperties(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}

/* Stand-in for the platform: the distributed-transaction request of string keys. */
package kd.bos.kdtx.common;

import java.util.HashMap;

public class CommonParam extends HashMap<String, Object> {
}

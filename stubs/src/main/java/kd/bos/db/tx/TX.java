/* Stand-in for the platform's transactions over the in-memory store. */
package kd.bos.db.tx;

import kd.bos.servicehelper.MemoryStore;

public class TX {
    public static TXHandle requiresNew() {
        return new TXHandle(MemoryStore.snapshot());
    }
}

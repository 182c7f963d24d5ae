/* Stand-in for the platform: a transaction; marked for rollback, close puts the store back. */
package kd.bos.db.tx;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MemoryStore;

public class TXHandle implements AutoCloseable {
    private final Map<String, Map<Long, DynamicObject>> snapshot;
    private boolean rollback;

    TXHandle(Map<String, Map<Long, DynamicObject>> snapshot) {
        this.snapshot = snapshot;
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            MemoryStore.restore(snapshot);
        }
    }
}

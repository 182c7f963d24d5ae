/* Stand-in for the platform: the rows of an entry; each row added knows its parent. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final DynamicObject parent;

    public DynamicObjectCollection(DynamicObject parent) {
        this.parent = parent;
    }

    @Override
    public boolean add(DynamicObject row) {
        row.parent = parent;
        return super.add(row);
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(parent == null ? null : parent.getDataEntityType());
        add(row);
        return row;
    }
}

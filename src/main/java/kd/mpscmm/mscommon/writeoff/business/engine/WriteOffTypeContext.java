package kd.mpscmm.mscommon.writeoff.business.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One write-off type in a run: its config, its schemes, the side of the given bills (0 main,
 * 1 assist) and, for pre-match, scheme id -> match key -> [main rows, assist rows].
 */
public class WriteOffTypeContext {
    private final DynamicObject type;
    private final int side;
    private final List<DynamicObject> schemes = new ArrayList<>();
    private final Map<Long, Map<String, List<List<Map<String, Object>>>>> preMatchMap = new HashMap<>(16);

    public WriteOffTypeContext(DynamicObject type, int side) {
        this.type = type;
        this.side = side;
    }

    public Long getId() {
        return (Long) type.getPkValue();
    }

    public DynamicObject getType() {
        return type;
    }

    public int getSide() {
        return side;
    }

    public List<DynamicObject> getSchemes() {
        return schemes;
    }

    public Map<Long, Map<String, List<List<Map<String, Object>>>>> getPreMatchMap() {
        return preMatchMap;
    }
}

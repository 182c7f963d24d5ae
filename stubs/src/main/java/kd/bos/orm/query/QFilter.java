/* Stand-in for the platform's query filter over the in-memory store. */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject obj) {
        boolean result = testOwn(obj);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(obj);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testOwn(DynamicObject obj) {
        int dot = property.indexOf('.');
        if (dot > 0) {
            Object rows = obj.get(property.substring(0, dot));
            String field = property.substring(dot + 1);
            return rows instanceof DynamicObjectCollection
                    && ((DynamicObjectCollection) rows).stream().anyMatch(row -> compare(row.get(field)));
        }
        return compare(obj.get(property));
    }

    private boolean compare(Object actual) {
        switch (cp) {
            case "=":
                return same(actual, value);
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                return values.stream().anyMatch(v -> same(actual, v));
            case ">=":
                return actual instanceof Number && number(actual).compareTo(number(value)) >= 0;
            default:
                throw new IllegalArgumentException("unknown compare " + cp);
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return number(a).compareTo(number(b)) == 0;
        }
        return Objects.equals(a, b);
    }

    private static BigDecimal number(Object n) {
        return new BigDecimal(String.valueOf(n));
    }
}

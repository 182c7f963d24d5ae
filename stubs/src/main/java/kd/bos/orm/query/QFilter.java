/* Stand-in for the platform's query filter over the in-memory store. */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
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
        nests.add(new Object[]{true, new QFilter(property, cp, value)});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{false, filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject obj) {
        boolean result = testOwn(obj);
        for (Object[] nest : nests) {
            result = (Boolean) nest[0] ? result && ((QFilter) nest[1]).test(obj) : result || ((QFilter) nest[1]).test(obj);
        }
        return result;
    }

    private boolean testOwn(DynamicObject obj) {
        String[] path = property.split("\\.");
        if (path.length > 1) {
            return obj.get(path[0]) instanceof DynamicObjectCollection
                    && obj.getDynamicObjectCollection(path[0]).stream().anyMatch(row -> compare(row.get(path[1])));
        }
        return compare(obj.get(property));
    }

    private boolean compare(Object actual) {
        if ("in".equals(cp)) {
            return ((Collection<?>) value).stream().anyMatch(v -> same(actual, v));
        }
        // Any operator besides in and >= is tested as equality in this stub, unlike the platform,
        // where operators such as != or like have their own meaning.
        return ">=".equals(cp) ? actual instanceof Number && number(actual).compareTo(number(value)) >= 0 : same(actual, value);
    }

    private static boolean same(Object a, Object b) {
        return a instanceof Number && b instanceof Number ? number(a).compareTo(number(b)) == 0 : Objects.equals(a, b);
    }

    private static BigDecimal number(Object n) {
        return new BigDecimal(String.valueOf(n));
    }
}

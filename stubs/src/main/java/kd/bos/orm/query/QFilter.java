// Stand-in for the platform: a query condition, tested here against the store's records.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    /** Conditions joined to this one, left to right: {Boolean and, QFilter}. */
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

    public boolean test(DynamicObject row) {
        boolean result = compare(norm(row.get(property)));
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = (Boolean) nest[0] ? result && next : result || next;
        }
        return result;
    }

    private boolean compare(Object field) {
        switch (cp) {
            case "=":
                return field != null && Objects.equals(field, norm(value));
            case "!=":
                // A null field passes "!=" here, whereas SQL, which the platform queries, leaves a
                // null out.
                return !Objects.equals(field, norm(value));
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                return field != null && values.stream().anyMatch(v -> Objects.equals(field, norm(v)));
            default:
                // Only =, != and in are known; other operators the platform supports, such as > or
                // like, throw here.
                throw new IllegalArgumentException(cp);
        }
    }

    /** A referenced object compares by its id, numbers by value; a null field matches no "=" or "in", as in SQL. */
    private static Object norm(Object value) {
        if (value instanceof DynamicObject) {
            return norm(((DynamicObject) value).getPkValue());
        }
        return value instanceof Number ? new BigDecimal(value.toString()).stripTrailingZeros() : value;
    }
}

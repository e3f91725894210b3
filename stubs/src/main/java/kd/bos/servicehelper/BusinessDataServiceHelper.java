// Stand-in for the platform: an in-memory store of records by entity name, which the service host
// loads from and writes back to a JSON file. Loads hand out copies, as the platform's do.
package kd.bos.servicehelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static final Map<String, List<DynamicObject>> STORE = new LinkedHashMap<>();

    public static DynamicObject[] load(String entityName, String properties, QFilter[] filters) {
        return load(entityName, properties, filters, null);
    }

    /** orderBy: a field, then "asc" or "desc". */
    public static DynamicObject[] load(String entityName, String properties, QFilter[] filters, String orderBy) {
        // properties is ignored: every stored field comes back, while the platform loads only the
        // fields it names.
        Stream<DynamicObject> rows = STORE.getOrDefault(entityName, Collections.emptyList()).stream()
                .filter(row -> Stream.of(filters).allMatch(filter -> filter.test(row)));
        if (orderBy != null) {
            // Only the first token is taken as the field; a comma list of several sort fields,
            // which the platform accepts, is not split.
            String[] order = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> comparator = Comparator.comparing(row -> sortKey(row.get(order[0])),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            rows = rows.sorted(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
        }
        return rows.map(BusinessDataServiceHelper::copy).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(String entityName, String properties, QFilter[] filters) {
        DynamicObject[] rows = load(entityName, properties, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return loadSingle(entityName, "", new QFilter("id", "=", pk).toArray());
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public static DynamicObject copy(DynamicObject object) {
        return toDynamicObject(object.getEntityName(), JSON.parseObject(object.toJSONString(), Feature.OrderedField));
    }

    /** A JSON object becomes a record: a nested object a referenced record, a list of objects an entry. */
    @SuppressWarnings("unchecked")
    public static DynamicObject toDynamicObject(String entityName, Map<String, Object> fields) {
        DynamicObject object = new DynamicObject(entityName);
        fields.forEach((name, value) -> {
            if (value instanceof Map) {
                value = toDynamicObject(null, (Map<String, Object>) value);
            } else if (value instanceof List && ((List<?>) value).stream().allMatch(row -> row instanceof Map)) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                ((List<?>) value).forEach(row -> rows.add(toDynamicObject(null, (Map<String, Object>) row)));
                value = rows;
            }
            object.set(name, value);
        });
        return object;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Comparable sortKey(Object value) {
        return value instanceof Number ? new BigDecimal(value.toString()) : (Comparable) value;
    }
}

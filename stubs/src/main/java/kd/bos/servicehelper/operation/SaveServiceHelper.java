// Stand-in for the platform: saves records to the in-memory store; a new one gets the next id.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {
    private static final long FIRST_ID = 1000000000000000000L;

    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            if (object.getPkValue() == null) {
                object.set("id", nextId());
            }
            List<DynamicObject> rows = BusinessDataServiceHelper.STORE.computeIfAbsent(object.getEntityName(), name -> new ArrayList<>());
            String pk = String.valueOf(object.getPkValue());
            DynamicObject saved = BusinessDataServiceHelper.copy(object);
            rows.replaceAll(row -> pk.equals(String.valueOf(row.getPkValue())) ? saved : row);
            if (!rows.contains(saved)) {
                rows.add(saved);
            }
        }
    }

    private static long nextId() {
        return BusinessDataServiceHelper.STORE.values().stream().flatMap(List::stream)
                .map(DynamicObject::getPkValue).filter(Number.class::isInstance)
                .mapToLong(id -> ((Number) id).longValue()).reduce(FIRST_ID, Math::max) + 1;
    }
}

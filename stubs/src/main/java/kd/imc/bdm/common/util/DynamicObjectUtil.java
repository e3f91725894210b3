// Stand-in for the base-data app: copies between maps and records.
package kd.imc.bdm.common.util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjectUtil {
    public static void map2DynamicObject(Map<String, Object> map, DynamicObject object) {
        map.forEach(object::set);
    }

    public static List<Map<String, Object>> dynamicObjects2ListMap(DynamicObject[] objects, boolean flag) {
        return Stream.of(objects).map(object -> new LinkedHashMap<>(object.getValues())).collect(Collectors.toList());
    }
}

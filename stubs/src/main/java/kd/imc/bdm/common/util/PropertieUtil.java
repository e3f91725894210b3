// Stand-in for the base-data app: the field names of an entity, taken from its records in the store.
package kd.imc.bdm.common.util;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PropertieUtil {
    public static String getAllPropertiesSplitByComma(String entityName) {
        return getAllPropertiesSplitByComma(entityName, false);
    }

    public static String getAllPropertiesSplitByComma(String entityName, boolean flag) {
        return Stream.of(BusinessDataServiceHelper.load(entityName, "", new QFilter[0]))
                .flatMap(row -> row.getValues().keySet().stream()).distinct().collect(Collectors.joining(","));
    }
}

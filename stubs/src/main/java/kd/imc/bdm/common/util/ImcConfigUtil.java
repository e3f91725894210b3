// Stand-in for the base-data app: settings, kept as "imc_config" records (key, code, value).
package kd.imc.bdm.common.util;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ImcConfigUtil {
    public static Map<String, String> getValue(String key) {
        return Stream.of(BusinessDataServiceHelper.load("imc_config", "", new QFilter("key", "=", key).toArray()))
                .collect(Collectors.toMap(config -> config.getString("code"), config -> config.getString("value")));
    }
}

// Stand-in for the platform: string checks of the ORM.
package kd.bos.orm.util;

public class StringUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}

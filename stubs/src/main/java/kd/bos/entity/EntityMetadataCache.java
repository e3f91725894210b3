// Stand-in for the platform: entity metadata; the permission items that the store registers for
// an entity are its "perm_entity_item" records.
package kd.bos.entity;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class EntityMetadataCache {
    public static List<String> getPermissionItems(String entityName) {
        return Stream.of(BusinessDataServiceHelper.load("perm_entity_item", "permitem",
                        new QFilter("entity", "=", entityName).toArray()))
                .map(item -> item.getString("permitem")).collect(Collectors.toList());
    }
}

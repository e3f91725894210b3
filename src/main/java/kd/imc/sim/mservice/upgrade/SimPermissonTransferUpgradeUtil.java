/*
 * Copies role permissions from one entity's permission item to another's. Each mapping row gives a
 * source entity and item, a target entity and item, and a Long[] of role ids. Every
 * "perm_role_item" grant that matches the source gets a matching target grant for the same role,
 * unless that role already has one. Each new grant is saved as soon as it is built, and one line
 * is appended to info for it. The first exception ends the whole run and returns code 1; grants
 * saved before it stay saved.
 */
package kd.imc.sim.mservice.upgrade;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.PermResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 平台没有权限迁移方法时使用：持有源实体源权限项的角色，获得目标实体的目标权限项
 */
public class SimPermissonTransferUpgradeUtil {
    /**
     * 角色授权：roleid、entity、permitem
     */
    private static final String ROLE_PERM = "perm_role_item";

    /**
     * Each row is {source entity, source permission, target entity, target permission, Long[] role ids};
     * empty role ids mean all roles. Returns code 0, or 1 with the reason in info.
     */
    public PermResult upgrade(List<Object[]> perItem2NewMapList, StringBuilder info) {
        try {
            for (Object[] row : perItem2NewMapList) {
                QFilter sourceFilter = new QFilter("entity", "=", row[0]).and("permitem", "=", row[1]);
                // row[4] must be a Long[]. Another array type throws ClassCastException and a null
                // throws NullPointerException, and both end in code 1.
                Long[] roleIds = (Long[]) row[4];
                // An empty id array adds no role condition, so every role that holds the source
                // item is migrated.
                if (roleIds.length > 0) {
                    sourceFilter.and("roleid", "in", roleIds);
                }
                for (DynamicObject grant : BusinessDataServiceHelper.load(ROLE_PERM, "roleid", sourceFilter.toArray())) {
                    Object roleId = grant.get("roleid");
                    QFilter targetFilter = new QFilter("roleid", "=", roleId).and("entity", "=", row[2]).and("permitem", "=", row[3]);
                    // Skipping roles that already hold the target grant makes a rerun add nothing;
                    // UpgradeJobTest runs the upgrade twice and still counts three rows.
                    if (BusinessDataServiceHelper.loadSingle(ROLE_PERM, "id", targetFilter.toArray()) != null) {
                        continue;
                    }
                    DynamicObject newGrant = BusinessDataServiceHelper.newDynamicObject(ROLE_PERM);
                    newGrant.set("roleid", roleId);
                    newGrant.set("entity", row[2]);
                    newGrant.set("permitem", row[3]);
                    // Each grant is saved on its own. If a later row fails, the earlier grants are
                    // already stored and already listed in info.
                    SaveServiceHelper.save(new DynamicObject[]{newGrant});
                    info.append(String.format(ResManager.loadKDString("角色%1$s：%2$s %3$s 迁移到 %4$s %5$s。",
                            "SimPermissonTransferUpgradeUtil_0", "imc-sim-mservice"), roleId, row[0], row[1], row[2], row[3])).append('\n');
                }
            }
            return new PermResult(0);
        } catch (Exception e) {
            // Only the exception text is appended, after any lines already written. A null message
            // appends "null".
            info.append(e.getMessage());
            return new PermResult(1);
        }
    }
}

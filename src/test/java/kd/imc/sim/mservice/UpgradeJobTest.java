/*
 * Tests the permission upgrade through afterExecuteSqlWithResult, using role 7's grants in
 * "perm_role_item". It checks which items each target entity ends up with. It also checks that a
 * second run adds nothing and that items not registered for an entity are not carried over.
 */
package kd.imc.sim.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.sim.mservice.upgrade.SimPermissonTransferUpgradeImpl;

class UpgradeJobTest extends StoreTest {
    private static void grant(String entity, ImcPermItemEnum item) {
        // Every fixture grant belongs to role 7, so all migrated grants are expected on that role.
        save("perm_role_item", "{'roleid':7,'entity':'" + entity + "','permitem':'" + item.getPermId() + "'}");
    }

    /**
     * Sorted permission item ids granted on one entity, across all roles, so the comparison does
     * not depend on save order.
     */
    private static Object grantedItems(String entity) {
        return Stream.of(all("perm_role_item")).filter(grant -> entity.equals(grant.getString("entity")))
                .map(grant -> grant.getString("permitem")).sorted().collect(Collectors.toList());
    }

    private static boolean upgrade() {
        return new SimPermissonTransferUpgradeImpl().afterExecuteSqlWithResult("1.0", "1", "sim", "upgrade.sql").isSuccess();
    }

    @Test
    void upgradeMigratesEachGrantOnce() {
        grant("sim_vatinvoice", ImcPermItemEnum.IMC_COPY_ISSUE);
        assertTrue(upgrade());
        assertEquals(Arrays.asList(ImcPermItemEnum.ITEM_QUERY.getPermId(), ImcPermItemEnum.IMC_COPY_ISSUE.getPermId()), grantedItems("sim_vatinvoice_copy"));
        assertTrue(upgrade());
        // The original grant plus the two migrated ones make 3. The second run found both targets
        // present and added none.
        assertEquals(3, all("perm_role_item").length);
    }

    @Test
    void upgradeLeavesOutTheItemsRemovedFromInvoiceWait() {
        for (ImcPermItemEnum item : new ImcPermItemEnum[]{ImcPermItemEnum.ITEM_QUERY, ImcPermItemEnum.ITEM_SUBMIT}) {
            // perm_entity_item rows register the items that entity metadata reports for
            // sim_invoice_wait. Only ITEM_QUERY reaches sim_invoice_wait_error; ITEM_SUBMIT is
            // left out even though role 7 holds it.
            save("perm_entity_item", "{'entity':'sim_invoice_wait','permitem':'" + item.getPermId() + "'}");
            grant("sim_invoice_wait", item);
        }
        assertTrue(upgrade());
        assertEquals(Collections.singletonList(ImcPermItemEnum.ITEM_QUERY.getPermId()), grantedItems("sim_invoice_wait_error"));
    }
}

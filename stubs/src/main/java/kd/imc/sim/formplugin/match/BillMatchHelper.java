// Stand-in for the sim app's form module: fills a bill's buyer contact fields from a title's default item.
package kd.imc.sim.formplugin.match;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class BillMatchHelper {
    public void matchBuyerAddrAndBank(DynamicObject billHead, DynamicObjectCollection titleItems) {
        if (titleItems.isEmpty()) {
            return;
        }
        DynamicObject item = titleItems.stream().filter(row -> Boolean.parseBoolean(row.getString("isdefault")))
                .findFirst().orElse(titleItems.get(0));
        billHead.set("buyeraddr", item.get("address"));
        billHead.set("buyerbank", item.get("bank"));
        billHead.set("buyerphone", item.get("phone"));
        billHead.set("buyeremail", item.get("email"));
    }
}

// Stand-in for the sim app's common module: matches a person buyer title ("bdm_invice_title_strate" with
// titletype "2").
package kd.imc.sim.common.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class InvTitleMatchHelper {
    public static Map<String, String> matchBuyerPersonInfo(long orgId, String name) {
        DynamicObject title = BusinessDataServiceHelper.loadSingle("bdm_invice_title_strate", "",
                new QFilter("orgid", "=", orgId).and("name", "=", name).and("titletype", "=", "2").toArray());
        if (title == null) {
            return null;
        }
        Map<String, String> info = new HashMap<>();
        info.put("name", title.getString("name"));
        info.put("idcode", title.getString("idcode"));
        return info;
    }
}

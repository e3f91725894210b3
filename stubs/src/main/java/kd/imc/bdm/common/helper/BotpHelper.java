// Stand-in for the base-data app: the bill conversion settings.
package kd.imc.bdm.common.helper;

import kd.imc.bdm.common.util.ImcConfigUtil;

public class BotpHelper {
    public static boolean isForceGoodsMatch() {
        return "1".equals(ImcConfigUtil.getValue("botp_config").get("forcegoodsmatch"));
    }
}

/*
 * Test stubs: test returns fixed success JSON, and apibefore puts errorCode "0" into the passed
 * map and returns that map.
 */
package kd.imc.sim.mservice.issuing;

import java.util.Map;

public class CallbackUnitTestServiceImpl {


    public Object test(Object param) {
        return "{\"message\": \"成功\",\"errorCode\": \"0\",\"success\": true\r\n" + "}";
    }
    public  Object apibefore(Map<String, String> param) {
        param.put("errorCode", "0");
        return param;
    }

}

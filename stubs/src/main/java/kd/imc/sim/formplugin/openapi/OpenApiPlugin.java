// Stand-in for the sim app's form module: the open API, which hands a request to the processor of its interface code.
package kd.imc.sim.formplugin.openapi;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import kd.imc.sim.common.vo.openapi.RequestVo;
import kd.imc.sim.common.vo.openapi.ResponseVo;
import kd.imc.sim.formplugin.openapi.service.impl.bill.BillPushServiceImpl;
import kd.imc.sim.formplugin.openapi.service.impl.ismc.ISMCCallbackInvoiceServiceImpl;

public class OpenApiPlugin {
    public Object doCustomService(Map<String, Object> params) {
        RequestVo requestVo = JSON.parseObject(JSON.toJSONString(params), RequestVo.class);
        String interfaceCode = String.valueOf(requestVo.getInterfaceCode());
        switch (interfaceCode) {
            case "bill_push":
                return new BillPushServiceImpl().processer(requestVo);
            case "ismc_callback":
                return new ISMCCallbackInvoiceServiceImpl().processer(requestVo);
            default:
                return ResponseVo.fail("1200", String.format("接口%s不存在。", interfaceCode));
        }
    }
}

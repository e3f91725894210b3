/*
 * Relays a JSON call to the ISMC invoice callback: the input string is parsed into a RequestVo,
 * passed to ISMCCallbackInvoiceServiceImpl.processer, and whatever it returns is serialized back
 * to a JSON string.
 */
package kd.imc.sim.mservice.ismc;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.imc.sim.common.vo.openapi.RequestVo;
import kd.imc.sim.formplugin.openapi.service.impl.ismc.ISMCCallbackInvoiceServiceImpl;

public class IsmcCallBackServiceImpl {

    public String issueCallBack(String inputJson) {
        ISMCCallbackInvoiceServiceImpl callbackInvoiceService = new ISMCCallbackInvoiceServiceImpl();
        RequestVo requestVo = SerializationUtils.fromJsonString(inputJson, RequestVo.class);
        Object response = callbackInvoiceService.processer(requestVo);
        return SerializationUtils.toJsonString(response);
    }

}

// Stand-in for the sim app's form module: the issuing callback, which writes the code and number of an
// issued invoice to its "sim_vatinvoice" record.
package kd.imc.sim.formplugin.openapi.service.impl.ismc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.moduleservice.ResultResponse;
import kd.imc.sim.common.vo.openapi.RequestVo;
import kd.imc.sim.common.vo.openapi.ResponseVo;

public class ISMCCallbackInvoiceServiceImpl {
    public ApiResult processer(RequestVo requestVo) {
        JSONObject data = requestVo == null ? null : JSON.parseObject(requestVo.getData());
        if (data == null) {
            return ResponseVo.fail("1200", "请填写“回调数据”。");
        }
        DynamicObject invoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "",
                new QFilter("billno", "=", data.getString("billNo")).toArray());
        if (invoice == null) {
            return ResponseVo.fail("1300", String.format("发票%s不存在。", data.getString("billNo")));
        }
        invoice.set("invoicecode", data.getString("invoiceCode"));
        invoice.set("invoiceno", data.getString("invoiceNo"));
        SaveServiceHelper.save(new DynamicObject[]{invoice});
        return ResultResponse.valueOfApiResultSuccess(invoice.getPkValue());
    }
}

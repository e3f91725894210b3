// Stand-in for the sim app's form module: the bill push, which stores each pushed BillVo as a
// "sim_original_bill" record, not yet applied, with its detail rows as "items".
package kd.imc.sim.formplugin.openapi.service.impl.bill;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.dto.BillVo;
import kd.imc.bdm.common.moduleservice.ResultResponse;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.sim.common.vo.openapi.RequestVo;
import kd.imc.sim.common.vo.openapi.ResponseVo;

public class BillPushServiceImpl {
    public ApiResult processer(RequestVo requestVo) {
        if (StringUtils.isBlank(requestVo.getData())) {
            return ResponseVo.fail("1200", "请填写“单据数据”。");
        }
        List<BillVo> billVos = JSON.parseArray(requestVo.getData(), BillVo.class);
        for (BillVo billVo : billVos) {
            if (BusinessDataServiceHelper.loadSingle("sim_original_bill", "", new QFilter("billno", "=", billVo.getBillNo()).toArray()) != null) {
                return ResponseVo.fail("1300", String.format("单据编号%s已存在。", billVo.getBillNo()));
            }
        }
        for (BillVo billVo : billVos) {
            DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("sim_original_bill");
            bill.set("billno", billVo.getBillNo());
            if (billVo.getOrgId() != null) {
                DynamicObject org = new DynamicObject("bos_org");
                org.set("id", billVo.getOrgId());
                bill.set("orgid", org);
            }
            bill.set("invoicetype", billVo.getInvoiceType());
            bill.set("salertaxno", billVo.getSellerTaxpayerId());
            bill.set("buyername", billVo.getBuyerName());
            bill.set("buyertaxno", billVo.getBuyerTaxpayerId());
            bill.set("totalamount", billVo.getTotalAmount());
            bill.set("confirmstate", "0");
            for (Map<String, Object> row : billVo.getDetail()) {
                DynamicObject item = new DynamicObject("sim_original_bill_item");
                DynamicObjectUtil.map2DynamicObject(row, item);
                bill.getDynamicObjectCollection("items").add(item);
            }
            SaveServiceHelper.save(new DynamicObject[]{bill});
        }
        return ResultResponse.valueOfApiResultSuccess(billVos.stream().map(BillVo::getBillNo).collect(Collectors.toList()));
    }
}

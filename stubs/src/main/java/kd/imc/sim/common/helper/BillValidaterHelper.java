// Stand-in for the sim app's common module: the check of a bill before it is issued.
package kd.imc.sim.common.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.imc.bdm.common.dto.BillCheckProcessDto;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.moduleservice.ResultResponse;

public class BillValidaterHelper {
    public static ApiResult validBillInvoice(DynamicObject bill, boolean flag, BillCheckProcessDto checkProcess) {
        String[][] required = {{"salertaxno", "销方税号"}, {"buyername", "购方名称"}};
        for (String[] field : required) {
            if (StringUtils.isBlank(bill.get(field[0]))) {
                return ApiResult.fail(String.format("请填写“%s”。", field[1]), ErrorType.FAIL.getCode());
            }
        }
        DynamicObjectCollection items = bill.getDynamicObjectCollection("items");
        if (items.isEmpty()) {
            return ApiResult.fail("请填写“明细”。", ErrorType.FAIL.getCode());
        }
        BigDecimal detailAmount = items.stream().map(item -> item.getBigDecimal("amount")).reduce(BigDecimal.ZERO, BigDecimal::add);
        if (detailAmount.compareTo(bill.getBigDecimal("totalamount")) != 0) {
            return ApiResult.fail(String.format("明细金额合计%s与合计金额%s不一致。", detailAmount, bill.getBigDecimal("totalamount")), ErrorType.FAIL.getCode());
        }
        return ResultResponse.valueOfApiResultSuccess(null);
    }
}

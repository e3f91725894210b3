// Stand-in for the sim app's form module: the original bill form, whose check refuses bills that are gone or
// no longer "not applied" (confirmstate "0").
package kd.imc.sim.formplugin.bill.originalbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;

public class InvoiceOriginalBillPlugin {
    public void checkSpecialBill(Object[] billIds, String operation) {
        for (Object billId : billIds) {
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, "sim_original_bill");
            if (bill == null) {
                throw new MsgException(ErrorType.FAIL.getCode(), String.format("单据%s不存在，不能%s。", billId, operation));
            }
            if (!"0".equals(bill.getString("confirmstate"))) {
                throw new MsgException(ErrorType.FAIL.getCode(), String.format("单据%s不是“未申请”状态，不能%s。", bill.getString("billno"), operation));
            }
        }
    }
}

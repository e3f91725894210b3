/*
 * Checks whether a list of bill ids may be processed by asking
 * InvoiceOriginalBillPlugin.checkSpecialBill. The outcome always comes back as a JSON object with
 * an error code and a message, and the method never throws to the caller.
 */
package kd.imc.sim.mservice.bill.botp;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import kd.bos.dataentity.resource.ResManager;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.sim.formplugin.bill.originalbill.InvoiceOriginalBillPlugin;

/**
 * @description: 检查单据是否允许处理
 */
public class CheckBillDealService {

    public static final String CODE = "errorCode";
    public static final String MESSAGE = "errorMsg";

    public JSONObject checkBillDeal(JSONArray billIds) {
        JSONObject result = new JSONObject();
        // The code starts as FAIL and is switched to SUCCESS only after checkSpecialBill returns
        // normally, so every early return reports failure.
        result.put(CODE, ErrorType.FAIL.getCode());
        if (billIds.size() == 0) {
            result.put(MESSAGE, ErrorType.NO_BILL_ID_ERROR.getName());
            return result;
        }

        ArrayList<Object> billPkList = new ArrayList<>();
        for (Object billId : billIds) {
            // Only Long elements are accepted. An Integer element, even one holding a valid id,
            // ends the whole check at that element, and nothing is passed on to the plugin.
            if (billId instanceof Long) {
                billPkList.add(billId);
            } else {
                result.put(MESSAGE, ResManager.loadKDString("“单据ID”为“Long”类型。",
                        "CheckBillDealService_0", "imc-sim-mservice", new Object[0]));
                return result;
            }
        }
        try {
            InvoiceOriginalBillPlugin invoiceOriginalBillPlugin = new InvoiceOriginalBillPlugin();
            invoiceOriginalBillPlugin.checkSpecialBill(billPkList.toArray(),
                    ResManager.loadKDString("单据处理", "CheckBillDealService_1", "imc-sim-mservice", new Object[0]));
            result.put(CODE, ErrorType.SUCCESS.getCode());
            result.put(MESSAGE, ErrorType.SUCCESS.getName());
        } catch (MsgException e) {
            result.put(MESSAGE, e.getErrorMsg());
        } catch (Exception e) {
            result.put(MESSAGE, e.getMessage());
        }
        return result;
    }
}

/*
 * Voids one invoice at the financial system's request. The JSON message supplies invoiceCode and
 * invoiceNo, InvoiceUtils.checkInvoice resolves them to an invoice record, and
 * InvoiceCancelHelper.cancelInvoice voids it with source "fi". On success the invoice is reloaded
 * from sim_vatinvoice by primary key and returned, serialized, inside a success response. All work
 * runs inside a TX.notSupported handle closed by try-with-resources.
 */
package kd.imc.sim.mservice.fiapi;

import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.interfaceservice.IOpenInterfaceService;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.moduleservice.ResultResponse;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.sim.common.helper.InvoiceCancelHelper;

/**
 * 财务作废对外接口
 */
public class FiInvoiceCancelServiceImpl implements IOpenInterfaceService {
    private final static Log log = LogFactory.getLog(FiInvoiceCancelServiceImpl.class);

    @Override
    public String doBusiness(String msgData) {
        try (TXHandle tx = TX.notSupported()) {
            if (log.isInfoEnabled()) {
                log.info(MessageFormat.format("财务作废发票接口传入数据:{0}",  msgData));
            }
            DynamicObject curInvoice;
            try {
                JSONObject mqMessage = JSONObject.parseObject(msgData);
                // A null parse result returns a parameter error before any invoice is looked up.
                if (mqMessage == null) {
                    return SerializationUtils.toJsonString(ApiResult.fail(ResManager.loadKDString("“传入参数”不能为空。", "FiInvoiceCancelServiceImpl_0", "imc-sim-mservice"), ErrorType.FI_PARAM_ERROR.getCode()));
                }

                String invoiceCode = mqMessage.getString("invoiceCode");
                String invoiceNo = mqMessage.getString("invoiceNo");

                // 校验发票消息体
                curInvoice = InvoiceUtils.checkInvoice(invoiceCode, invoiceNo);
                // 校验信息都通过，进行发票作废
                InvoiceCancelHelper.cancelInvoice(curInvoice, "fi", "");
            } catch (MsgException msgException) {
                // The parameter-error code is kept only when the exception's own code equals
                // FI_PARAM_ERROR; every other MsgException code is reported as FI_FAIL, and other
                // exceptions map to FI_SERVER_ERROR with their message.
                return SerializationUtils.toJsonString(ApiResult.fail(msgException.getErrorMsg(), ErrorType.FI_PARAM_ERROR.getCode().equals(msgException.getErrorCode()) ? ErrorType.FI_PARAM_ERROR.getCode() : ErrorType.FI_FAIL.getCode()));
            } catch (Exception e) {
                return SerializationUtils.toJsonString(ApiResult.fail(e.getMessage(), ErrorType.FI_SERVER_ERROR.getCode()));
            }
            // Reloaded after cancelling so the response reflects the stored state after voiding,
            // not the object checked beforehand; this load sits outside the inner try, so its
            // errors are not mapped to an ApiResult.
            DynamicObject vatInvoice = BusinessDataServiceHelper.loadSingle(curInvoice.getPkValue(), "sim_vatinvoice");
            return SerializationUtils.toJsonString(ResultResponse.valueOfApiResultSuccess(SerializationUtils.toJsonString(vatInvoice)));
        }
    }
}

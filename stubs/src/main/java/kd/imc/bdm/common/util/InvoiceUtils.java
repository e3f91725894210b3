// Stand-in for the base-data app: invoice types, and the check of an invoice to cancel.
package kd.imc.bdm.common.util;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;

public class InvoiceUtils {
    /** Fully digital types, the paper ones among them. */
    public static boolean isAllEInvoice(String invoiceType) {
        return Arrays.asList("081", "082", "085", "086").contains(invoiceType);
    }

    public static boolean isPaperInvoice(String invoiceType) {
        return Arrays.asList("004", "007", "025").contains(invoiceType);
    }

    /** invoicestatus "3" marks a cancelled invoice. */
    public static DynamicObject checkInvoice(String invoiceCode, String invoiceNo) {
        if (StringUtils.isBlank(invoiceNo)) {
            throw new MsgException(ErrorType.FI_PARAM_ERROR.getCode(), "请填写“发票号码”。");
        }
        DynamicObject invoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "",
                new QFilter("invoicecode", "=", invoiceCode).and("invoiceno", "=", invoiceNo).toArray());
        if (invoice == null) {
            throw new MsgException(ErrorType.FI_FAIL.getCode(), String.format("发票%s %s不存在。", invoiceCode, invoiceNo));
        }
        if ("3".equals(invoice.getString("invoicestatus"))) {
            throw new MsgException(ErrorType.FI_FAIL.getCode(), String.format("发票%s %s已作废。", invoiceCode, invoiceNo));
        }
        return invoice;
    }
}

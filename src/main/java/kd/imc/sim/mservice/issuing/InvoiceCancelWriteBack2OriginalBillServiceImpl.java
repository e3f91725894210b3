/*
 * Loads the sim_vatinvoice with the given id, with all its properties, and passes it to
 * IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill.
 */
package kd.imc.sim.mservice.issuing;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.sim.common.helper.issueinvoice.writeback.IssuedInvoiceWriteBackHelper;

public class InvoiceCancelWriteBack2OriginalBillServiceImpl {

    public void writeBack(Object  pk) {
        DynamicObject[] invs = BusinessDataServiceHelper.load("sim_vatinvoice",
                 PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true), new QFilter("id", "=", pk).toArray());
        // An id that matches no invoice is ignored without any error or write-back.
        if (invs.length > 0) {
            IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(invs[0]);
        }
    }
}

// Stand-in for the sim app's common module: cancels an invoice (invoicestatus "3").
package kd.imc.sim.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class InvoiceCancelHelper {
    public static void cancelInvoice(DynamicObject invoice, String source, String reason) {
        invoice.set("invoicestatus", "3");
        SaveServiceHelper.save(new DynamicObject[]{invoice});
    }
}

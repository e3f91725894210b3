// Stand-in for the sim app's common module: writes issued amounts back to original bills.
package kd.imc.sim.common.helper.issueinvoice.writeback;

import java.math.BigDecimal;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class IssuedInvoiceWriteBackHelper {
    /** Each bill linked to the invoice gets the sum of its linked invoices that are not cancelled. */
    public static void writeBackIssueAmount2OriginBill(DynamicObject invoice) {
        Object[] billIds = linked("tbillno", invoice.getString("billno"), "tbillid");
        for (DynamicObject bill : BusinessDataServiceHelper.load("sim_original_bill", "", new QFilter("id", "in", billIds).toArray())) {
            Object[] invoiceNos = linked("tbillid", bill.getPkValue(), "tbillno");
            DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice", "",
                    new QFilter("billno", "in", invoiceNos).and("invoicestatus", "!=", "3").toArray());
            bill.set("issuedamount", Stream.of(invoices).map(inv -> inv.getBigDecimal("totalamount")).reduce(BigDecimal.ZERO, BigDecimal::add));
            SaveServiceHelper.save(new DynamicObject[]{bill});
        }
    }

    private static Object[] linked(String field, Object value, String wanted) {
        return Stream.of(BusinessDataServiceHelper.load("sim_bill_inv_relation", "",
                new QFilter(field, "=", value).and("isdelete", "!=", "Y").toArray())).map(relation -> relation.get(wanted)).toArray();
    }
}

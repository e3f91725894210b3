// Stand-in for the sim app's form module: the issuing engine and its tax device. It issues one "sim_vatinvoice"
// per bill, or one for the batch when merging, with the device's next invoice number, and links
// each bill to it by a "sim_bill_inv_relation".
package kd.imc.sim.formplugin.issuing.helper;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class IssueInvoiceControlHelper {
    public static Map<String, Object> issueInvoice(DynamicObject[] bills, String jqbh, String terminalNo, String operator,
                                                   int issueType, boolean mergeBill, boolean mergeBillDetail) {
        Map<Long, String> failedInfo = new HashMap<>();
        List<DynamicObject[]> batches = mergeBill ? Collections.singletonList(bills)
                : Stream.of(bills).map(bill -> new DynamicObject[]{bill}).collect(Collectors.toList());
        for (DynamicObject[] batch : batches) {
            if (Stream.of(batch).map(bill -> bill.getString("buyername")).distinct().count() > 1) {
                Stream.of(batch).forEach(bill -> failedInfo.put((Long) bill.getPkValue(), "购方名称不同的单据不能合并开票"));
                continue;
            }
            // Without a device (fully digital) the numbers run over all invoices.
            QFilter[] device = StringUtils.isBlank(jqbh) ? new QFilter[0] : new QFilter("jqbh", "=", jqbh).toArray();
            String invoiceNo = String.format("%08d", Stream.of(BusinessDataServiceHelper.load("sim_vatinvoice", "", device))
                    .map(invoice -> invoice.getString("invoiceno")).filter(StringUtils::isNotBlank)
                    .mapToLong(Long::parseLong).max().orElse(0) + 1);
            DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
            invoice.set("billno", StringUtils.trimToEmpty(jqbh) + invoiceNo);
            invoice.set("invoiceno", invoiceNo);
            invoice.set("jqbh", jqbh);
            invoice.set("terminalno", terminalNo);
            for (String field : new String[]{"orgid", "invoicetype", "salertaxno", "buyername", "buyertaxno"}) {
                invoice.set(field, batch[0].get(field));
            }
            invoice.set("totalamount", Stream.of(batch).map(bill -> bill.getBigDecimal("totalamount")).reduce(BigDecimal.ZERO, BigDecimal::add));
            invoice.set("invoicestatus", "0");
            SaveServiceHelper.save(new DynamicObject[]{invoice});
            for (DynamicObject bill : batch) {
                DynamicObject relation = BusinessDataServiceHelper.newDynamicObject("sim_bill_inv_relation");
                relation.set("tbillid", bill.getPkValue());
                relation.set("tbillno", invoice.getString("billno"));
                relation.set("isdelete", "N");
                bill.set("confirmstate", "1");
                SaveServiceHelper.save(new DynamicObject[]{relation, bill});
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("failedInfo", failedInfo);
        return result;
    }
}

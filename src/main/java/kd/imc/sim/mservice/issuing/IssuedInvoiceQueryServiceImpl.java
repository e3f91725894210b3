/*
 * Maps (invoice code, invoice number) pairs to sim_vatinvoice primary keys. Each usable pair adds
 * one code-and-number condition, ORed into a single filter that is run as one load. Pairs that are
 * skipped or unmatched add no key.
 */
package kd.imc.sim.mservice.issuing;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 已开发票查询
 */
public class IssuedInvoiceQueryServiceImpl {
	
	public List<Object> queryInvoicePk(List<Pair<String,String>> invoiceCodeNoPair) {
		if (CollectionUtils.isEmpty(invoiceCodeNoPair)) {
			return Collections.emptyList();
		}

		//找不到,-1的pk
		QFilter qFilter = new QFilter("invoicecode", "=", "-1").and("invoiceno", "=", "-1");
		for (Pair<String,String> invoice : invoiceCodeNoPair) {
			String invoiceNo = invoice.getValue();
			if(StringUtils.isBlank(invoiceNo)) {
				continue;
			}
			String invoiceCode = invoice.getKey();
			// A pair is kept when its code is non-blank, or when the code is blank and the number
			// is longer than 12 characters. For example, ("", "12345678") is skipped, while ("", a
			// 20-digit number) is kept and matched on a blank code.
			if (!StringUtils.isNotBlank(invoiceCode) && !(StringUtils.isBlank(invoiceCode) && invoiceNo.length() > 12)) {
				continue;
			}
			QFilter invoiceCodeNoFilter = new QFilter("invoicecode", "=", invoiceCode).and("invoiceno", "=", invoiceNo);
			qFilter.or(invoiceCodeNoFilter);
		}
		DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice", "", qFilter.toArray());
		return Arrays.stream(invoices).map(DataEntityBase::getPkValue).collect(Collectors.toList());
	}
}

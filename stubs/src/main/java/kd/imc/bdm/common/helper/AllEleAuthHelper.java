// Stand-in for the base-data app: fully digital invoicing rights, kept on "bdm_enterprise_baseinfo" records (number, alleleauth).
package kd.imc.bdm.common.helper;

import java.util.Arrays;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AllEleAuthHelper {
    public static boolean elePaperSetValue(String sellerTaxNo, String invoiceType) {
        return Arrays.asList("085", "086").contains(invoiceType)
                && BusinessDataServiceHelper.loadSingle("bdm_enterprise_baseinfo", "",
                new QFilter("number", "=", sellerTaxNo).and("alleleauth", "=", "1").toArray()) != null;
    }
}

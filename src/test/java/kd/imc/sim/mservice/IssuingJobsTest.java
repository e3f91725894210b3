/*
 * Tests the issuing services: buyer title matching, the callback test endpoints, writing issued
 * amounts back to original bills, and finding invoice keys by code and number. The write-back
 * tests share one fixture. It links bill B1 to invoice INV1 of 100 through a sim_bill_inv_relation
 * record and reads the bill's issuedamount back from the store.
 */
package kd.imc.sim.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.sim.mservice.issuing.BuyerTitleMatchServiceImpl;
import kd.imc.sim.mservice.issuing.CallbackUnitTestServiceImpl;
import kd.imc.sim.mservice.issuing.InvoiceCancelWriteBack2OriginalBillServiceImpl;
import kd.imc.sim.mservice.issuing.InvoiceWriteBack2OriginalBillServiceImpl;
import kd.imc.sim.mservice.issuing.IssuedInvoiceQueryServiceImpl;

class IssuingJobsTest extends StoreTest {
    @Test
    void buyerTitleMatchReturnsTheTitlesContactsOrCode9999() {
        // A title is found by number and name together. The data answer maps its first contact row
        // to buyeraddr, buyerbank, buyerphone and buyeremail.
        save("bdm_invice_title_strate", "{'number':'T1','name':'A','items':[{'address':'a','bank':'b','phone':'p','email':'e'}]}");
        JSONObject result = BuyerTitleMatchServiceImpl.match(JSON.parseObject("{'number':'T1','name':'A'}"));
        assertEquals("0", result.getString("code"));
        assertEquals(JSON.parseObject("{'buyeraddr':'a','buyerbank':'b','buyerphone':'p','buyeremail':'e'}"), result.getJSONObject("data"));
        // Same number but a different name finds nothing and answers code 9999.
        assertEquals("9999", BuyerTitleMatchServiceImpl.match(JSON.parseObject("{'number':'T1','name':'B'}")).getString("code"));
    }

    @Test
    void callbackTestEndpointsAnswerSuccess() {
        CallbackUnitTestServiceImpl service = new CallbackUnitTestServiceImpl();
        // test accepts null and answers a JSON text whose errorCode is "0".
        assertEquals("0", JSON.parseObject((String) service.test(null)).getString("errorCode"));
        Map<String, String> param = new HashMap<>();
        // apibefore returns the same map it was given and writes errorCode "0" into it.
        assertSame(param, service.apibefore(param));
        assertEquals("0", param.get("errorCode"));
    }

    /**
     * Builds bill B1, invoice INV1 (total 100, given status) and the relation between them. The
     * relation points to the bill through tbillid and names the invoice through tbillno. Returns
     * the bill.
     */
    private static DynamicObject issuedInvoice(String status) {
        DynamicObject bill = save("sim_original_bill", "{'billno':'B1'}");
        DynamicObject invoice = save("sim_vatinvoice", "{'billno':'INV1','totalamount':100,'invoicestatus':'" + status + "'}");
        save("sim_bill_inv_relation", "{'tbillid':" + bill.getPkValue() + ",'tbillno':'INV1'}");
        return bill;
    }

    private static int issuedAmount(DynamicObject bill) {
        // Reloads the bill because the write-back services save their own copy; the in-hand object
        // is not updated.
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "sim_original_bill").getBigDecimal("issuedamount").intValue();
    }

    @Test
    void writeBackSetsTheIssuedAmount() {
        DynamicObject bill = issuedInvoice("0");
        // An invoice with status "0" adds its 100 to the bill's issued amount.
        new InvoiceWriteBack2OriginalBillServiceImpl().writeBack(all("sim_vatinvoice")[0].getPkValue());
        assertEquals(100, issuedAmount(bill));
    }

    @Test
    void cancelWriteBackLeavesOutTheCancelledInvoice() {
        // Status "3" is the cancelled state in these tests. The bill is first saved with 100
        // already issued, and the cancel write-back brings it to 0.
        DynamicObject bill = issuedInvoice("3");
        bill.set("issuedamount", 100);
        SaveServiceHelper.save(new DynamicObject[]{bill});
        new InvoiceCancelWriteBack2OriginalBillServiceImpl().writeBack(all("sim_vatinvoice")[0].getPkValue());
        assertEquals(0, issuedAmount(bill));
    }

    @Test
    void queryInvoicePkFindsInvoicesByCodeAndNumber() {
        Object pk = save("sim_vatinvoice", "{'invoicecode':'C1','invoiceno':'N1'}").getPkValue();
        save("sim_vatinvoice", "{'invoicecode':'C2','invoiceno':'N1'}");
        // Code and number must both match: C2 with the same number N1 is not returned.
        assertEquals(Collections.singletonList(pk), new IssuedInvoiceQueryServiceImpl().queryInvoicePk(Collections.singletonList(Pair.of("C1", "N1"))));
    }

    @Test
    void queryInvoicePkKeepsABlankCodeOnlyWithANumberLongerThan12() {
        // With a blank code, only the 16-digit number is kept; the 8-digit one is dropped because
        // only numbers longer than 12 are accepted without a code.
        Object digital = save("sim_vatinvoice", "{'invoicecode':'','invoiceno':'2433000000000001'}").getPkValue();
        save("sim_vatinvoice", "{'invoicecode':'','invoiceno':'12345678'}");
        assertEquals(Collections.singletonList(digital), new IssuedInvoiceQueryServiceImpl().queryInvoicePk(
                Arrays.asList(Pair.of("", "2433000000000001"), Pair.of("", "12345678"))));
    }
}

/*
 * Tests the external entry points: open API routing, the finance bill push, finance invoice cancel
 * and the issue callback. Each is called with JSON text and checked through its JSON answer and
 * the records left in the store. The open API, cancel and callback answer errorCode "0" on
 * success. The finance push answers "0000". The errors shown are "1200" for malformed cancel input
 * and "1300" for failures.
 */
package kd.imc.sim.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.sim.mservice.api.SimOpenApiServiceImpl;
import kd.imc.sim.mservice.fiapi.FiBillPushServiceImpl;
import kd.imc.sim.mservice.fiapi.FiInvoiceCancelServiceImpl;
import kd.imc.sim.mservice.ismc.IsmcCallBackServiceImpl;

class InterfaceJobsTest extends StoreTest {
    /**
     * Finance record template whose %s makes the djbh bill numbers distinct (F1, F2). It holds
     * every field that FiBillDateSynVo requires.
     */
    private static final String FI_BILL = "{'djbh':'F%s','fplxdm':'026','xsfnsrsbh':'S1','gmfmc':'A','hjje':100,'mx':[{'amount':100}]}";

    @Test
    void openApiRoutesABillPush() {
        JSONObject params = JSON.parseObject("{'interfaceCode':'bill_push','data':[{'billNo':'B1','sellerTaxpayerId':'S1','buyerName':'A','totalAmount':100,'detail':[{'amount':100}]}]}");
        // A bill created through the open API starts with confirmstate "0".
        assertEquals("0", JSON.parseObject(new SimOpenApiServiceImpl().doBusiness(params)).getString("errorCode"));
        assertEquals("0", all("sim_original_bill")[0].getString("confirmstate"));
    }

    @Test
    void financePushTurnsRecordsIntoBills() {
        String result = new FiBillPushServiceImpl().doBusiness("[" + String.format(FI_BILL, 1) + "," + String.format(FI_BILL, 2) + "]");
        assertEquals("0000", JSON.parseObject(result).getString("errorCode"));
        assertEquals(2, all("sim_original_bill").length);
    }

    @Test
    void financePushFailsOnEmptyDataAndOnAMissingField() {
        JSONObject empty = JSON.parseObject(new FiBillPushServiceImpl().doBusiness(""));
        assertEquals("1300", empty.getString("errorCode"));
        assertEquals("请填写“开票数据”。", empty.getString("message"));
        // The second record lacks gmfmc, so the whole push fails and even the valid first record
        // is not saved (checked below).
        JSONObject missing = JSON.parseObject(new FiBillPushServiceImpl().doBusiness("[" + String.format(FI_BILL, 1) + ","
                + String.format(FI_BILL, 2).replace("'gmfmc':'A',", "") + "]"));
        assertEquals("1300", missing.getString("errorCode"));
        assertTrue(missing.getString("message").contains("gmfmc"));
        assertEquals(0, all("sim_original_bill").length);
    }

    @Test
    void financeCancelCancelsTheInvoice() {
        save("sim_vatinvoice", "{'invoicecode':'C1','invoiceno':'N1','invoicestatus':'0'}");
        JSONObject result = JSON.parseObject(new FiInvoiceCancelServiceImpl().doBusiness("{'invoiceCode':'C1','invoiceNo':'N1'}"));
        assertEquals("0", result.getString("errorCode"));
        // The cancelled invoice comes back as JSON text in data, with invoicestatus "3".
        assertEquals("3", JSON.parseObject(result.getString("data")).getString("invoicestatus"));
    }

    @Test
    void financeCancelReportsParameterErrorsAndFailures() {
        FiInvoiceCancelServiceImpl service = new FiInvoiceCancelServiceImpl();
        // An empty body and a body without invoiceNo answer 1200. A well-formed request for an
        // invoice that does not exist (N9) answers 1300.
        assertEquals("1200", JSON.parseObject(service.doBusiness("")).getString("errorCode"));
        assertEquals("1200", JSON.parseObject(service.doBusiness("{'invoiceCode':'C1'}")).getString("errorCode"));
        assertEquals("1300", JSON.parseObject(service.doBusiness("{'invoiceCode':'C1','invoiceNo':'N9'}")).getString("errorCode"));
    }

    @Test
    void issueCallbackWritesTheInvoiceCodeAndNumber() {
        DynamicObject invoice = save("sim_vatinvoice", "{'billno':'INV1'}");
        // The callback finds the invoice by billNo and stores the invoice code and number it was
        // given.
        String result = new IsmcCallBackServiceImpl().issueCallBack("{'data':{'billNo':'INV1','invoiceCode':'C1','invoiceNo':'N1'}}");
        assertEquals("0", JSON.parseObject(result).getString("errorCode"));
        DynamicObject issued = BusinessDataServiceHelper.loadSingle(invoice.getPkValue(), "sim_vatinvoice");
        assertEquals("C1", issued.getString("invoicecode"));
        assertEquals("N1", issued.getString("invoiceno"));
    }
}

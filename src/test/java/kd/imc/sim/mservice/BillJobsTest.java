/*
 * Tests bill services against the in-memory store: the pre-push check, the helpers that map
 * finance bills onto original bills, invoice lookup by bill number, and billIssuePush. It covers
 * billIssuePush's per-bill failures and its batch size limit. Each test saves its own records
 * through the StoreTest helpers. bill() and issue() build the shared fixtures: original bills, the
 * tax equipment, and the message size config.
 */
package kd.imc.sim.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.dto.BillVo;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.sim.mservice.bill.botp.CheckBillDealService;
import kd.imc.sim.mservice.bill.botp.util.FiBill2OriginalBillCommonUtil;
import kd.imc.sim.mservice.bill.service.OriginalBillServiceImpl;

class BillJobsTest extends StoreTest {
    /**
     * Organization id shared by every bill fixture and by the billIssuePush calls, so the bills
     * are found under the org being pushed.
     */
    private static final long ORG = 1000000000000000001L;

    /**
     * billno is "B" plus the last digit of the id, so 1000000000000000002 becomes "B2". jqbh J1,
     * terminalno T1 and salertaxno S1 match the equipment that issue() saves. totalamount is fixed
     * at 100 while the single item amount is a parameter, so passing 90 makes the items disagree
     * with the total.
     */
    private static void bill(long id, String confirmState, int itemAmount) {
        save("sim_original_bill", String.format("{'id':%s,'billno':'B%s','orgid':{'id':%s},'invoicetype':'026','jqbh':'J1','terminalno':'T1',"
                + "'salertaxno':'S1','buyername':'A','totalamount':100,'confirmstate':'%s','items':[{'amount':%s}]}", id, id % 10, ORG, confirmState, itemAmount));
    }

    /**
     * Saves the equipment and the max_mq_message_size config before pushing, so the batch limit
     * under test is read from the store.
     */
    private static JSONObject issue(int maxMessageSize, boolean mergeBill, String... billNos) {
        save("bdm_equipment", "{'jqbh':'J1','taxno':'S1','terminalno':'T1'}");
        save("imc_config", "{'key':'issue_speed_config','code':'max_mq_message_size','value':'" + maxMessageSize + "'}");
        return new OriginalBillServiceImpl().billIssuePush(Arrays.asList(billNos), ORG, mergeBill, false);
    }

    @Test
    void checkBillDealAcceptsNotAppliedBills() {
        bill(1000000000000000001L, "0", 100);
        // The id is larger than an int, so fastjson parses it as a Long. That is the type
        // checkBillDeal accepts.
        JSONObject result = new CheckBillDealService().checkBillDeal(JSONArray.parseArray("[1000000000000000001]"));
        assertEquals(ErrorType.SUCCESS.getCode(), result.getString(CheckBillDealService.CODE));
    }

    @Test
    void checkBillDealRefusesEmptyListNonLongIdAndAppliedBill() {
        bill(1000000000000000002L, "1", 100);
        CheckBillDealService service = new CheckBillDealService();
        // An empty array is refused with NO_BILL_ID_ERROR's name as the message.
        assertEquals(ErrorType.NO_BILL_ID_ERROR.getName(), service.checkBillDeal(new JSONArray()).getString(CheckBillDealService.MESSAGE));
        // A small number such as 2 parses as an Integer, not a Long, and is refused with a type
        // message.
        assertEquals("“单据ID”为“Long”类型。", service.checkBillDeal(JSONArray.parseArray("[2]")).getString(CheckBillDealService.MESSAGE));
        // confirmstate "1" marks the bill as already applied. The refusal carries FAIL's code and
        // names the bill number B2.
        JSONObject refused = service.checkBillDeal(JSONArray.parseArray("[1000000000000000002]"));
        assertEquals(ErrorType.FAIL.getCode(), refused.getString(CheckBillDealService.CODE));
        assertTrue(refused.getString(CheckBillDealService.MESSAGE).contains("B2"));
    }

    @Test
    void setBuyerInfoForPersonFillsNameAndIdNumber() {
        // A title strategy with titletype '2' for org 7. The helper copies its idcode into both
        // buyertaxno and the BillVo buyer taxpayer id.
        save("bdm_invice_title_strate", "{'name':'张三','orgid':{'id':7},'titletype':'2','idcode':'ID1'}");
        DynamicObject bill = record("{}");
        BillVo billVo = new BillVo();
        FiBill2OriginalBillCommonUtil.setBuyerInfoForPerson(7L, "张三", bill, billVo);
        assertEquals("张三", bill.getString("buyername"));
        assertEquals("ID1", bill.getString("buyertaxno"));
        assertEquals("ID1", billVo.getBuyerTaxpayerId());
    }

    @Test
    void setDetailTaxCopiesTheMatchedGoodsOntoTheRow() {
        // Goods are matched by material M1 within org 7. The row's spbm is then replaced by the
        // goods number SP1, goodscode is taken from taxcode.mergecode, and goodsid gets the goods
        // primary key.
        DynamicObject goods = save("bdm_goods_info", "{'orgid':{'id':7},'number':'SP1','name':'纸','material':'M1','taxcode':{'mergecode':'106','simplename':'纸制品'}}");
        DynamicObject row = record("{'spbm':'M1'}");
        String message = FiBill2OriginalBillCommonUtil.setDetailTax(record("{'orgid':{'id':7}}"), row, "0", null, 2, 6, false, false, Collections.emptyMap());
        // An empty string means the row matched without error.
        assertEquals("", message);
        assertEquals("SP1", row.getString("spbm"));
        assertEquals("106", row.getString("goodscode"));
        assertEquals(goods.getPkValue(), row.get("goodsid"));
    }

    @Test
    void setDetailTaxReportsAnUnmatchedRowOnlyUnderForcedMatch() {
        DynamicObject row = record("{'spbm':'M9','goodsname':'笔','expenseitem':{'number':'E9'}}");
        // With no forcegoodsmatch config, an unmatched row returns "". After the config is saved
        // with value 1, the same row is reported by code and name.
        assertEquals("", FiBill2OriginalBillCommonUtil.setDetailTax(record("{}"), row, "1", null, 2, 6, false, false, null));
        save("imc_config", "{'key':'botp_config','code':'forcegoodsmatch','value':'1'}");
        assertEquals("编码[M9]，名称[笔]", FiBill2OriginalBillCommonUtil.setDetailTax(record("{}"), row, "1", null, 2, 6, false, false, null));
        // With "4" as the third argument, the reported code comes from expenseitem.number (E9)
        // instead of spbm (M9).
        assertEquals("编码[E9]，名称[笔]", FiBill2OriginalBillCommonUtil.setDetailTax(record("{}"), row, "4", null, 2, 6, false, false, null));
    }

    @Test
    void setConstantDataSetsConstantsAndTheBillPropertyOfTheTotal() {
        // A preset biztype of 02 survives setConstantData. billproperties follows the sign of
        // totalamount: 100 gives "1" and -100 gives "-1".
        DynamicObject bill = record("{'totalamount':100,'biztype':'02'}");
        FiBill2OriginalBillCommonUtil.setConstantData(bill);
        assertEquals("0", bill.getString("confirmstate"));
        assertEquals("02", bill.getString("biztype"));
        assertEquals("1", bill.getString("billproperties"));
        bill.set("totalamount", -100);
        FiBill2OriginalBillCommonUtil.setConstantData(bill);
        assertEquals("-1", bill.getString("billproperties"));
    }

    @Test
    void setElePaperLableMarksFullyDigitalPaper() {
        // Seller S1 has alleleauth 1, so an invoice of type 085 from it is marked iselepaper "1".
        save("bdm_enterprise_baseinfo", "{'number':'S1','alleleauth':'1'}");
        DynamicObject bill = record("{'invoicetype':'085','salertaxno':'S1'}");
        FiBill2OriginalBillCommonUtil.setElePaperLable(bill);
        assertEquals("1", bill.getString("iselepaper"));
    }

    @Test
    void getInvsByOriginalBillNoListsTheLiveInvoicesOfTheBills() {
        bill(1000000000000000001L, "1", 100);
        // INV2's relation is marked isdelete 'Y', so only INV1 is listed for bill B1 even though
        // both invoices exist.
        save("sim_bill_inv_relation", "{'tbillid':1000000000000000001,'tbillno':'INV1'}");
        save("sim_bill_inv_relation", "{'tbillid':1000000000000000001,'tbillno':'INV2','isdelete':'Y'}");
        save("sim_vatinvoice", "{'billno':'INV1'}");
        save("sim_vatinvoice", "{'billno':'INV2'}");
        assertEquals(Collections.singletonList("INV1"), new OriginalBillServiceImpl().getInvsByOriginalBillNo(new Object[]{"B1"})
                .stream().map(invoice -> invoice.get("billno")).collect(Collectors.toList()));
    }

    @Test
    void billIssuePushIssuesEachBill() {
        bill(1000000000000000001L, "0", 100);
        bill(1000000000000000002L, "0", 100);
        save("bdm_equipment", "{'jqbh':'J1','taxno':'S1','terminalno':'T1'}");
        // The two-argument overload. On full success the message is empty, each bill gets its own
        // invoice, and confirmstate moves from "0" to "1".
        JSONObject result = new OriginalBillServiceImpl().billIssuePush(Arrays.asList("B1", "B2"), ORG);
        assertEquals("", result.getString("message"));
        assertEquals(2, all("sim_vatinvoice").length);
        assertEquals("1", BusinessDataServiceHelper.loadSingle(1000000000000000002L, "sim_original_bill").getString("confirmstate"));
    }

    @Test
    void billIssuePushFailsAppliedAndInvalidBillsBesideGoodOnes() {
        bill(1000000000000000001L, "0", 100);
        bill(1000000000000000002L, "1", 100);
        bill(1000000000000000003L, "0", 90);
        // B2 is already applied, and B3's item sum of 90 disagrees with its total of 100. Both
        // land in failedList, while B1 alone is issued and counted in the message.
        JSONObject result = issue(5, false, "B1", "B2", "B3");
        assertEquals("本次共成功提交1张单据。", result.getString("message"));
        assertEquals("[B2, B3]", result.getJSONArray("failedList").stream()
                .map(failed -> ((JSONObject) failed).getString("billno")).sorted().collect(Collectors.toList()).toString());
        assertEquals(1, all("sim_vatinvoice").length);
    }

    @Test
    void billIssuePushSendsBatchesNoLargerThanTheMessageSize() {
        // Three bills of 100 each are merged with a message size of 2. The result is one 200
        // invoice from two bills and one 100 invoice from the third, so no batch holds more than
        // two bills.
        Stream.of(1000000000000000001L, 1000000000000000002L, 1000000000000000003L).forEach(id -> bill(id, "0", 100));
        issue(2, true, "B1", "B2", "B3");
        assertEquals("[100, 200]", Stream.of(all("sim_vatinvoice")).map(invoice -> invoice.getBigDecimal("totalamount").intValue())
                .sorted().collect(Collectors.toList()).toString());
    }
}

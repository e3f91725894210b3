/*
 * Looks up the invoices linked to original bills, and submits original bills for invoice issuing.
 * getInvsByOriginalBillNo chains three loads: original bills by bill number, then their live
 * bill-invoice relations, then the invoices those relations name. billIssuePush loads bills by
 * number and organisation, checks machine and terminal numbers for each non-all-electronic
 * combination, and sets aside bills that are not in confirm state "0" or that fail validation. It
 * then groups the remaining bills with divideGroup and passes each batch to issueInvoice. One
 * failedList is shared by all these steps; each step appends billno/message entries to it, and it
 * is returned with a summary message.
 */
package kd.imc.sim.mservice.bill.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.dto.BillCheckProcessDto;
import kd.imc.bdm.common.helper.EquipmentHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.sim.common.helper.BillValidaterHelper;
import kd.imc.sim.formplugin.issuing.helper.IssueInvoiceControlHelper;

/**
 * 根据原始单据编号查询对应的发票
 */
public class OriginalBillServiceImpl {

    private static Log LOGGER = LogFactory.getLog(OriginalBillServiceImpl.class);

    /**
     * Built once at class initialisation, so every issuing failure reuses this single template;
     * issueInvoice fills its %s with the helper's reason for each bill.
     */
    private static String failedMessage = failedMessage();

    private static String failedMessage() {
        return ResManager.loadKDString("失败原因：%s。", "OriginalBillServiceImpl_0", "imc-sim-mservice");
    }

    /**
     * 根据原始单据编号查询其对应的发票
     */
    public List<Map<String, Object>> getInvsByOriginalBillNo(Object[] originalbillnos) {
        // No fields are requested because only primary keys are used next; numbers that match
        // nothing are dropped without notice, and if none match, an empty list is returned before
        // any further query.
        DynamicObject[] originalBills = BusinessDataServiceHelper.load(
                "sim_original_bill", "",
                new QFilter("billno", "in", originalbillnos).toArray());
        if (originalBills.length == 0) {
            return new ArrayList<>();
        }

        // Relations are matched on the bills' primary keys, converted through String to Long, and
        // rows flagged isdelete = Y are excluded, so a deleted link does not surface its invoice.
        QFilter qFilter = new QFilter("tbillid", "in",
                Stream.of(originalBills)
                        .map(originalBill -> Long.valueOf(String.valueOf(originalBill.getPkValue())))
                        .toArray(Long[]::new))
                .and("isdelete", "!=", "Y");
        DynamicObject[] billInvRelations = BusinessDataServiceHelper.load(
                "sim_bill_inv_relation",
                PropertieUtil.getAllPropertiesSplitByComma("sim_bill_inv_relation"),
                qFilter.toArray());
        // Each live relation contributes its invoice bill number; relations pointing to the same
        // invoice just repeat the number in the next in filter.
        Object[] vatInvoiceBillNos = Stream.of(billInvRelations)
                .map(relation -> relation.getString("tbillno"))
                .toArray();

        if (vatInvoiceBillNos.length == 0) {
            return new ArrayList<>();
        }

        DynamicObject[] vatInvoices = BusinessDataServiceHelper.load(
                "sim_vatinvoice",
                PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice"),
                new QFilter("billno", "in", vatInvoiceBillNos).toArray());
        return DynamicObjectUtil.dynamicObjects2ListMap(vatInvoices, false);
    }


    /**
     * 校验单据后按分组调用开票逻辑
     */
    public JSONObject billIssuePush(List<String> billNos, Long orgId) {
        return billIssuePush(billNos, orgId, false, false);
    }

    /**
     * 校验单据后按分组调用开票逻辑.
     */
    public JSONObject billIssuePush(List<String> billNos, Long orgId, boolean mergeBill, boolean mergeBillDetail) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(String.format("OriginalBillServiceImpl billIssuePush billNos:%s orgId:%s", billNos, orgId));
        }
        JSONObject result = new JSONObject();

        // 加载单据
        DynamicObject[] bills = loadBill(billNos, orgId);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(String.format("OriginalBillServiceImpl billIssuePush bills.size:%s", bills.length));
        }

        // Nothing matched either number or organisation, so only a message is returned and the
        // result has no failedList key.
        if (bills.length == 0) {
            result.put("message", ResManager.loadKDString("开票失败，没有获取到单据信息。", "OriginalBillServiceImpl_1", "imc-sim-mservice"));
            return result;
        }
        List<DynamicObject> verificationBills = Lists.newArrayList();
        JSONArray failedList = new JSONArray();

        // 代码层校验
        // 先校验终端号与机器编号
        HashSet<String> taxnoDevnoSet = new HashSet<>();
        for (DynamicObject bill : bills) {
            String invoicetype = bill.getString("invoicetype");
            // 全电 跳过校验
            boolean isAllEInvoice = InvoiceUtils.isAllEInvoice(invoicetype);
            // All-electronic invoice types skip the device check and never enter the set.
            if (isAllEInvoice) {
                continue;
            }
            // 校验机器编号
            String jqbh = bill.getString("jqbh");
            String terminalNo = bill.getString("terminalno");
            String salerTaxNo = bill.getString("salertaxno");
            // Concatenated without a separator; the key only serves to spot repeats within this
            // call.
            String divideNo = jqbh + terminalNo + salerTaxNo + invoicetype;
            if (taxnoDevnoSet.contains(divideNo)) {
                continue;
            }
            EquipmentHelper.checkTerminalNo(jqbh, salerTaxNo, terminalNo, invoicetype);
            taxnoDevnoSet.add(divideNo);
        }
        for (DynamicObject bill : bills) {
            JSONObject temp = new JSONObject();
            // 只有未申请的单据才能提交
            if (!"0".equals(bill.getString("confirmstate"))) {
                temp.put("billno", bill.getString("billno"));
                temp.put("message", ResManager.loadKDString("失败原因：只有“未申请”单据才能提交。", "OriginalBillServiceImpl_2", "imc-sim-mservice"));
                failedList.add(temp);
                continue;
            }

            // 代码级校验单据数据
            ApiResult apiResult = BillValidaterHelper.validBillInvoice(bill, false,
                    new BillCheckProcessDto(true, true));
            // Validation failures carry the validator's own message, without the failedMessage
            // template used for issuing failures.
            if (!apiResult.getSuccess()) {
                temp.put("billno", bill.getString("billno"));
                temp.put("message", apiResult.getMessage());
                failedList.add(temp);
                continue;
            }
            verificationBills.add(bill);
        }


        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(String.format("billIssuePush verificationBills %s", SerializationUtils.toJsonString(verificationBills)));
        }
        // When every bill was rejected, nothing is issued and the response only lists the
        // failures.
        if (verificationBills.size() > 0) {
            DynamicObject[] billArr = verificationBills.toArray(new DynamicObject[0]);

            // 按开票设置分组
            List<List<DynamicObject>> divideList = divideGroup(billArr);
            try {
                for (List<DynamicObject> list : divideList) {
                    DynamicObject[] billArray = list.toArray(new DynamicObject[0]);
                    // Bills in one batch share the lock key, so the first bill's machine and
                    // terminal numbers hold for the whole batch.
                    DynamicObject bill = list.get(0);
                    String jqbh = bill.getString("jqbh");
                    String terminalNo = bill.getString("terminalno");
                    // 开票逻辑
                    issueInvoice(failedList, jqbh, terminalNo, billArray, mergeBill, mergeBillDetail);
                }
            } catch (MsgException e) {
                LOGGER.error(String.format("单据的明细合并后超过税控允许的尾差，无法合并，请重新勾选单据或在【发票拆合设置】中重新配置合并规则。：%s", e));
                throw new KDBizException(String.format(ResManager.loadKDString("单据的明细合并后超过税控允许的“尾差”，不能合并，请重新勾选单据或在发票拆合设置中重新配置合并规则：%S。", "OriginalBillServiceImpl_3", "imc-sim-mservice"), e));
            } catch (Exception e) {
                LOGGER.error(String.format("提交失败：%s", e));
                throw new KDBizException(String.format(ResManager.loadKDString("提交失败,%s。", "OriginalBillServiceImpl_4", "imc-sim-mservice"), e.getMessage()));
            }
        }

        // 拼接返回信息
        String message = "";
        if (!CollectionUtils.isEmpty(failedList)) {
            // Only the second argument appears in the text: with 10 requested numbers and 3
            // failures the message reports 7; when nothing failed the message stays empty.
            message = String.format(ResManager.loadKDString("本次共成功提交%2$s张单据。", "OriginalBillServiceImpl_5", "imc-sim-mservice"), billNos.size(), billNos.size() - failedList.size(), failedList.size());
        }
        result.put("message", message);
        result.put("failedList", failedList);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(SerializationUtils.toJsonString(result));
        }
        return result;
    }

    /**
     * 根据开票设置分组
     */
    private List<List<DynamicObject>> divideGroup(DynamicObject[] billArr) {
        List<List<DynamicObject>> result = new ArrayList<>();
        Map<String, String> map = ImcConfigUtil.getValue("issue_speed_config");
        String size = map.get("max_mq_message_size");
        int consumeSize;
        // Batch size comes from max_mq_message_size in issue_speed_config, with 5 used when it is
        // blank; a non-numeric value makes parseInt throw NumberFormatException.
        if (StringUtils.isEmpty(size)) {
            consumeSize = 5;
        } else {
            consumeSize = Integer.parseInt(size);
        }
        // Grouping by the lock key keeps invoice type, organisation, machine and terminal uniform
        // within every batch; bills keep their load order inside each group.
        Map<String, List<DynamicObject>> batchDynamicObjectMap = Stream.of(billArr).collect(Collectors.groupingBy(this::getIssueInvoiceLockKey));
        for (Map.Entry<String, List<DynamicObject>> entry : batchDynamicObjectMap.entrySet()) {
            List<DynamicObject> billList = entry.getValue();
            ArrayList<DynamicObject> container = new ArrayList<>();
            result.add(container);
            for (DynamicObject bill : billList) {
                // Paper-invoice bills join the current batch whatever its size, so a batch can
                // exceed consumeSize; for example, 7 paper bills with size 5 stay in one batch.
                if (InvoiceUtils.isPaperInvoice(bill.getString("invoicetype"))) {
                    container.add(bill);
                    continue;
                }
                // 非纸票按消息大小分批
                if (container.size() >= consumeSize) {
                    // Example with size 5: 12 non-paper bills under one key end up in batches of
                    // 5, 5 and 2.
                    container = new ArrayList<>();
                    result.add(container);
                }
                container.add(bill);
            }
        }
        return result;
    }

    /**
     * 发票类型+组织id+机器编号+终端编号
     * 获得锁的key
     */
    private String getIssueInvoiceLockKey(DynamicObject bill) {
        return bill.getString("invoicetype")
                + bill.getDynamicObject("orgid").getPkValue()
                + bill.getString("jqbh")
                + bill.getString("terminalno");
    }

    private void issueInvoice(JSONArray failedList, String jqbh, String terminalno, DynamicObject[] billArr, boolean mergebill, boolean mergebilldetail) {
        // failedInfo is looked up by each bill's primary key; a bill with no entry counts as
        // issued and adds nothing to failedList.
        Map<String, Object> resultMap = IssueInvoiceControlHelper.issueInvoice(billArr, jqbh, terminalno, "", 1, mergebill, mergebilldetail);
        Map<Long, String> failedInfo = (Map<Long, String>) resultMap.get("failedInfo");
        for (DynamicObject bill : billArr) {
            JSONObject temp = new JSONObject();
            String message = failedInfo.get(bill.getPkValue());
            if (message != null) {
                temp.put("billno", bill.getString("billno"));
                temp.put("message", String.format(failedMessage, message));
                failedList.add(temp);
            }
        }
    }

    private DynamicObject[] loadBill(List<String> billNos, Long orgId) {
        // Number and organisation must both match, so numbers belonging to another organisation
        // are skipped without a failure entry; the originbillseq descending order carries over to
        // the bill order within each batch.
        QFilter qFilter = new QFilter("billno", "in", billNos);
        qFilter.and("orgid", "=", orgId);
        return BusinessDataServiceHelper.load("sim_original_bill", PropertieUtil.getAllPropertiesSplitByComma("sim_original_bill", true), qFilter.toArray(), "originbillseq desc");
    }
}

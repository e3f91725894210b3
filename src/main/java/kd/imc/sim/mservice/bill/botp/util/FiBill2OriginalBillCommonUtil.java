/*
 * Fills a target invoice bill and its detail rows that are pushed from a financial bill.
 * setDetailTax finds a goods record for one row by the chosen match rule and copies its tax code,
 * name and policy fields, either all of them or field by field under the push configuration. It
 * then applies unit conversion. setBuyerInfoForPerson fills the buyer from a personal-buyer
 * lookup, setConstantData writes default flags and the bill sign, and setElePaperLable marks
 * qualifying bills as electronic.
 */
package kd.imc.sim.mservice.bill.botp.util;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.dto.BillVo;
import kd.imc.bdm.common.dto.GoodsInfoVo;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.sim.common.dto.goodsinfo.GoodsInfoBotpConfigDTO;
import kd.imc.sim.common.dto.goodsinfo.UnitConversionConfig;
import kd.imc.sim.common.helper.InvTitleMatchHelper;
import kd.imc.sim.common.helper.MaterialToGoodsInfoHelp2;
import kd.imc.sim.formplugin.bill.botp.MatchRulesEnum;

import org.apache.commons.lang3.time.StopWatch;

/**
 * @description: 财务数据转蓝票数据通用
 */
public class FiBill2OriginalBillCommonUtil {

    private static final Log LOG = LogFactory.getLog(FiBill2OriginalBillCommonUtil.class);

    /**
     * 配置值：取自商品信息
     */
    public static final String FROM_GOODS_INFO = "1";

    /**
     * Does nothing when the lookup returns null. Otherwise the id code goes to both the BillVo
     * buyer taxpayer id and the entity's buyertaxno, and the matched name replaces buyername.
     */
    public static void setBuyerInfoForPerson(long orgId, String gmfmc, DynamicObject tgtMainEntity, BillVo billVo) {
        //按个人购买方名称匹配名称与证件号
        Map<String, String> nameAndTaxNoMap = InvTitleMatchHelper.matchBuyerPersonInfo(orgId, gmfmc);
        if (null == nameAndTaxNoMap) {
            return;
        }
        String name = nameAndTaxNoMap.get("name");
        String idcode = nameAndTaxNoMap.get("idcode");
        billVo.setBuyerTaxpayerId(idcode);
        tgtMainEntity.set("buyertaxno", idcode);
        tgtMainEntity.set("buyername", name);
    }

    /**
     * Returns an empty string when a match is found, and also when nothing matched but forced
     * matching is off. A non-empty message naming the code and goods name comes back only when
     * nothing matched and BotpHelper.isForceGoodsMatch is true. spbm and origoodsname are read
     * before matching, so the message and log show the row's values from before any overwrite.
     */
    public static String setDetailTax(DynamicObject tgtMainEntity,
                                      DynamicObject tgtEntryRow,
                                      String matchRules,
                                      GoodsInfoBotpConfigDTO configDTO,
                                      int precision,
                                      int pricePrecision,
                                      boolean isLogPushDetail,
                                      boolean isAllEle,
                                      Map<Long, List<DynamicObject>> multiUnitMap) {
        String code = tgtEntryRow.getString("spbm");
        String name = tgtEntryRow.getString("origoodsname");
        boolean isForceMatch = BotpHelper.isForceGoodsMatch();
        StopWatch sw = new StopWatch();
        sw.start();
        GoodsInfoVo goodByMaterial = null;
        MatchRulesEnum valueByCode = MatchRulesEnum.getValueByCode(matchRules);
        switch (valueByCode) {
            // DEFAULT first tries the row's goods code and original name, and falls back to the
            // material type number and name only when that finds nothing.
            case DEFAULT:
                goodByMaterial = MaterialToGoodsInfoHelp2.getGoodByMaterial(tgtMainEntity, code, name);
                if (null == goodByMaterial) {
                    goodByMaterial = MaterialToGoodsInfoHelp2.getGoodByType(tgtMainEntity,
                            tgtEntryRow.getString("materialtype.number"),
                            tgtEntryRow.getString("materialtype.name"), isLogPushDetail);
                }
                break;
            case MATCH_NAME:
                goodByMaterial = MaterialToGoodsInfoHelp2.getGoodByMaterial(tgtMainEntity, code, name);
                break;
            case MATCH_TYPE_NAME:
                goodByMaterial = MaterialToGoodsInfoHelp2.getGoodByType(tgtMainEntity,
                        tgtEntryRow.getString("materialtype.number"),
                        tgtEntryRow.getString("materialtype.name"), isLogPushDetail);
                break;
            // This matches like MATCH_TYPE_NAME, but on a hit it also sets goodsname to the
            // material type name. The copying step below may overwrite that name again with the
            // goods record's name.
            case MATCH_TYPE_SOURCE:
                goodByMaterial = MaterialToGoodsInfoHelp2.getGoodByType(tgtMainEntity,
                        tgtEntryRow.getString("materialtype.number"),
                        tgtEntryRow.getString("materialtype.name"), isLogPushDetail);
                if (null != goodByMaterial) {
                    tgtEntryRow.set("goodsname", tgtEntryRow.getString("materialtype.name"));
                }
                break;
            case MATCH_EXPENSE_ITEM:
                String expenseItemNumber = tgtEntryRow.getString("expenseitem.number");
                // code is reassigned so that the failure log and the returned message show the
                // expense item number instead of spbm.
                code = expenseItemNumber;
                String expenseItemName = tgtEntryRow.getString("expenseitem.name");
                if (isLogPushDetail) {
                    LOG.info(String.format("MaterialToGoodsInfoHelp getGoodByExpenseItem bill:%s code:%s name:%s",
                            SerializationUtils.toJsonString(tgtMainEntity), expenseItemNumber, expenseItemName));
                }
                goodByMaterial = MaterialToGoodsInfoHelp2.getGoodByExpenseItem(tgtMainEntity,
                        expenseItemNumber, expenseItemName, isLogPushDetail);
                break;
        }
        sw.stop();
        if (null != goodByMaterial) {
            UnitConversionConfig unitConversionConfig = new UnitConversionConfig();
            // With no push configuration, every field is copied from the goods record and the unit
            // always comes from it. With a configuration, setItemByGoodsInfo decides each field,
            // and the unit comes from goods info only when the unit setting is "1".
            if (null == configDTO) {
                tgtEntryRow.set("spbm", StringUtils.trimToEmpty(goodByMaterial.getNumber()));
                tgtEntryRow.set("goodsname", StringUtils.trimToEmpty(goodByMaterial.getGoodsName()));
                // origoodsname mirrors the new goodsname, so the original and display names are
                // equal after a match.
                tgtEntryRow.set("origoodsname", tgtEntryRow.get("goodsname"));
                tgtEntryRow.set("goodscode", StringUtils.trimToEmpty(goodByMaterial.getTaxCode().getString("mergecode")));
                tgtEntryRow.set("taxratecodeid", goodByMaterial.getTaxCode());
                tgtEntryRow.set("goodsid", goodByMaterial.getPkValue());
                tgtEntryRow.set("goodssimplename", goodByMaterial.getTaxCode().getString("simplename"));
                tgtEntryRow.set("policylogo", goodByMaterial.getPrivilegeFlag());
                tgtEntryRow.set("policycontants", goodByMaterial.getPrivilegeType());
                unitConversionConfig.setUnitToGoodsInfo(Boolean.TRUE);
            } else {
                setItemByGoodsInfo(tgtEntryRow, goodByMaterial, configDTO);
                unitConversionConfig.setUnitToGoodsInfo(FROM_GOODS_INFO.equals(configDTO.getUnit()));
            }
            // The conversion config carries the rule code and both precisions. setUnitConversion
            // writes its trace into the shared StringBuilder, which is logged only when detail
            // logging is on.
            unitConversionConfig.setMatchRulesType(valueByCode.getCode());
            unitConversionConfig.setPrecision(precision);
            unitConversionConfig.setFromPricePricision(pricePrecision);
            StringBuilder stringBuilder = new StringBuilder("unitExchange：");
            unitConversionConfig.setBuilder(stringBuilder);
            MaterialToGoodsInfoHelp2.setUnitConversion(unitConversionConfig, goodByMaterial, tgtEntryRow, isAllEle, multiUnitMap);
            if (isLogPushDetail) {
                LOG.info(stringBuilder.toString());
            }
        } else {
            if (isLogPushDetail) {
                LOG.info(String.format("FiBill2OriginalBillCommonUtil setDetailTax spbm:[%s], name:[%s] ,matchRules:[%s]", code, name, valueByCode.getValue()));
            }
            // The template's first placeholder takes code, which may be the expense item number,
            // and the second takes the row's current goodsname. For example, code A01 and name Pen
            // fill the two brackets as A01 and Pen.
            if (isForceMatch) {
                return String.format(ResManager.loadKDString("编码[%1$s]，名称[%2$s]", "FiBill2OriginalBillCommonUtil_0", "imc-sim-mservice", new Object[0]), code, tgtEntryRow.getString("goodsname"));
            }
        }
        return "";
    }

    /**
     * 判断是否为正常行
     */
    private static boolean isNormal(String rowType) {
        // Only rowtype "2" counts as normal. Specification and unit are copied only for such rows,
        // so other row types keep their own values.
        return "2".equals(rowType);
    }

    /**
     * 按商品信息及配置设置开票行中数据
     */
    private static void setItemByGoodsInfo(DynamicObject item, GoodsInfoVo goodsInfo, GoodsInfoBotpConfigDTO configDTO) {
        //商品编码
        item.set("spbm", StringUtils.trimToEmpty(goodsInfo.getGoodsCode()));
        item.set("goodsid", goodsInfo.getPkValue());
        String rowType = item.getString("rowtype");
        // This check runs after spbm and goodsid are already set, so a null config still links the
        // row to the goods record but copies nothing else.
        if (null == configDTO) {
            LOG.info("FiBill2OriginalBillCommonUtil setItemByGoodsInfo is null run defulat");
            return;
        }
        //设置平台税编
        if (FROM_GOODS_INFO.equals(configDTO.getGoodsCode()) || "2".equals(configDTO.getGoodsCode()) && StringUtils.isNotBlank(goodsInfo.getGoodsCode())) {
            // This is reached when the goods-code setting is "1", or "2" with a non-blank goods
            // code, because && binds tighter than ||. The blank test is on the goods code, but
            // what gets copied is the tax code record. Any other setting leaves the row unchanged.
            item.set("taxratecodeid", goodsInfo.getTaxCode());
            item.set("goodssimplename", goodsInfo.getTaxCode().getString("simplename"));
            item.set("goodscode", StringUtils.trimToEmpty(goodsInfo.getTaxCode().getString("mergecode")));
        }
        //设置商品名称
        if (FROM_GOODS_INFO.equals(configDTO.getGoodsName()) || "2".equals(configDTO.getGoodsName()) && StringUtils.isNotBlank(goodsInfo.getGoodsName())) {
            // The same rule applies to the name. For example, setting "2" with a blank goods name
            // keeps the row's existing goodsname.
            item.set("goodsname", StringUtils.trimToEmpty(goodsInfo.getGoodsName()));
        }
        // origoodsname is synced whether or not goodsname changed, so it always follows the row's
        // current name.
        item.set("origoodsname", item.get("goodsname"));
        //设置规格型号
        if (isNormal(rowType) && (FROM_GOODS_INFO.equals(configDTO.getSpecification()) ||
                "2".equals(configDTO.getSpecification()) && StringUtils.isNotBlank(goodsInfo.getSpecifications()))) {
            // Specification is copied only for normal rows, under the same "1" or non-blank "2"
            // rule. orispecification is then synced to whatever value the row holds.
            item.set("specification", StringUtils.trimToEmpty(goodsInfo.getSpecifications()));
        }
        item.set("orispecification", item.get("specification"));
        //设置商品单位
        if (isNormal(rowType) && (FROM_GOODS_INFO.equals(configDTO.getUnit()) || "2".equals(configDTO.getUnit()) && StringUtils.isNotBlank(goodsInfo.getUnit()))) {
            // Unit is copied only for normal rows with setting "1", or "2" with a non-blank goods
            // unit. Otherwise the source unit stays for unit conversion.
            item.set("unit", StringUtils.trimToEmpty(goodsInfo.getUnit()));
        }
        //设置优惠政策
        if (FROM_GOODS_INFO.equals(configDTO.getPolicyLogo()) || "2".equals(configDTO.getPolicyLogo()) && StringUtils.isNotBlank(goodsInfo.getPrivilegeFlag())) {
            // The policy flag and the policy content are each decided separately, so one can come
            // from goods info while the other keeps the row value.
            item.set("policylogo", goodsInfo.getPrivilegeFlag());
        }
        if (FROM_GOODS_INFO.equals(configDTO.getPolicyContants()) || "2".equals(configDTO.getPolicyContants()) && StringUtils.isNotBlank(goodsInfo.getPrivilegeType())) {
            item.set("policycontants", goodsInfo.getPrivilegeType());
        }
    }

    /**
     * Status, split, priority and billsource are always overwritten. taxationstyle,
     * splitormergeflag and biztype get defaults only when blank, which keeps values already mapped
     * from the source bill.
     */
    public static void setConstantData(DynamicObject tgtMainEntity) {
        tgtMainEntity.set("confirmstate", "0");
        tgtMainEntity.set("validstate", "0");
        tgtMainEntity.set("split", "1");

        //设置优先级为0
        tgtMainEntity.set("priority", "0");
        //设置发票接口来源默认为0
        if (StringUtils.isBlank(tgtMainEntity.get("taxationstyle"))) {
            tgtMainEntity.set("taxationstyle", "0");
        }
        tgtMainEntity.set("billsource", "3");
        //发票合并拆分标识
        if (StringUtils.isBlank(tgtMainEntity.get("splitormergeflag"))) {
            tgtMainEntity.set("splitormergeflag", "0");
        }
        //发票类型编码
        if (StringUtils.isBlank(tgtMainEntity.get("biztype"))) {
            tgtMainEntity.set("biztype", "01");
        }
        //单据属性：合计金额为负时为-1，否则为1
        BigDecimal totalAmount = tgtMainEntity.getBigDecimal("totalamount");
        // For example, a totalamount of -100 gives "-1", while 0 or 120 gives "1", so a zero total
        // counts as positive.
        String billProperty = BigDecimal.ZERO.compareTo(totalAmount) > 0 ? "-1" : "1";
        tgtMainEntity.set("billproperties", billProperty);
    }

    /**
     * Only ever sets iselepaper to "1". When the helper returns false, the existing value is left
     * as it is.
     */
    public static void setElePaperLable(DynamicObject tgtMainEntity) {
        String invoiceType = tgtMainEntity.getString("invoicetype");
        String sellerTaxNo = tgtMainEntity.getString("salertaxno");
        //满足条件时发票是否是电票的值为“1”（是）
        if (AllEleAuthHelper.elePaperSetValue(sellerTaxNo, invoiceType)) {
            tgtMainEntity.set("iselepaper", "1");
        }
    }
}

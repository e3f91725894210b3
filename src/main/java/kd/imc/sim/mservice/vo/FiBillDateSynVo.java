/*
 * Carries one finance-system billing record, filled only through its setters. toBill checks the
 * required fields and then copies every field into a BillVo. djbh, xsfnsrsbh, gmfmc and a
 * non-empty mx are required. fplxdm, gmfnsrsbh and hjje are copied even when null. A missing field
 * stops the conversion with a MsgException that carries the FI_PARAM_ERROR code and names that
 * field.
 */
package kd.imc.sim.mservice.vo;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.imc.bdm.common.dto.BillVo;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;

/**
 * 财务系统开票数据
 */
public class FiBillDateSynVo {
    /** 单据编号 */
    private String djbh;
    /** 发票类型代码 */
    private String fplxdm;
    /** 销售方纳税人识别号 */
    private String xsfnsrsbh;
    /** 购买方名称 */
    private String gmfmc;
    /** 购买方纳税人识别号 */
    private String gmfnsrsbh;
    /** 合计金额 */
    private BigDecimal hjje;
    /** 明细行 */
    private List<Map<String, Object>> mx;

    public void setDjbh(String djbh) {
        this.djbh = djbh;
    }

    public void setFplxdm(String fplxdm) {
        this.fplxdm = fplxdm;
    }

    public void setXsfnsrsbh(String xsfnsrsbh) {
        this.xsfnsrsbh = xsfnsrsbh;
    }

    public void setGmfmc(String gmfmc) {
        this.gmfmc = gmfmc;
    }

    public void setGmfnsrsbh(String gmfnsrsbh) {
        this.gmfnsrsbh = gmfnsrsbh;
    }

    public void setHjje(BigDecimal hjje) {
        this.hjje = hjje;
    }

    public void setMx(List<Map<String, Object>> mx) {
        this.mx = mx;
    }

    /**
     * 转换为单据推送数据，必填字段为空时抛出参数错误
     */
    public BillVo toBill() {
        // The checks run in this order and throw on the first failure. So a record lacking both
        // djbh and gmfmc reports only djbh.
        checkRequired("djbh", djbh);
        checkRequired("xsfnsrsbh", xsfnsrsbh);
        checkRequired("gmfmc", gmfmc);
        // An empty list is mapped to null so that the blank check rejects it just like a missing
        // list.
        checkRequired("mx", null == mx || mx.isEmpty() ? null : mx);
        BillVo billVo = new BillVo();
        billVo.setBillNo(djbh);
        billVo.setInvoiceType(fplxdm);
        billVo.setSellerTaxpayerId(xsfnsrsbh);
        billVo.setBuyerName(gmfmc);
        billVo.setBuyerTaxpayerId(gmfnsrsbh);
        billVo.setTotalAmount(hjje);
        billVo.setDetail(mx);
        return billVo;
    }

    private void checkRequired(String field, Object value) {
        if (StringUtils.isBlank(value)) {
            // The message names the field by its Java name, so a missing buyer name reads as
            // "gmfmc"; InterfaceJobsTest looks for exactly that text.
            throw new MsgException(ErrorType.FI_PARAM_ERROR.getCode(), String.format(ResManager.loadKDString("请填写“%s”。",
                    "FiBillDateSynVo_0", "imc-sim-mservice"), field));
        }
    }
}

// Stand-in for the sim app's common module: where a converted row's fields come from ("1": always from
// goods info, "2": from goods info when it has one).
package kd.imc.sim.common.dto.goodsinfo;

public class GoodsInfoBotpConfigDTO {
    private String goodsCode;
    private String goodsName;
    private String specification;
    private String unit;
    private String policyLogo;
    private String policyContants;

    public String getGoodsCode() {
        return goodsCode;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getSpecification() {
        return specification;
    }

    public String getUnit() {
        return unit;
    }

    public String getPolicyLogo() {
        return policyLogo;
    }

    public String getPolicyContants() {
        return policyContants;
    }
}

// Stand-in for the sim app's common module: the options of a unit conversion.
package kd.imc.sim.common.dto.goodsinfo;

public class UnitConversionConfig {
    private Boolean unitToGoodsInfo;
    private String matchRulesType;
    private int precision;
    private int fromPricePricision;
    private StringBuilder builder;

    public Boolean getUnitToGoodsInfo() {
        return unitToGoodsInfo;
    }

    public void setUnitToGoodsInfo(Boolean unitToGoodsInfo) {
        this.unitToGoodsInfo = unitToGoodsInfo;
    }

    public void setMatchRulesType(String matchRulesType) {
        this.matchRulesType = matchRulesType;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getFromPricePricision() {
        return fromPricePricision;
    }

    public void setFromPricePricision(int fromPricePricision) {
        this.fromPricePricision = fromPricePricision;
    }

    public StringBuilder getBuilder() {
        return builder;
    }

    public void setBuilder(StringBuilder builder) {
        this.builder = builder;
    }
}

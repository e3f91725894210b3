// Stand-in for the sim app's form module: the rules that match goods info onto a converted bill's rows.
package kd.imc.sim.formplugin.bill.botp;

import java.util.stream.Stream;

public enum MatchRulesEnum {
    DEFAULT("0", "按物料匹配，未匹配时按物料类型匹配"),
    MATCH_NAME("1", "按物料匹配"),
    MATCH_TYPE_NAME("2", "按物料类型匹配"),
    MATCH_TYPE_SOURCE("3", "按物料类型匹配，名称取物料类型名称"),
    MATCH_EXPENSE_ITEM("4", "按费用项目匹配");

    private final String code;
    private final String value;

    MatchRulesEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public static MatchRulesEnum getValueByCode(String code) {
        return Stream.of(values()).filter(rule -> rule.code.equals(code)).findFirst().orElse(null);
    }
}

// Stand-in for the base-data app: its error codes.
package kd.imc.bdm.common.message.constant;

public enum ErrorType {
    SUCCESS("0", "成功"),
    FAIL("1300", "失败"),
    NO_BILL_ID_ERROR("1200", "请传入“单据ID”。"),
    FI_PARAM_ERROR("1200", "参数错误"),
    FI_FAIL("1300", "处理失败"),
    FI_SERVER_ERROR("1100", "服务器异常");

    private final String code;
    private final String name;

    ErrorType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}

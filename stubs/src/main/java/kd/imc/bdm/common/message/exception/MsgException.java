// Stand-in for the base-data app: an error with a code and a message.
package kd.imc.bdm.common.message.exception;

public class MsgException extends RuntimeException {
    private final String errorCode;
    private final String errorMsg;

    public MsgException(String errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}

// Stand-in for the platform: the result of a permission operation; code 0 is success.
package kd.bos.permission.model;

public class PermResult {
    private final int code;

    public PermResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

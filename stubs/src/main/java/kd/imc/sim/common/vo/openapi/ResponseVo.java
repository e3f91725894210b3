// Stand-in for the sim app's common module: open API responses.
package kd.imc.sim.common.vo.openapi;

import kd.bos.entity.api.ApiResult;

public class ResponseVo {
    public static ApiResult fail(String errorCode, String message) {
        return ApiResult.fail(message, errorCode);
    }
}

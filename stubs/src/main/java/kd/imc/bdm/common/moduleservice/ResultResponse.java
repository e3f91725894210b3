// Stand-in for the base-data app: API results.
package kd.imc.bdm.common.moduleservice;

import kd.bos.entity.api.ApiResult;
import kd.imc.bdm.common.message.constant.ErrorType;

public class ResultResponse {
    public static ApiResult valueOfApiResultSuccess(Object data) {
        ApiResult result = new ApiResult();
        result.setSuccess(true);
        result.setErrorCode(ErrorType.SUCCESS.getCode());
        result.setData(data);
        return result;
    }
}

/*
 * Handles an open-API call by passing the parameter map to a new OpenApiPlugin's custom service
 * and returning that result serialized as a JSON string.
 */
package kd.imc.sim.mservice.api;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.imc.sim.formplugin.openapi.OpenApiPlugin;

public class SimOpenApiServiceImpl {
    public String doBusiness(Map<String, Object> params) {
        OpenApiPlugin openApiPlugin = new OpenApiPlugin();
        Object resultObj = openApiPlugin.doCustomService(params);
        return SerializationUtils.toJsonString(resultObj);
    }
}

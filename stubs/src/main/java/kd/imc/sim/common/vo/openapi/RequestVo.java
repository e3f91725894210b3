// Stand-in for the sim app's common module: an open API request.
package kd.imc.sim.common.vo.openapi;

public class RequestVo {
    private String interfaceCode;
    private String businessSystemCode;
    private String data;

    public String getInterfaceCode() {
        return interfaceCode;
    }

    public void setInterfaceCode(String interfaceCode) {
        this.interfaceCode = interfaceCode;
    }

    public void setBusinessSystemCode(String businessSystemCode) {
        this.businessSystemCode = businessSystemCode;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

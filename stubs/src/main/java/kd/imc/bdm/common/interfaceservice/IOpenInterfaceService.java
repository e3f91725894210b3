// Stand-in for the base-data app: an open interface service.
package kd.imc.bdm.common.interfaceservice;

public interface IOpenInterfaceService {
    String doBusiness(String msgData);
}

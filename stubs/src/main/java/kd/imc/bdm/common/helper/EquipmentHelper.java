// Stand-in for the base-data app: the check of a tax device, kept as "bdm_equipment" records (jqbh, taxno, terminalno).
package kd.imc.bdm.common.helper;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;

public class EquipmentHelper {
    public static void checkTerminalNo(String jqbh, String salerTaxNo, String terminalNo, String invoiceType) {
        DynamicObject device = BusinessDataServiceHelper.loadSingle("bdm_equipment", "",
                new QFilter("jqbh", "=", jqbh).and("taxno", "=", salerTaxNo).toArray());
        if (device == null) {
            throw new MsgException(ErrorType.FAIL.getCode(), String.format("税号%s下没有机器编号为%s的税控设备。", salerTaxNo, jqbh));
        }
        if (!Objects.equals(terminalNo, device.getString("terminalno"))) {
            throw new MsgException(ErrorType.FAIL.getCode(), String.format("税控设备%s不服务终端%s。", jqbh, terminalNo));
        }
    }
}

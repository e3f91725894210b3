// Stand-in for the base-data app: the options of a bill check.
package kd.imc.bdm.common.dto;

public class BillCheckProcessDto {
    public BillCheckProcessDto(boolean checkSeller, boolean checkDetail) {
    }
}

// Stand-in for the base-data app: its permission items.
package kd.imc.bdm.common.constant;

public enum ImcPermItemEnum {
    ITEM_QUERY("3c5b8f1d00000001"),
    ITEM_SUBMIT("3c5b8f1d00000002"),
    ITEM_UNSUBMIT("3c5b8f1d00000003"),
    ITEM_AUDIT("3c5b8f1d00000004"),
    BTN_RE_SEND("3c5b8f1d00000005"),
    INVOICE_PRINT("3c5b8f1d00000006"),
    PRINT_LIST("3c5b8f1d00000007"),
    IMC_COPY_ISSUE("3c5b8f1d00000008"),
    IMC_RE_ISSUE("3c5b8f1d00000009"),
    INVOICE_SYNC("3c5b8f1d0000000a"),
    SIM_BATCH_IMPORT("3c5b8f1d0000000b");

    private final String permId;

    ImcPermItemEnum(String permId) {
        this.permId = permId;
    }

    public String getPermId() {
        return permId;
    }
}

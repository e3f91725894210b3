/*
 * Migrates permission items from older invoice forms to newer ones during an upgrade.
 * afterExecuteSqlWithResult builds mapping rows and passes them to
 * PermissionServiceHelper.appendPermItemAuthUpgrade by reflection. When that method does not
 * exist, it uses SimPermissonTransferUpgradeUtil.upgrade instead. The returned PermResult code
 * sets the UpgradeResult success flag, and any throwable is caught and reported as a failure.
 */
package kd.imc.sim.mservice.upgrade;

import com.google.common.collect.ImmutableSet;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.model.PermResult;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;

/**
 * 迁移权限点
 */
public class SimPermissonTransferUpgradeImpl implements IUpgradeService {
    private static Log logger = LogFactory.getLog(SimPermissonTransferUpgradeImpl.class);
    /**
     * Guava ImmutableSet keeps insertion order and drops duplicates, so the loop below adds one
     * row per distinct permission in this order.
     */
    private static final ImmutableSet<String> invoicePushPerms = new ImmutableSet.Builder<String>()
            .add(ImcPermItemEnum.ITEM_QUERY.getPermId())
            .add(ImcPermItemEnum.BTN_RE_SEND.getPermId())
            .add(ImcPermItemEnum.INVOICE_PRINT.getPermId())
            .add(ImcPermItemEnum.PRINT_LIST.getPermId())
            .build();

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // Set before any work, so the level stays "warning" whether the run succeeds, fails or
        // throws.
        result.setEl("warning");
        try {
            result.setLog(ResManager.loadKDString("“权限迁移”升级开始。",
                    "SimPermissonTransferUpgradeImpl_0", "imc-sim-mservice", new Object[0]));
            Long[] arr = new Long[0];
            List<Object[]> perItem2NewMapList = new ArrayList<>(200);
            // 不需要进行权限迁移的权限
            noPermissionTransfer(perItem2NewMapList);

            // Each row reads as source form, source permission item, target form, target
            // permission item, plus one shared empty Long array. Every moved item appears twice,
            // once onto the target's query item and once onto the same item, and the re-issue and
            // sync rows follow the same pattern.
            perItem2NewMapList.add(new Object[]{"sim_vatinvoice", ImcPermItemEnum.IMC_COPY_ISSUE.getPermId(), "sim_vatinvoice_copy", ImcPermItemEnum.ITEM_QUERY.getPermId(), arr});
            perItem2NewMapList.add(new Object[]{"sim_vatinvoice", ImcPermItemEnum.IMC_COPY_ISSUE.getPermId(), "sim_vatinvoice_copy", ImcPermItemEnum.IMC_COPY_ISSUE.getPermId(), arr});
            perItem2NewMapList.add(new Object[]{"sim_invoice_invalid", ImcPermItemEnum.IMC_RE_ISSUE.getPermId(), "sim_invoice_valid_list", ImcPermItemEnum.ITEM_QUERY.getPermId(), arr});
            perItem2NewMapList.add(new Object[]{"sim_invoice_invalid", ImcPermItemEnum.IMC_RE_ISSUE.getPermId(), "sim_invoice_valid_list", ImcPermItemEnum.IMC_RE_ISSUE.getPermId(), arr});

            for (String invoicePush : invoicePushPerms) {
                perItem2NewMapList.add(new Object[]{"sim_vatinvoice", invoicePush, "sim_vatinvoice_send_print", invoicePush, arr});
            }
            perItem2NewMapList.add(new Object[]{"sim_vatinvoice", ImcPermItemEnum.INVOICE_SYNC.getPermId(), "sim_vatinvoice_sync", ImcPermItemEnum.ITEM_QUERY.getPermId(), arr});
            perItem2NewMapList.add(new Object[]{"sim_vatinvoice", ImcPermItemEnum.INVOICE_SYNC.getPermId(), "sim_vatinvoice_sync", ImcPermItemEnum.INVOICE_SYNC.getPermId(), arr});

            // The copy lets the removals below change only a local list, not the collection
            // returned by the metadata cache. Removing an item that is absent leaves the list
            // unchanged.
            List<String> waitInvoicePermissions = new ArrayList<>(EntityMetadataCache.getPermissionItems("sim_invoice_wait"));
            waitInvoicePermissions.remove(ImcPermItemEnum.ITEM_SUBMIT.getPermId());
            waitInvoicePermissions.remove(ImcPermItemEnum.ITEM_UNSUBMIT.getPermId());
            waitInvoicePermissions.remove(ImcPermItemEnum.ITEM_AUDIT.getPermId());
            waitInvoicePermissions.remove("47165e8e000000ac");
            waitInvoicePermissions.remove(ImcPermItemEnum.SIM_BATCH_IMPORT.getPermId());

            for (String waitInvoice : waitInvoicePermissions) {
                perItem2NewMapList.add(new Object[]{"sim_invoice_wait", waitInvoice, "sim_invoice_wait_error", waitInvoice, arr});
            }
            StringBuilder pProcessInfo = new StringBuilder();
            PermResult upgradeResult;
            try {
                // The method is looked up by name with List and StringBuilder parameters. Only its
                // absence leads to the fallback, while any other reflection failure reaches the
                // outer catch.
                Method method = PermissionServiceHelper.class.getMethod("appendPermItemAuthUpgrade", List.class, StringBuilder.class);
                upgradeResult = (PermResult) method.invoke(PermissionServiceHelper.class.newInstance(), perItem2NewMapList, pProcessInfo);
            } catch (NoSuchMethodException ex) {
                logger.info("没有权限迁移方法"+ex.getMessage());
                SimPermissonTransferUpgradeUtil permUtil = new SimPermissonTransferUpgradeUtil();
                upgradeResult = permUtil.upgrade(perItem2NewMapList, pProcessInfo);
            }
            // Success needs a non-null result whose code equals 0; anything else reports the text
            // collected in pProcessInfo.
            if (null != upgradeResult && Objects.equals(0, upgradeResult.getCode())) {
                result.setSuccess(true);
            } else {
                result.setSuccess(false);
                result.setErrorInfo(pProcessInfo.toString());
            }
            result.setLog(ResManager.loadKDString("“权限迁移”升级执行完毕。",
                    "SimPermissonTransferUpgradeImpl_1", "imc-sim-mservice", new Object[0]));
        } catch (Throwable e) {
            result.setErrorInfo(e.getMessage());
            result.setSuccess(false);
            String errorInfo = ResManager.loadKDString("“权限迁移”升级执行异常。",
                    "SimPermissonTransferUpgradeImpl_2", "imc-sim-mservice", new Object[0]);
            logger.error(errorInfo, e);
        }
        return result;
    }

    /**
     * Adds nothing, so the only mappings are the rows built in afterExecuteSqlWithResult.
     */
    private void noPermissionTransfer(List<Object[]> perItem2NewMapList) {
        // 当前不需要进行修改的
    }

}

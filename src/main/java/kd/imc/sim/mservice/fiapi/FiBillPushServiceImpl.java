/*
 * Accepts a financial-system bill push as a JSON array, converts each item to a BillVo, hands the
 * list to the existing bill push processing, and returns the outcome as a serialized ApiResult.
 * doBusiness tags the request with business system code KINGDEE_FI, runs processer inside a
 * TX.notSupported handle closed by try-with-resources, and translates its error codes. processer
 * does the input checks and the conversion, then delegates. Because processer overwrites the
 * request's data with the converted JSON, the same RequestVo carries both the system code and the
 * BillVo list into BillPushServiceImpl.
 */
package kd.imc.sim.mservice.fiapi;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.dto.BillVo;
import kd.imc.bdm.common.interfaceservice.IOpenInterfaceService;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.sim.common.vo.openapi.RequestVo;
import kd.imc.sim.common.vo.openapi.ResponseVo;
import kd.imc.sim.formplugin.openapi.service.impl.bill.BillPushServiceImpl;
import kd.imc.sim.mservice.vo.FiBillDateSynVo;

public class FiBillPushServiceImpl implements IOpenInterfaceService {

    private final static Log LOGGER = LogFactory.getLog(FiBillPushServiceImpl.class);

    @Override
    public String doBusiness(String msgData) {
        RequestVo requestVo = new RequestVo();
        requestVo.setData(msgData);
        requestVo.setBusinessSystemCode("KINGDEE_FI");
        ApiResult resultTemp = new ApiResult();
        try(TXHandle tx = TX.notSupported()){
            ApiResult result = processer(requestVo);
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("开票单据下推 同步接口结果--》" + SerializationUtils.toJsonString(result));
            }
            String errorCode = result.getErrorCode();
            // Only the bill push's success "0" becomes "0000"; any failure, empty data included,
            // is reported as "1300" with processer's message.
            if("0".equals(errorCode)){
                resultTemp.setErrorCode("0000");
            }else{
                resultTemp.setErrorCode("1300");
            }
            resultTemp.setMessage(result.getMessage());
            resultTemp.setData(result.getData());
        } catch (Exception e) {
            LOGGER.error("开票单据下推 异常--》",e);
            resultTemp.setErrorCode("1100");
            resultTemp.setMessage(String.format(ResManager.loadKDString("服务器异常：%s。", "FiBillPushServiceImpl_0", "imc-sim-mservice"),e.getMessage()));
        }
        return SerializationUtils.toJsonString(resultTemp);
    }

    /**
     * 将财务开票数据转换为BillVo后交给单据推送接口处理
     */
    public ApiResult processer(RequestVo requestVo) {
        if (null == requestVo) {
            return ResponseVo.fail("1200", ResManager.loadKDString("数据传入为空", "FiBillPushServiceImpl_1", "imc-sim-mservice"));
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("开票单下推 入参--》" + requestVo.getData());
        }
        // Blank data leaves the list null and an empty array gives an empty list, and both return
        // 1200 before any conversion; malformed JSON makes parseArray throw, which ends in
        // doBusiness's 1100 handler.
        List<FiBillDateSynVo> fiBillDateSynVoList = null;
        if(StringUtils.isNotBlank(requestVo.getData())){
            fiBillDateSynVoList = JSON.parseArray(requestVo.getData(), FiBillDateSynVo.class);
        }
        if(null == fiBillDateSynVoList || fiBillDateSynVoList.isEmpty()){
            return ResponseVo.fail("1200", ResManager.loadKDString("请填写“开票数据”。", "FiBillPushServiceImpl_2", "imc-sim-mservice"));
        }
        try {
            // A MsgException from any item's toBill fails the whole request with 1100 and that
            // item's message; no partial list is pushed.
            List<BillVo> billVoList = fiBillDateSynVoList.stream().map(FiBillDateSynVo::toBill).collect(Collectors.toList());
            requestVo.setData(JSON.toJSONString(billVoList));
        } catch (MsgException e) {
            LOGGER.error("开票单据下推 ", e);
            return ResponseVo.fail("1100", e.getErrorMsg());
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("开票单据下推转换BillVo " + requestVo.getData());
        }
        // 复用bill_push接口的处理
        BillPushServiceImpl billPushService = new BillPushServiceImpl();
        return billPushService.processer(requestVo);
    }
}

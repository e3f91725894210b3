/*
 * Fills a buyer's address, bank, phone and email from a stored buyer title record. match finds the
 * bdm_invice_title_strate record whose number and name both equal the request's. It then copies
 * the request onto an unsaved sim_original_bill object and lets BillMatchHelper fill it from the
 * record's items. It returns those four fields with code "0", or code "9999" with a message when
 * no record matches.
 */
package kd.imc.sim.mservice.issuing;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.sim.formplugin.match.BillMatchHelper;

public class BuyerTitleMatchServiceImpl {

    public static JSONObject match(JSONObject reqJson) {
        JSONObject resultJson = new JSONObject();
        QFilter qFilter = new QFilter("number", "=", reqJson.getString("number"));
        qFilter.and("name", "=", reqJson.getString("name"));
        DynamicObject titleObj = BusinessDataServiceHelper.loadSingle("bdm_invice_title_strate",
                PropertieUtil.getAllPropertiesSplitByComma("bdm_invice_title_strate",true),
                qFilter.toArray());

        if(titleObj == null) {
            resultJson.put("code", "9999");
            resultJson.put("msg", ResManager.loadKDString("“购方抬头”不存在。",
                    "BuyerTitleMatchServiceImpl_1", "imc-sim-mservice", new Object[0]));
            return resultJson;
        }

        // The bill lives only in memory as a carrier between the request and the helper. Request
        // keys that match bill fields seed the values the helper works with, and the four result
        // fields are read back from this same object afterwards.
        DynamicObject billHead = BusinessDataServiceHelper.newDynamicObject("sim_original_bill");
        DynamicObjectUtil.map2DynamicObject(reqJson, billHead);
        DynamicObjectCollection items = titleObj.getDynamicObjectCollection("items");
        BillMatchHelper billMatchHelper = new BillMatchHelper();
        billMatchHelper.matchBuyerAddrAndBank(billHead, items);

        JSONObject data = new JSONObject();
        data.put("buyeraddr", billHead.getString("buyeraddr"));
        data.put("buyerbank", billHead.getString("buyerbank"));
        data.put("buyerphone", billHead.getString("buyerphone"));
        data.put("buyeremail", billHead.getString("buyeremail"));
        resultJson.put("data", data);
        resultJson.put("code", "0");
        return resultJson;
    }

}

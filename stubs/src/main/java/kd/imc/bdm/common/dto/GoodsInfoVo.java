// Stand-in for the base-data app: a "bdm_goods_info" record and its tax code.
package kd.imc.bdm.common.dto;

import kd.bos.dataentity.entity.DynamicObject;

public class GoodsInfoVo {
    private final DynamicObject goods;

    public GoodsInfoVo(DynamicObject goods) {
        this.goods = goods;
    }

    public Object getPkValue() {
        return goods.getPkValue();
    }

    public String getNumber() {
        return goods.getString("number");
    }

    public String getGoodsName() {
        return goods.getString("name");
    }

    public String getGoodsCode() {
        return goods.getString("goodscode");
    }

    public String getSpecifications() {
        return goods.getString("specification");
    }

    public String getUnit() {
        return goods.getString("unit");
    }

    public String getPrivilegeFlag() {
        return goods.getString("privilegeflag");
    }

    public String getPrivilegeType() {
        return goods.getString("privilegetype");
    }

    public DynamicObject getTaxCode() {
        return goods.getDynamicObject("taxcode");
    }
}

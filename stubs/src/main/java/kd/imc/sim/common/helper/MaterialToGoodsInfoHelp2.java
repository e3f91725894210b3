// Stand-in for the sim app's common module: finds the goods info ("bdm_goods_info") of a bill's org by
// material, material type or expense item, and converts a row's unit to the goods' unit.
package kd.imc.sim.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.dto.GoodsInfoVo;
import kd.imc.sim.common.dto.goodsinfo.UnitConversionConfig;

public class MaterialToGoodsInfoHelp2 {
    public static GoodsInfoVo getGoodByMaterial(DynamicObject bill, String code, String name) {
        return find(bill, new QFilter("material", "=", code).or(new QFilter("name", "=", name)));
    }

    public static GoodsInfoVo getGoodByType(DynamicObject bill, String typeNumber, String typeName, boolean isLog) {
        return find(bill, new QFilter("materialtype", "=", typeNumber));
    }

    public static GoodsInfoVo getGoodByExpenseItem(DynamicObject bill, String number, String name, boolean isLog) {
        return find(bill, new QFilter("expenseitem", "=", number));
    }

    private static GoodsInfoVo find(DynamicObject bill, QFilter filter) {
        DynamicObject goods = BusinessDataServiceHelper.loadSingle("bdm_goods_info", "",
                new QFilter[]{new QFilter("orgid", "=", bill.get("orgid")), filter});
        return goods == null ? null : new GoodsInfoVo(goods);
    }

    /** multiUnitMap: by goods id, the other units ("unit") and how many goods units one of them is ("rate"). */
    public static void setUnitConversion(UnitConversionConfig config, GoodsInfoVo goods, DynamicObject row,
                                         boolean isAllEle, Map<Long, List<DynamicObject>> multiUnitMap) {
        StringBuilder builder = config.getBuilder();
        if (!Boolean.TRUE.equals(config.getUnitToGoodsInfo())) {
            builder.append("unit kept ").append(row.getString("unit"));
            return;
        }
        List<DynamicObject> units = multiUnitMap == null ? null : multiUnitMap.get(goods.getPkValue());
        DynamicObject conversion = (units == null ? Collections.<DynamicObject>emptyList() : units).stream()
                .filter(unit -> Objects.equals(unit.getString("unit"), row.getString("unit"))).findFirst().orElse(null);
        if (conversion != null) {
            BigDecimal rate = conversion.getBigDecimal("rate");
            row.set("num", row.getBigDecimal("num").multiply(rate).setScale(config.getPrecision(), RoundingMode.HALF_UP));
            row.set("unitprice", row.getBigDecimal("unitprice").divide(rate, config.getFromPricePricision(), RoundingMode.HALF_UP));
            builder.append(String.format("%s x %s ", row.getString("unit"), rate));
        }
        row.set("unit", goods.getUnit());
        builder.append("unit ").append(goods.getUnit());
    }
}

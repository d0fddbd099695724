/*
 * Supplies a three-level area hierarchy (province, city, area) to wheel pickers by mapping
 * AreaData rows from AreaDataDao into WheelItems. Each level is queried with the code of the item
 * chosen one level up. queryFirst returns provinces, querySecond(provinceCode) returns cities and
 * queryThird(cityCode) returns areas. A SQLException from the DAO is printed and an empty list is
 * returned, so callers get a list rather than null or an exception.
 */
package com.garrino.module.more.core;

import com.garrino.app.database.AreaDataDao;
import com.garrino.module.common.model.AreaData;
import com.garrino.module.common.model.WheelItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AreaWheelDataSource implements WheelDataSources.WheelDataSource {

    @Override
    public List<WheelItem> queryFirst() {
        List<WheelItem> itemList = new ArrayList<>();
        try {
            List<AreaData> dataList = AreaDataDao.getProvinces();
            for (AreaData areaData : dataList) {
                WheelItem item = new WheelItem();
                // Each level reads a different pair of AreaData fields: provinceCode/provinceName
                // here, cityCode/cityName for cities, and code/name for areas.
                item.code = areaData.provinceCode;
                item.name = areaData.provinceName;
                itemList.add(item);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return itemList;
    }

    @Override
    public List<WheelItem> querySecond(int firstCode) {
        List<WheelItem> itemList = new ArrayList<>();
        try {
            // firstCode is expected to be a province code taken from an item returned by
            // queryFirst.
            List<AreaData> dataList = AreaDataDao.getCities(firstCode);
            for (AreaData areaData : dataList) {
                WheelItem item = new WheelItem();
                item.code = areaData.cityCode;
                item.name = areaData.cityName;
                itemList.add(item);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return itemList;
    }

    @Override
    public List<WheelItem> queryThird(int secondCode) {
        List<WheelItem> itemList = new ArrayList<>();
        try {
            // secondCode is expected to be a city code taken from an item returned by querySecond.
            List<AreaData> dataList = AreaDataDao.getAreas(secondCode);
            for (AreaData areaData : dataList) {
                WheelItem item = new WheelItem();
                item.code = areaData.code;
                item.name = areaData.name;
                itemList.add(item);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return itemList;
    }
}

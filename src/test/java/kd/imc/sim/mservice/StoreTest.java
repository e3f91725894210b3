/*
 * Base of the store-backed tests. It clears the static in-memory STORE before each test and offers
 * helpers that build records from JSON, save them, or load every record of an entity.
 */
package kd.imc.sim.mservice;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Each test starts on an empty store and saves its own records, given as JSON.
 */
public abstract class StoreTest {
    @BeforeEach
    void clearStore() {
        BusinessDataServiceHelper.STORE.clear();
    }

    protected static DynamicObject record(String json) {
        // The record has no entity name and is never saved. It serves as an input object passed
        // straight to a helper.
        return BusinessDataServiceHelper.toDynamicObject(null, JSON.parseObject(json));
    }

    protected static DynamicObject save(String entity, String json) {
        DynamicObject object = BusinessDataServiceHelper.toDynamicObject(entity, JSON.parseObject(json));
        // Returns the very object that was saved, so tests read its primary key and reference it
        // from other records.
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    protected static DynamicObject[] all(String entity) {
        // An empty filter array loads every record of the entity.
        return BusinessDataServiceHelper.load(entity, "", new QFilter[0]);
    }
}

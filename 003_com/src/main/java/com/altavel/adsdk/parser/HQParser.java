/*
 * Runs on the worker thread. Malformed JSON is printed and an HQEntity is returned anyway, holding
 * whatever fields were set before the failure, so callers never get null.
 */
package com.altavel.adsdk.parser;

import com.altavel.adsdk.JsonParser;
import com.altavel.adsdk.entity.HQEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the host-lookup answer {"ret":int,"hvapi":url,"hxapi":url} into an HQEntity.
 */
public class HQParser extends JsonParser<HQEntity> {

    @Override
    public Object parseInBackground(Object obj) {
        HQEntity entity = new HQEntity();
        try {
            // String.valueOf turns a null input into "null", which is not a JSON object and throws
            // here, giving an empty entity.
            JSONObject jsonObj = new JSONObject(String.valueOf(obj));
            entity.setRet(getIntegerValue(jsonObj, "ret"));
            entity.setHvapi(getStringValue(jsonObj, "hvapi"));
            entity.setHxapi(getStringValue(jsonObj, "hxapi"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entity;
    }
}

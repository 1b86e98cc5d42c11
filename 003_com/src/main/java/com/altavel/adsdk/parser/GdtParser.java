/*
 * Turns a JSON response into a GdtEntity: the top-level ret, and the destination link and click id
 * from the nested object under ParserTags.clktype_data. Keys absent from the JSON leave their
 * fields unset.
 */
package com.altavel.adsdk.parser;

import com.altavel.adsdk.JsonParser;
import com.altavel.adsdk.entity.GdtEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class GdtParser extends JsonParser<GdtEntity> {

    @Override
    public Object parseInBackground(Object obj) {
        GdtEntity entity = new GdtEntity();
        try
        {
            // Parsing goes through toString. On a JSONException the stack trace is printed, and
            // the entity is returned with whatever fields were already set rather than failing.
            JSONObject jsonObj = new JSONObject(obj.toString());

            if(jsonObj.has("ret"))
            {
                entity.setRet(getStringValue(jsonObj, "ret"));
            }
            if(jsonObj.has(ParserTags.clktype_data))
            {
        		JSONObject dataObj  = jsonObj.getJSONObject(ParserTags.clktype_data);
        		if(dataObj.has(ParserTags.dstlink))
        		{
        			entity.setDstlink(getStringValue(dataObj, ParserTags.dstlink));
        		}
                if(dataObj.has(ParserTags.clickid))
                {
                    entity.setClickid(getStringValue(dataObj, ParserTags.clickid));
                }
            }
            
            
        }catch (JSONException e) {
            e.printStackTrace();
        }
        
        return entity;
    }

}

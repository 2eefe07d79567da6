/*
 * Turns response strings into model objects through the shared JsonUtils instance, as one object
 * or as a list, chosen once at construction, and separately reads a top-level "total" count.
 */
package com.bravanor.eyemaster.jsonutils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    private Class parserClass;
    private boolean  isList;
    public JsonParser(Class parserClass,boolean  isList){
        this.parserClass = parserClass;
        this.isList=isList;
    }

    public JsonParser(Class parserClass){
        this(parserClass,false);
    }

    /**
     * The caller gets a plain Object: the list result of JsonUtils when isList is set, otherwise
     * the single-object result.
     */
    public Object parseData(String result){
        if(isList){
            return JsonUtils.shareJsonUtils().parseJson2List(result,parserClass);
        }else{
            return JsonUtils.shareJsonUtils().parseJson2Obj(result,parserClass);
        }
    }

    /**
     * Yields 0 when result is empty, is not a JSON object, or lacks an int-convertible "total"
     * key; e.g. {"total":12} gives 12.
     */
    public int parseDataCount(String result){

        int itemSize = 0;
        if(!TextUtils.isEmpty(result)){
            try {
                JSONObject json =new JSONObject(result);
                itemSize = json.getInt("total");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return itemSize;
    }



}

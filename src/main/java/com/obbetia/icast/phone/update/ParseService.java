/*
 * Reads a JSON object's version, name, url and note values into a string map, logging each under
 * the tag "totem".
 */
package com.obbetia.icast.phone.update;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseService {
    /**
     * 以JSONObject的方式解析数据
     *
     * @param jsonData
     */
    public HashMap<String, String> parseJson(String jsonData)    {
        JSONObject jsonObject;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        try    {
            jsonObject = new JSONObject(jsonData);
            // All four keys are read before any is stored, so if any key is missing getString
            // throws JSONException and the returned map is empty; malformed JSON also yields an
            // empty map. Non-string values are converted, e.g. a numeric version 3 becomes "3".
            String version = jsonObject.getString("version");
            String name = jsonObject.getString("name");
            String url = jsonObject.getString("url");
            String note = jsonObject.getString("note");
            Log.i("totem", "version=" + version);
            Log.i("totem", "name=" + name);
            Log.i("totem", "url=" + url);
            Log.i("totem", "note=" + note);

            if(version!=null) {
                hashMap.put("version", version);
            }
            if(name!=null) {
                hashMap.put("name", name);
            }
            if(url!=null){
                hashMap.put("url", url);
            }
            if (note!=null) {
                hashMap.put("note",note);

            }
        } catch (JSONException e)    {
            System.out.println("Json parse error");
            e.printStackTrace();
        }
        return hashMap;
    }
}

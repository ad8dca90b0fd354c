/*
 * JSON object that collects request parameters: addParam puts a pair unless either part is null,
 * and getParams renders the object as text.
 */
package pl.quavabex.geodriller.utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsGenerator extends JSONObject {

    public JSONObject addParam(String param_name, String param_value) throws JSONException {
        return super.putOpt(param_name, param_value);
    }

    public String getParams() {
        return super.toString();
    }
}

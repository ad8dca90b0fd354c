/*
 * Imports strata with get_strata, without a confirmation call, identifying each stratum by its
 * hash field. getFoundedId returns the matched stratum's id and, when the server depth differs,
 * stores the new depth first. getNewId saves a stratum whose hash is not on the tablet.
 */
package pl.quavabex.geodriller.utilities;

import org.json.JSONException;
import org.json.JSONObject;

import pl.quavabex.geodriller.models.Stratum;

/*
* Class is intermediate between client and server side
* */
public class ExchangeStrata extends ExchangeManipulator {
    private final String MARKER = "ExchangeStrata";
    private Stratum stratum;

    public ExchangeStrata(Stratum stratum) {
        super("get_strata", stratum);
        this.stratum = stratum;
    }

    protected long getFoundedId(JSONObject jObject) throws JSONException {
        long id = 0;

        if (stratum.findByHash(jObject.getLong("hash"))) { // find by hash
            // Depth is read as text and parsed, so "2.5" becomes 2.5f. Exact float equality then
            // decides whether the stratum is saved again.
            float depthOnServer = Float.valueOf(jObject.getString("depth"));
            if (depthOnServer == stratum.getDepth())
                id = stratum.getId(); // no changes
            else { // depth was change, changing it
                stratum.setDepth(depthOnServer);
                stratum.save();
                id = stratum.getId();
            }
        }

        return id;
    }

    protected long getNewId(JSONObject jObject) throws JSONException {
        long id = 0;

        if (!stratum.findByHash(jObject.getLong("hash"))) {
            stratum.fillFieldsFromJSONObject(jObject);
            id = stratum.save();
        }
        return id;
    }
}

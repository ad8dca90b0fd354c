/*
 * Imports probes with get_probes and sends no confirmation. A probe is identified by the pair
 * stratum_id and nr, not by server id: getFoundedId returns the id of the tablet probe with that
 * pair, and getNewId saves the record only when no such probe exists, each returning 0 otherwise.
 */
package pl.quavabex.geodriller.utilities;

import org.json.JSONException;
import org.json.JSONObject;

import pl.quavabex.geodriller.models.Probe;

/*
*  Class is intermediate between client and server side
*/
public class ExchangeProbes extends ExchangeManipulator {
    private final String MARKER = "ExchangeProbes";
    private Probe probe;

    public ExchangeProbes(Probe probe) {
        super("get_probes", probe);
        this.probe = probe;
    }

    protected long getFoundedId(JSONObject jObject) throws JSONException {
        long id = 0;

        if (probe.findByStratumIdAndNr(jObject.getLong("stratum_id"), jObject.getString("nr")))
            id = probe.getId();

        return id;
    }

    protected long getNewId(JSONObject jObject) throws JSONException {
        long id = 0;

        if (!probe.findByStratumIdAndNr(jObject.getLong("stratum_id"), jObject.getString("nr"))) {
            probe.fillFieldsFromJSONObject(jObject);
            id = probe.save();
        }
        return id;
    }
}

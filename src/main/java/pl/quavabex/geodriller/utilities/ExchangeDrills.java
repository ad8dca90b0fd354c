/*
 * Imports drills with get_drills and, since no confirming method is passed, never confirms
 * receipt. A server record matches a tablet drill when both title and date_of_drill match:
 * getFoundedId returns the matched drill's id, and getNewId saves an unmatched record. Each
 * returns 0 otherwise.
 */
package pl.quavabex.geodriller.utilities;

import org.json.JSONException;
import org.json.JSONObject;

import pl.quavabex.geodriller.models.Drill;

/*
* Class is intermediate between client and server side
* */
public class ExchangeDrills extends ExchangeManipulator {
    public static final String MARKER = "ExchangeDrills";
    private Drill drill;

    public ExchangeDrills(Drill drill) {
        super("get_drills", drill);
        this.drill = drill;
    }

    protected long getFoundedId(JSONObject modelJSON) throws JSONException {
        long id = 0;
        if (drill.findByTitleAndDate(modelJSON.getString("title"), modelJSON.getString("date_of_drill")))
            id = drill.getId();
        return id;
    }

    protected long getNewId(JSONObject modelJSON) throws JSONException {
        long id = 0;
        if (!drill.findByTitleAndDate(modelJSON.getString("title"), modelJSON.getString("date_of_drill"))) {
            drill.fillFieldsFromJSONObject(modelJSON);
            id = drill.save();
        }
        return id;
    }
}

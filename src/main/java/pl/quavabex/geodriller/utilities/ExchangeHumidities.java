/*
 * Imports humidity entries, matching each server record to a tablet row by server id, and confirms
 * receipt through the synchronized method mapped for HUMIDITY. getFoundedId refreshes a matched
 * row whose title or abbreviation differ and returns its id. getNewId saves a row for an id not
 * yet on the tablet. Both return 0 when they do nothing, and the base class discards those zeros.
 */
package pl.quavabex.geodriller.utilities;

import org.json.JSONException;
import org.json.JSONObject;

import pl.quavabex.geodriller.Names;
import pl.quavabex.geodriller.enums.ModelNames;
import pl.quavabex.geodriller.models.Humidity;

/*
* Class is intermediate between client and server side
* */
public class ExchangeHumidities extends ExchangeManipulator {

    private final String MARKER = "ExchangeHumidities";
    private Humidity humidity;

    public ExchangeHumidities(Humidity humidity) {
        super(Names.METHOD_GET_NAMES.get(ModelNames.HUMIDITY), humidity,
                Names.METHOD_SYNCHRONIZED_NAMES.get(ModelNames.HUMIDITY));
        this.humidity = humidity;
    }

    /*
    * Import humidities from server.
    * Call from getModelsFromServer
    * */
    protected long getFoundedId(JSONObject jObject) throws JSONException {
        long id = 0;
        if (humidity.findById(jObject.getLong("id"))) {
            // Only title and abbreviation are compared, so other fields are rewritten only when
            // one of these two also changed.
            if (!humidity.getTitle().equals(jObject.getString("title")) ||
                    !humidity.getAbbreviation().equals(jObject.getString("abbreviation")))
            {
                humidity.fillFieldsFromJSONObject(jObject);
                humidity.update();
            }
            id = humidity.getId();
        }
        return id;
    }

    protected long getNewId(JSONObject jObject) throws JSONException {
        long id = 0;
        if (!humidity.findById(jObject.getLong("id"))) {
            humidity.fillFieldsFromJSONObject(jObject);
            id = humidity.save();
        }
        return id;
    }
}

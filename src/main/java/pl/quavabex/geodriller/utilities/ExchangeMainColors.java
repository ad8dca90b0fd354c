/*
 * Imports main colors and confirms receipt through the synchronized method mapped for MAIN_COLOR.
 * getFoundedId returns the tablet id of a color matched by title or, taking precedence, by server
 * id, and renames an id match whose title changed. getNewId saves a color whose server id is
 * absent on the tablet.
 */
package pl.quavabex.geodriller.utilities;

import org.json.JSONException;
import org.json.JSONObject;

import pl.quavabex.geodriller.Names;
import pl.quavabex.geodriller.enums.ModelNames;
import pl.quavabex.geodriller.models.MainColor;

/*
* Class is intermediate between client and server side
* */
public class ExchangeMainColors extends ExchangeManipulator {

    private final String MARKER = "ExchangeMainColors";
    private MainColor mainColor;

    public ExchangeMainColors(MainColor mainColor) {
        super(Names.METHOD_GET_NAMES.get(ModelNames.MAIN_COLOR), mainColor,
                Names.METHOD_SYNCHRONIZED_NAMES.get(ModelNames.MAIN_COLOR));
        this.mainColor = mainColor;
    }

    protected long getFoundedId(JSONObject jObject) throws JSONException {
        long id = 0;
        if (mainColor.findByTitle(jObject.getString("title")))
            id = mainColor.getId();

        if (mainColor.findById(jObject.getLong("id"))) {
            // Title is the only field compared, so a change in any other field alone is not
            // written to the tablet.
            if (!mainColor.getTitle().equals(jObject.getString("title"))) {
                mainColor.fillFieldsFromJSONObject(jObject);
                mainColor.update();
            }
            id = mainColor.getId();
        }
        return (id);
    }

    protected long getNewId(JSONObject jObject) throws JSONException {
        long id = 0;
        if (!mainColor.findById(jObject.getLong("id"))) {
            mainColor.fillFieldsFromJSONObject(jObject);
            id = mainColor.save();
        }
        return (id);
    }
}

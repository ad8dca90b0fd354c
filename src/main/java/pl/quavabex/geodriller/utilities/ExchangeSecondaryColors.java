/*
 * Imports secondary colors and confirms receipt through the synchronized method mapped for
 * SECONDARY_COLOR. Each color links to a main color through main_color_id, so a tablet row is
 * refreshed when either its title or that link differs from the server record. getFoundedId
 * returns the matched id, and getNewId inserts records whose server id is unknown on the tablet.
 */
package pl.quavabex.geodriller.utilities;

import org.json.JSONException;
import org.json.JSONObject;

import pl.quavabex.geodriller.Names;
import pl.quavabex.geodriller.enums.ModelNames;
import pl.quavabex.geodriller.models.SecondaryColor;

/*
* Class is intermediate between client and server side
* */
public class ExchangeSecondaryColors extends ExchangeManipulator {

    private final String MARKER = "ExchangeSecondaryColors";
    private SecondaryColor secondaryColor;

    public ExchangeSecondaryColors(SecondaryColor secondaryColor) {
        super(Names.METHOD_GET_NAMES.get(ModelNames.SECONDARY_COLOR), secondaryColor,
                Names.METHOD_SYNCHRONIZED_NAMES.get(ModelNames.SECONDARY_COLOR));
        this.secondaryColor = secondaryColor;
    }

    /*
    * Import secondary colors from server.
    * Call from getModelsFromServer
    * */
    protected long getFoundedId(JSONObject jObject) throws JSONException {
        long id = 0;
        if (secondaryColor.findByTitle(jObject.getString("title")))
            id = secondaryColor.getId();

        if (secondaryColor.findById(jObject.getLong("id"))) {
            // main_color_id is compared numerically, so moving a color to another main color
            // triggers the update even when the title is unchanged.
            if (!secondaryColor.getTitle().equals(jObject.getString("title")) ||
                    secondaryColor.getMain_color_id() != jObject.getLong("main_color_id"))
            {
                secondaryColor.fillFieldsFromJSONObject(jObject);
                secondaryColor.update();
            }
            id = secondaryColor.getId();
        }
        return id;
    }

    protected long getNewId(JSONObject jObject) throws JSONException {
        long id = 0;
        if (!secondaryColor.findById(jObject.getLong("id"))) {
            secondaryColor.fillFieldsFromJSONObject(jObject);
            id = secondaryColor.save();
        }
        return id;
    }
}

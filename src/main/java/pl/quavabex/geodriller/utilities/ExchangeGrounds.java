/*
 * Imports grounds using the get and synchronized method names mapped for GROUND in Names, so
 * receipt is confirmed after a successful import. getFoundedId returns the tablet id of a ground
 * matched by title or by server id. For an id match whose title, abbreviation, kind or picture
 * path differ, it rewrites and updates the row. getNewId saves a ground only when no tablet row
 * has its server id.
 */
package pl.quavabex.geodriller.utilities;

import org.json.JSONException;
import org.json.JSONObject;

import pl.quavabex.geodriller.Names;
import pl.quavabex.geodriller.enums.ModelNames;
import pl.quavabex.geodriller.models.Ground;

/*
* Class is intermediate between client and server side
* */
public class ExchangeGrounds extends ExchangeManipulator {
    public static String MARKER = "ExchangeGrounds";
    private Ground ground;

    public ExchangeGrounds(Ground ground) {
        super(Names.METHOD_GET_NAMES.get(ModelNames.GROUND), ground,
                Names.METHOD_SYNCHRONIZED_NAMES.get(ModelNames.GROUND));
        this.ground = ground;
    }

    protected long getFoundedId(JSONObject modelJSON) throws JSONException {
        long id = 0;
        // A title match gives that row's id, but an id match below replaces it. If a title matches
        // and the id does not, getNewId still saves a new row.
        if (ground.findByTitle(modelJSON.getString("title")))
            id = ground.getId();

        if (ground.findById(modelJSON.getLong("id"))) {
            if (!ground.getTitle().equals(modelJSON.getString("title")) ||
                    !ground.getAbbreviation().equals(modelJSON.getString("abbreviation")) ||
                    !ground.getKind().equals(modelJSON.getString("kind")) ||
                    !ground.getPicture_path().equals(modelJSON.getString("picture_path")))
            {
                // The record is rewritten only when a compared field differs, so an unchanged
                // ground causes no write.
                ground.fillFieldsFromJSONObject(modelJSON);
                ground.update();
            }
            id = ground.getId();
        }
        return (id);
    }

    protected long getNewId(JSONObject modelJSON) throws JSONException {
        long id = 0;
        if (!ground.findById(modelJSON.getLong("id"))) { // insert new
            ground.fillFieldsFromJSONObject(modelJSON);
            id = ground.save();
        }
        return id;
    }
}

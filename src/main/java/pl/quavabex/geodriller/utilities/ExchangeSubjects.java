/*
 * Imports subjects with get_subjects and sends no confirmation. Subjects are matched by title
 * alone: getFoundedId returns the id of the tablet subject with the server title, and getNewId
 * saves the record only when no subject has that title. Each returns 0 when it does nothing.
 */
package pl.quavabex.geodriller.utilities;

import org.json.JSONException;
import org.json.JSONObject;

import pl.quavabex.geodriller.models.Subject;

/*
* Class is intermediate between client and server side
* */
public class ExchangeSubjects extends ExchangeManipulator {
    private final String MARKER = "ExchangeSubjects";
    private Subject subject;

    public ExchangeSubjects(Subject subject) {
        super("get_subjects", subject);
        this.subject = subject;
    }

    protected long getFoundedId(JSONObject jObject) throws JSONException {
        long id = 0;

        if (subject.findByTitle(jObject.getString("title")))
            id = subject.getId();
        return id;
    }

    protected long getNewId(JSONObject jObject) throws JSONException {
        long id = 0;

        if (!subject.findByTitle(jObject.getString("title"))) {
            subject.fillFieldsFromJSONObject(jObject);
            id = subject.save();
        }

        return id;
    }
}

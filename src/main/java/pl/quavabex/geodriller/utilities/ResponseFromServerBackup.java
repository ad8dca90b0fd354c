/*
 * Turns a server's JSON reply into a pass or fail flag, a message for the user and two ids, all
 * parsed once in the constructor and then read through the getters. A true "error" field gives a
 * failure message that includes the server's "error_content". Otherwise a positive
 * "id_from_tablet" means success, and "id_from_server" is read as well.
 */
package pl.quavabex.geodriller.utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseFromServerBackup {
    private final String MESSAGE_ERROR = "Komunikacja z serwerem nie powiodła się.";
    private final String MESSAGE_FROM_SERVER = "Komunikat z serwera: ";
    private final String MESSAGE_PASS = "Komunikacja z serwerem przebiegła poprawnie.";
    private final String MESSAGE_UNKNOWN = "Błędy na łączach. Nie rozpoznaję serwera.";

    private final String FIELD_ERROR = "error";
    private final String FIELD_ID = "id_from_tablet";
    private final String FIELD_SERVER_ID = "id_from_server";

    /**
     * Starts as true, so the reply counts as a failure unless parsing proves success.
     */
    private boolean error = true;
    private long id, server_id;
    private String message;

    public ResponseFromServerBackup(JSONObject responseJSON) {
        error = getResultFromJSON(responseJSON);
    }

    @Override
    public String toString() {
        return message;
    }

    // Zwraca true, gdy odpowiedź serwera oznacza błąd
    private boolean getResultFromJSON(JSONObject responseJSON) {
        boolean result = true;
        try {
            if (responseJSON.getBoolean(FIELD_ERROR)) {
                result = true;
                message = MESSAGE_ERROR + " " + MESSAGE_FROM_SERVER;
                message += responseJSON.getString("error_content");
                return result;
            }
        } catch (JSONException e) {
            // A missing "error" field only sets this message; the id check below still runs and
            // may replace it with the pass message.
            message = MESSAGE_UNKNOWN;
            e.printStackTrace();
        }
        try {
            long idFromJSON = responseJSON.getLong(FIELD_ID);
            // An id of zero or less leaves the result true and keeps any earlier message.
            if (idFromJSON > 0) {
                result = false;
                message = MESSAGE_PASS;
                id = idFromJSON;
                server_id = responseJSON.getLong(FIELD_SERVER_ID);
            }
        } catch (JSONException e) {
            // If "id_from_server" is missing, the reply becomes a failure even though the id was
            // already stored.
            result = true;
            message = MESSAGE_UNKNOWN;
        }
        return result;
    }

    public long getId() {
        return id;
    }

    public long getServer_id() {
        return server_id;
    }

    public boolean isFail() {
        return error;
    }

    public boolean isPass() {
        return !error;
    }
}

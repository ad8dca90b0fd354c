/*
 * Contract for models uploaded as JSON: listing the ids of unsent records, turning one record into
 * JSON, and reading or setting its to_send flag.
 */
package pl.quavabex.geodriller.interfaces;

import java.util.ArrayList;

import org.json.JSONObject;

public interface ModelToJSON {
    public ArrayList<Long> getAllIdsOfUnsentRecords();

    public JSONObject getJsonObject();

    public boolean isTo_send();

    public void setTo_send(boolean to_send);
}

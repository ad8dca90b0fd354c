package pl.quavabex.geodriller.utilities;

import java.util.ArrayList;
import java.util.HashSet;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.alexd.jsonrpc.JSONRPCParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.quavabex.geodriller.GeoDriller;
import pl.quavabex.geodriller.interfaces.ModelToJSON;
import pl.quavabex.geodriller.models.Model;

/**
 * Base of the Exchange classes: pulls one model type over JSON-RPC, merges each element through
 * getFoundedId and getNewId, then prunes the local table.
 */
abstract public class ExchangeManipulator {
    public static final String MARKER = "ExchangeManipulator";

    private JSONRPCClient client;
    /*
    * Variables
    * */
    protected String methodOnServer;
    /**
     * An empty string means no confirmation call, and informServerAboutSuccess compares against
     * it, so this must not be null.
     */
    protected String methodOnServerToConfirm = "";
    Model model;
    /**
     * Collects saved ids across every getModelsFromServer call on this instance and is never
     * cleared here.
     */
    private HashSet<Long> addedIds = new HashSet<Long>();

    /*
    * Constructors
    *
    * Constructor in two arguments does not confirm received data on server,
    * constructor in three arguments also calls the confirming method
    * */
    public ExchangeManipulator(String methodOnServer, Model model) {
        // in first argument is method on server,
        // in second Model object to synchronize
        this.methodOnServer = methodOnServer;
        this.model = model;
        initializeClient();
    }

    public ExchangeManipulator(String methodOnServer, Model model, String methodOnServerToConfirm) {
        // in first argument is method on server to get data,
        // in second Model object to synchronize,
        // in third method on server to confirm that data have been received
        this.methodOnServer = methodOnServer;
        this.model = model;
        this.methodOnServerToConfirm = methodOnServerToConfirm;
        initializeClient();
    }

    /**
     * Returns the live set, not a copy.
     */
    public HashSet<Long> getAddedIds() {
        return addedIds;
    }

    /*
    * Gets array of elements from server, for example all grounds.
    * For every such element finds the existing record on tablet
    * or saves a new one, then removes tablet records absent on server
    * (records not yet sent are kept).
    *
    * At the end informs server about success.
    *
    * Result { result, description, error }
    * */
    public Result getModelsFromServer() throws Exception {
        Result result = new Result();
        JSONArray jArray = new JSONArray();

        try {
            // The device serial is the only parameter sent.
            jArray = client.callJSONArray(methodOnServer, GeoDriller.getSerialInJSON().toString());
            if (jArray.length() > 0) {
                // A single element carrying a table-empty code counts as no data, not as a record.
                if (jArray.length() == 1 && isTableEmpty(jArray)) {
                    jArray = new JSONArray();
                    model.close();
                    result.setResult(false);
                    result.setDescription("Na serwerze nie ma danych dla metody: " + this.methodOnServer + "()");
                }
            }
            else {
                model.close();
                result.setResult(false);
                result.setDescription("Na serwerze nie ma danych dla metody: " + this.methodOnServer + "()");
            }
        }
        /*
        * Get message from server
        * */
        catch (JSONRPCException e) {
            model.close();
            // The same method is called again, expecting an object with a code; a JSONRPCException
            // from this call is not caught here and propagates.
            JSONObject jsonObject = client.callJSONObject(methodOnServer, GeoDriller.getSerialInJSON().toString());
            if (jsonObject != null) {
                CodeResolver codeResolver = new CodeResolver(jsonObject.getString("code"));
                if (codeResolver.isError())
                    result.setErrorString("Błąd - ");
                // Table and reason are always appended; only the "Błąd" prefix depends on isError.
                result.setErrorString("tabela: " + codeResolver.getTable().toString() + ", ");
                result.setErrorString("powód: " + codeResolver.getReason().toString() + " ");
                return result;
            } else {
                result.setError("Błąd w ściąganiu danych z serwera: ", e);
                return result;
            }
        }
        catch (JSONException e) {
            model.close();
            result.setError("Błąd w ściąganiu danych z serwera: ", e);
            return result;
        }

        // An empty array skips the merge and the pruning, so local records stay untouched.
        if (jArray.length() > 0) {
            try {
                copyModelsFromServerToTablet(jArray);
                result.setSuccess("zrobione");
            }
            catch (JSONException e) {
                model.close();
                result.setError("Błąd w ściąganiu danych z serwera: ", e);
                return result;
            }
        }

        // Confirmation is sent only after success; if it fails, the result becomes an error,
        // though the merged local data stay saved.
        if (result.getResult()) {
            try {
                informServerAboutSuccess();
            }
            catch (JSONRPCException e) {
                model.close();
                result.setError("Błąd w ściąganiu danych z serwera: ", e);
            }
        }
        return result;
    }

    private boolean isTableEmpty(JSONArray jArray) throws Exception {
        JSONObject jObject = jArray.getJSONObject(0);
        // An ordinary record has no code, so it is data, not an empty table.
        if (!jObject.has("code"))
            return false;
        CodeResolver codeResolver = new CodeResolver(jObject.getString("code"));
        return codeResolver.isTableEmpty();
    }

    public Model getModel() {
        return model;
    }

    /*
    * Implemented by Exchange... classes: return id of the existing
    * or newly saved record on tablet, 0 if there is none
    * */
    protected abstract long getFoundedId(JSONObject jObject) throws JSONException;

    protected abstract long getNewId(JSONObject jObject) throws JSONException;

    /**
     * Every server element goes through both callbacks: getFoundedId collects matches, getNewId
     * saves unknown ones, and 0 means "none" in both. Example: matches 4 and 7 plus one new record
     * saved as 12 give {4,7,0} and {0,12}, so [4,7,12] after removing 0. Ids saved in earlier
     * calls stay in addedIds and are included too.
     */
    private ArrayList<Long> copyAbsentModelsFromServerToTablet(JSONArray arrayOfServerModels) throws JSONException {
        ArrayList<Long> listOfTabletIds = new ArrayList<Long>();
        HashSet<Long> foundedIds = new HashSet<Long>();

        if (arrayOfServerModels.length() > 0) {
            for (int i = 0; i < arrayOfServerModels.length(); i++) {
                JSONObject modelJSON = arrayOfServerModels.getJSONObject(i);
                foundedIds.add(getFoundedId(modelJSON));
                addedIds.add(getNewId(modelJSON));
            }
            foundedIds.remove(0L);
            addedIds.remove(0L);

            listOfTabletIds.addAll(foundedIds);
            listOfTabletIds.addAll(addedIds);
        }
        return listOfTabletIds;
    }

    /* Composite function
    * Copies server models to tablet and removes tablet records
    * absent on server, keeping records not yet sent
    * */
    private void copyModelsFromServerToTablet(JSONArray arrayOfServerModels) throws JSONException {
        ArrayList<Long> listOfTabletIds = copyAbsentModelsFromServerToTablet(arrayOfServerModels);
        // Unsent local records are added to the keep list so that data not yet uploaded survive
        // the pruning.
        if (model instanceof ModelToJSON) {
            ModelToJSON modelToJSON = (ModelToJSON) model;
            listOfTabletIds.addAll(modelToJSON.getAllIdsOfUnsentRecords());
        }
        // The server count is the array length, while the tablet count is read after the merge.
        this.removeDifferences(listOfTabletIds, arrayOfServerModels.length());
    }

    /*
    * Initialize client to get models from server
    * */
    private void initializeClient() {
        client = JSONRPCClient.create(GeoDriller.getUrlForApi(), JSONRPCParams.Versions.VERSION_2);
        // Connect and read timeouts are 20000 ms each.
        client.setConnectionTimeout(20000);
        client.setSoTimeout(20000);
    }

    private void informServerAboutSuccess() throws JSONRPCException {
        if (!this.methodOnServerToConfirm.equals("")) {
            client.callJSONObject(this.methodOnServerToConfirm,
                    GeoDriller.getSerialInJSON().toString());
        }
    }

    /*
    * If count of elements on server and in tablet differs,
    * remove from database all records except the given ids.
    * */
    private void removeDifferences(ArrayList<Long> listOfIds, int serverCount) {
        // Counts are compared, not id sets: equal counts skip the deletion entirely.
        int tabletCount = model.getAllIds().size();

        if (serverCount != tabletCount) {
            model.deleteAllExcept(listOfIds);
        }
    }
}

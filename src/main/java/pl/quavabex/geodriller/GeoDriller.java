/*
 * Application subclass that holds a process-wide Context and gives the rest of the app its server
 * addresses and a device identifier. onCreate stores the application context in a static field
 * before any activity runs. getAppContext and the preference lookup for the server URL both depend
 * on that field. The API URL is built from the user-configurable server URL.
 */
package pl.quavabex.geodriller;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoDriller extends Application{
	
	/**
	 * Null until onCreate runs, so static access before then gets null.
	 */
	private static Context context;
	/**
	 * Fallback server address, used when the user has not set one in preferences.
	 */
	public static final String URL_FOR_SERVER = "http://survey-host.example";
	public static final String URL_FOR_API = URL_FOR_SERVER + "/api/"; 
	private static String serialNumber;
	public static final String DRILL_ID = "pl.quavabex.geodriller.drill_id";
	
	public void onCreate(){
        super.onCreate();
        GeoDriller.context = getApplicationContext();
        
        serialNumber = Settings.Secure.getString(getAppContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }
	
    public static Context getAppContext() {
        return GeoDriller.context;
    }
	
    /**
     * Builds a JSON object whose "tablet_serial" key holds getSerialNumber(). A JSONException is
     * only printed, and the object is then returned empty.
     */
    public static JSONObject getSerialInJSON(){
		JSONObject jso = new JSONObject();
		try {
			jso.put("tablet_serial", getSerialNumber());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return jso;
	}
    
    public static String getSerialNumber(){
        // Returns a constant string literal, which is the value getSerialInJSON sends.
        return "aaaaaaaaaaaaaaaa";
        
    }
    
    public static String getUrlForServer(){
    	/*
    	 * Not static variable because it can be changed by user
    	 * */
    	return PreferencesManipulator.getUrlForServer();

    }
    
    public static String getUrlForApi(){
    	// Appends "/api/" to the current server value; a server value S gives S followed by
    	// "/api/".
    	return getUrlForServer()+"/api/";
    }    
    
    
}

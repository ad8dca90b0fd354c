package pl.quavabex.geodriller.utilities;

import org.json.JSONException;
import org.json.JSONObject;

import pl.quavabex.geodriller.Names;
import pl.quavabex.geodriller.enums.ModelNames;
import pl.quavabex.geodriller.models.Concentration;

/*
 * ExchangeConcentrations powoduje ściągnięcie stężeń cieczy na wiercenia z serwera.
 */
public class ExchangeConcentrations extends ExchangeManipulator{
	
	public static String MARKER = "ExchangeConcentrations";
	
	private Concentration concentration;
	
	/*
	 * konstruktor korzystający z konstruktora nadrzędnej klasy
	 */
	public ExchangeConcentrations(Concentration concentration) {
		// The method names for fetching and for confirming sync are looked up by model. The same
		// concentration instance is held here and in the parent.
		super(Names.METHOD_GET_NAMES.get(ModelNames.CONCENTRATION),
				concentration, Names.METHOD_SYNCHRONIZED_NAMES.get(ModelNames.CONCENTRATION));
		this.concentration = concentration;
	}
	
	/*
	 * Metoda getFoundedId zwraca identyfikator lokalnego modelu odnalezionego po tytule
	 * lub po identyfikatorze z serwera. Model odnaleziony po identyfikatorze jest
	 * aktualizowany, jeśli różni się tytułem lub skrótem. Gdy nic nie znaleziono, zwraca 0.
	 */
	@Override
	protected long getFoundedId(JSONObject modelJSON) throws JSONException {
		// 0 means no local match.
		long id = 0;
		
		if (concentration.findByTitle(modelJSON.getString("title"))) {
			id = concentration.getId();
		}
		// Runs after the title search and reloads the same instance, so a match by server id
		// overrides the id found by title.
		if (concentration.findById(modelJSON.getLong("id"))) {
			// Only title and abbreviation are compared; differences in other fields do not cause
			// an update.
			if (!concentration.getTitle().equals(modelJSON.getString("title")) || 
					!concentration.getAbbreviation().equals(modelJSON.getString("abbreviation"))) {
				concentration.fillFieldsFromJSONObject(modelJSON);
				concentration.update();
			}
			id = concentration.getId();
		}
		
		return id;
	}
	
	/*
	 * Metoda getNewId zapisuje model z obiektu JSON, jeśli model o tym identyfikatorze
	 * nie istnieje lokalnie, i zwraca identyfikator nowego modelu. W przeciwnym razie zwraca 0.
	 */
	@Override
	protected long getNewId(JSONObject modelJSON) throws JSONException {
		long id = 0;
		// Inserts only when no local row has this server id. A title match is not checked here.
		if (!concentration.findById(modelJSON.getLong("id"))) {
			concentration.fillFieldsFromJSONObject(modelJSON);
			id = concentration.save();
		}
		return id;
	}

}

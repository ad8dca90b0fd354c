/*
 * Decodes a server response code into a status, the table it concerns and a reason, using three
 * static lookup maps filled once in the static block. The constructor splits the code into its
 * first character, the second and third characters, and the last three characters, then resolves
 * the status flags and table straight away. The getters only read that stored state, so each
 * instance describes one code. Example: "102299" gives SUCCESS, DRILL and reason "299", which is
 * SUCCESS.
 */
package pl.quavabex.geodriller.utilities;

import java.util.HashMap;
import java.util.Map;

import pl.quavabex.geodriller.enums.CodeNames;
import pl.quavabex.geodriller.enums.ModelNames;

/*
 * Tłumaczy kod z odpowiedzi serwera na zrozumiały dla ludzi opis
 * 
 * 1. Pobiera przekazany kod (String o dlugosci minimum 3 znaków), oddziela pierwszy znak
 * od ostatnich trzech. 
 * 2. W zależności od pierwszego znaku rozstrzyga czy została ona wykonana, czy zakończyła 
 * się błędem, czy wystąpiły ostrzeżenia, czy wystąpiły błędy krytyczne.
 * 3. Na podstawie drugiego i trzeciego znaku rozstrzyga, której tabeli (modelu)
 * dotyczy odpowiedź.
 * 4. Ostanie trzy znaki tłumaczy na opis przyczyny
 */

public class CodeResolver {
	
	
	/**
	 * Maps the first character to the status; only "1" to "4" are keys.
	 */
	public static final HashMap<String, CodeNames> firstCharDescription = 
				new HashMap<String, CodeNames>();
	/**
	 * Maps characters two and three to a table; "04" has no entry, so that pair leaves the table
	 * null.
	 */
	public static final HashMap<String, ModelNames> secondAndThirdCharsDescription = 
				new HashMap<String, ModelNames>();
	/**
	 * Maps the last three characters to a reason; getReason and isTableEmpty read it.
	 */
	public static final HashMap<String, CodeNames> lastThreeCharsDescription = 
				new HashMap<String, CodeNames>();
	
	static {
		firstCharDescription.put("1", CodeNames.SUCCESS);
		firstCharDescription.put("2", CodeNames.WARNINGS);
		firstCharDescription.put("3", CodeNames.ERROR);
		firstCharDescription.put("4", CodeNames.CRITICAL);
		
		secondAndThirdCharsDescription.put("01", ModelNames.SUBJECT);
		secondAndThirdCharsDescription.put("02", ModelNames.DRILL);
		secondAndThirdCharsDescription.put("03", ModelNames.STRATUM);
		secondAndThirdCharsDescription.put("05", ModelNames.CONCENTRATION);
		secondAndThirdCharsDescription.put("06", ModelNames.GROUND);
		secondAndThirdCharsDescription.put("07", ModelNames.HUMIDITY);
		secondAndThirdCharsDescription.put("08", ModelNames.MAIN_COLOR);
		secondAndThirdCharsDescription.put("09", ModelNames.SECONDARY_COLOR);
		secondAndThirdCharsDescription.put("10", ModelNames.PROBE);
		secondAndThirdCharsDescription.put("11", ModelNames.TABLET);
		
		lastThreeCharsDescription.put("101", CodeNames.RECORD_NOT_FOUND);
		lastThreeCharsDescription.put("102", CodeNames.RECORD_ALREADY_EXIST);
		lastThreeCharsDescription.put("110", CodeNames.BAD_ARGUMENTS);
		lastThreeCharsDescription.put("152", CodeNames.SUBJECT_ID_NOT_EXIST);
		lastThreeCharsDescription.put("159", CodeNames.TABLET_NOT_EXIST);
		lastThreeCharsDescription.put("160", CodeNames.TABLET_HAVE_NOT_OWNER);
		
		//Tzw. notice (ostrzeżenie)
		lastThreeCharsDescription.put("298", CodeNames.TABLE_IS_EMPTY);
		//Success (sukces)
		lastThreeCharsDescription.put("299", CodeNames.SUCCESS);
	}

	private String MARKER = "CodeResolver";

	/**
	 * At most one of these four flags becomes true, and only in the constructor.
	 */
	private boolean success = false;
	private boolean warning = false;
	private boolean error = false;
	private boolean critical = false;

	private String lastThreeChars;
	private ModelNames table;

	/**
	 * The code must be non-null and at least three characters long, since the first three
	 * substrings read fixed positions. For a three-character code such as "101", the table pair
	 * "01" overlaps the reason "101".
	 */
	public CodeResolver(String code) throws Exception {
		String firstChar = getFirstChar(code);
		String secondAndThirdChars = getSecondAndThirdChars(code);
		lastThreeChars = getLastThreeChars(code);

		successErrorAndOtherResponsesResolver(firstChar, secondAndThirdChars);
	}

	private void successErrorAndOtherResponsesResolver(String firstChar,
			String secondAndThirdChars) {
		// A first character other than "1" to "4" makes get return null, and switching on a null
		// enum throws NullPointerException.
		switch (firstCharDescription.get(firstChar)) {
		case SUCCESS:
			success = true;
			break;
		case WARNINGS:
			warning = true;
			break;
		case ERROR:
			error = true;
			break;
		case CRITICAL:
			critical = true;
			break;
		}

		// An unknown pair leaves table null rather than failing.
		table = secondAndThirdCharsDescription.get(secondAndThirdChars);
	}

	public ModelNames getTable() {
		return table;
	}

	public String getLastThreeChars() {
		return lastThreeChars;
	}

	public String getReason() {
		CodeNames codeName = lastThreeCharsDescription.get(lastThreeChars);
		// A reason not in the map is described by its three digits.
		return codeName != null ? codeName.toString() : lastThreeChars;
	}

	public boolean isCritical() {
		return critical;
	}

	public boolean isError() {
		return error;
	}

	public boolean isSuccess() {
		return success;
	}
	
	public boolean isTableEmpty() {
		boolean result = false;
		// This finds the key by scanning the reason map for the value; for TABLE_IS_EMPTY that key
		// is "298".
		String codeTableEmpty = getStringFromCodeName(CodeNames.TABLE_IS_EMPTY);
		if (lastThreeChars.equals(codeTableEmpty)) {
			result = true;
		};
		return result;
	}

	public boolean isWarning() {
		return warning;
	}

	private String getFirstChar(String code) {
		return code.substring(0, 1);
	}

	private String getLastThreeChars(String code) throws Exception {
		if (code == null || code.length() < 3) {
			throw new Exception("Przekazany kod jest za krótki aby wydzielić z niego trzy znaki.");
		}
	
		// Characters are taken from the end, so for "4011010" the reason is "010", not "101".
		return code.substring(code.length() - 3, code.length());
	}

	private String getSecondAndThirdChars(String code) {
		return code.substring(1, 3);
	}
	
	/**
	 * Returns the key whose value is codeName, or "" if there is none. If several keys shared a
	 * value, the last one in HashMap order would win.
	 */
	private String getStringFromCodeName(CodeNames codeName) {
		String result = "";
		for (Map.Entry<String, CodeNames> mapEntry : lastThreeCharsDescription.entrySet()) {
			String key = mapEntry.getKey();
			CodeNames entryCodeName = mapEntry.getValue();
			if (entryCodeName == codeName) {
				result = key;
			}
		}
		return result;
	}

}

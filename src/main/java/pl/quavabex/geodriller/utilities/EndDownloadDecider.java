package pl.quavabex.geodriller.utilities;

import pl.quavabex.geodriller.enums.ExchangeStates;

/*
 * Statusy ściągania modeli:
 * - not_checked -  nie sprawdzone (nie było próby wymiany)
 * - pass - sprawdzone,  udana wymiana
 * - fail - sprawdzone, nieudana wymiana
 * Gdy wymiana przynajmniej jednego modelu zakończy się fail, całe ściąganie
 * uznaje się za nieudane
 */

public class EndDownloadDecider extends EndDecider {
	
	private static final String MARKER = "EndDownloadDecider";
	
	/**
	 * putResult changes only the first seven states. drills, strata and probes stay NOT_CHECKED
	 * here and are read only by checkSubjectsAndDescendants.
	 */
	private ExchangeStates concentrations = ExchangeStates.NOT_CHECKED;
	private ExchangeStates grounds = ExchangeStates.NOT_CHECKED;
	private ExchangeStates pictures = ExchangeStates.NOT_CHECKED;
	private ExchangeStates humidities = ExchangeStates.NOT_CHECKED;
	private ExchangeStates mainColors = ExchangeStates.NOT_CHECKED;
	private ExchangeStates secondaryColors = ExchangeStates.NOT_CHECKED;
	private ExchangeStates subjects = ExchangeStates.NOT_CHECKED;
	private ExchangeStates drills = ExchangeStates.NOT_CHECKED;
	private ExchangeStates strata = ExchangeStates.NOT_CHECKED;
	private ExchangeStates probes = ExchangeStates.NOT_CHECKED;
	
	/**
	 * Lists seven states; drills, strata and probes are left out.
	 */
	@Override
	public String toString() {
		String space = ", ";
		return "concentrations: " + concentrations
				+ space + "grounds: " + grounds + space 
				+ "pictures: " + pictures + space + "humidities: "
				+ humidities + space +  "mainColors: " + mainColors
				+ space + "secondaryColors: " + secondaryColors + space + "subjects: " + subjects;
	}
	
	/*
	 * Zapisuje stan wymiany (PASS albo FAIL) modelu wskazanego klasą, w zależności
	 * od tego czy udało się ściągnąć, czy nie, a następnie przelicza pass i end.
	 */
	@Override
	public void putResult(Class modelClass, boolean result) {
		
		// A class not matched below leaves every state unchanged, but pass and end are still
		// recomputed.
		if (modelClass == ExchangeConcentrations.class) {
			if (result) {
				concentrations = ExchangeStates.PASS;
			} else {
				concentrations = ExchangeStates.FAIL;
			}
		}

		if (modelClass == ExchangeGrounds.class) {
			if (result) {
				grounds = ExchangeStates.PASS;
			}
			else {
				grounds = ExchangeStates.FAIL;
			}
		}
		
		if (modelClass == DownloadPictures.class) {
			if (result) {
				pictures = ExchangeStates.PASS;
			}
			else {
				pictures = ExchangeStates.FAIL;
			}
		}

		if (modelClass == ExchangeHumidities.class) {
			if (result) {
				humidities = ExchangeStates.PASS;
			} else {
				humidities = ExchangeStates.FAIL;
			}
		}

		if (modelClass == ExchangeMainColors.class) {
			if (result) {
				mainColors = ExchangeStates.PASS;
			} else {
				mainColors = ExchangeStates.FAIL;
			}
		}

		if (modelClass == ExchangeSecondaryColors.class) {
			if (result) {
				secondaryColors = ExchangeStates.PASS;
			} else {
				secondaryColors = ExchangeStates.FAIL;
			}
		}
		
		if (modelClass == ExchangeSubjects.class) {
			if (result) {
				subjects = ExchangeStates.PASS;
			}
			else {
				subjects = ExchangeStates.FAIL;
			}
		}

		// Recomputed on every call. A FAIL keeps pass false until a later PASS for the same model
		// replaces it.
		pass = checkPass();
		end = checkEnd();
	}

	/**
	 * Setters change a state without recomputing pass and end, so the change counts only at the
	 * next putResult.
	 */
	public void setConcentrations(ExchangeStates concentrations) {
		this.concentrations = concentrations;
	}

	public void setGrounds(ExchangeStates grounds) {
		this.grounds = grounds;
	}

	public void setPictures(ExchangeStates pictures) {
		this.pictures = pictures;
	}

	public void setHumidities(ExchangeStates humidities) {
		this.humidities = humidities;
	}

	public void setMainColors(ExchangeStates mainColors) {
		this.mainColors = mainColors;
	}

	public void setSecondaryColors(ExchangeStates secondaryColors) {
		this.secondaryColors = secondaryColors;
	}
	
	public ExchangeStates getGrounds() {
		return grounds;
	}
	
	public ExchangeStates getPictures() {
		return pictures;
	}
	
	/*
	 * Metoda checkPass zwraca true, kiedy wszystkie modele i ich statusy bedą 
	 * w stanie pass.
	 */
	private boolean checkPass() {
		// NOT_CHECKED also counts as not passed, so pass stays false until all seven models have
		// reported PASS.
		boolean pass = true;
		if (concentrations != ExchangeStates.PASS) {
			pass = false;
		}
		if (grounds != ExchangeStates.PASS) {
			pass = false;
		}
		if (pictures != ExchangeStates.PASS) {
			pass = false;
		}
		if (humidities != ExchangeStates.PASS) {
			pass = false;
		}
		if (mainColors != ExchangeStates.PASS) {
			pass = false;
		}
		if (secondaryColors != ExchangeStates.PASS) {
			pass = false;
		}
		if (subjects != ExchangeStates.PASS) {
			pass = false;
		}
		
		return pass;
	}
	
	/*
	 * checkEnd zwraca true, jeśli został wykonany update zestawu stałych modeli
	 * i pobrano kolekcję udostępnionych przedmiotów badań.
	 */
	private boolean checkEnd() {
		// Ends once the six constant models and subjects have each reported, pass or fail.
		// Example: six PASS and subjects FAIL give end true and pass false.
		return (checkConstantModels() &&
				(subjects == ExchangeStates.PASS || subjects == ExchangeStates.FAIL));
	}
	
	/*
	 * checkMaximum zwraca true jeśli zestaw stałych modeli został zaktualizowany
	 * i spełniony jest warunek checkSubjectsAndDescendants.
	 */
	private boolean checkMaximum() {
		return (checkConstantModels() && checkSubjectsAndDescendants());
	}
	
	/*
	 * checkMinimum zwraca true jeśli zestaw stałych modeli został 
	 * zaktualizowany i nie wybrano przedmiotu badań.
	 */
	private boolean checkMinimum() {
		return (checkConstantModels() && subjects == ExchangeStates.FAIL);
	}
	
	/*
	 * Metoda checkConstantModels zwraca true, kiedy każdy model ze stałego zestawu 
	 * będzie w stanie pass lub fail. 
	 */
	private boolean checkConstantModels() {
		// Subjects are not counted here. counter reaches 6 only when all six constant models are
		// PASS or FAIL.
		int counter = 0;
		if (concentrations == ExchangeStates.PASS 
				|| concentrations == ExchangeStates.FAIL) {
			counter++;
		}
		if (grounds == ExchangeStates.PASS || grounds == ExchangeStates.FAIL) {
			counter++;
		}
		if (pictures == ExchangeStates.PASS || pictures == ExchangeStates.FAIL) {
			counter++;
		}
		if (humidities == ExchangeStates.PASS || humidities == ExchangeStates.FAIL) {
			counter++;
		}
		if (mainColors == ExchangeStates.PASS || mainColors == ExchangeStates.FAIL) {
			counter++;
		}
		if (secondaryColors == ExchangeStates.PASS || secondaryColors == ExchangeStates.FAIL) {
			counter++;
		}
		if (counter == 6) {
			return true;
		}
		return false;
	}
	
	/*
	 * Metoda checkSubjectsAndDescendants zwraca true, kiedy wymiana przedmiotów
	 * badań, wierceń, warstw i próbek udała się do któregoś poziomu, a na następnym
	 * się nie powiodła, albo kiedy udało się pobrać próbki.
	 */
	private boolean checkSubjectsAndDescendants() {
		// && binds tighter than ||, so each line is its own pair. Example: subjects PASS with
		// drills FAIL gives true; strata PASS with probes NOT_CHECKED gives false.
		if (subjects == ExchangeStates.PASS && drills == ExchangeStates.FAIL
				|| drills == ExchangeStates.PASS && strata == ExchangeStates.FAIL
				|| strata == ExchangeStates.PASS && probes == ExchangeStates.FAIL
				|| probes == ExchangeStates.PASS) {
			return true;
		}
		return false;
	}

}

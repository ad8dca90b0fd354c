package pl.quavabex.geodriller.utilities;

import pl.quavabex.geodriller.UploadDrills;
import pl.quavabex.geodriller.enums.ExchangeStates;

public class EndUploadDecider extends EndDecider {

	/**
	 * putResult only ever changes drills. strata and probes stay NOT_CHECKED and affect neither
	 * pass nor end.
	 */
	private ExchangeStates drills = ExchangeStates.NOT_CHECKED;
	private ExchangeStates strata = ExchangeStates.NOT_CHECKED;
	private ExchangeStates probes = ExchangeStates.NOT_CHECKED;
	
	@Override
	public String toString() {
		return "drills: " + drills;
	}
	
	/*
	 * Zapisuje stan wysyłania (PASS albo FAIL) wierceń, w zależności od tego
	 * czy udało się je wysłać, czy nie, a następnie przelicza pass i end.
	 */
	@Override
	public void putResult(Class modelClass, boolean result) {
		if (modelClass == UploadDrills.class) {
			if (result) {
				drills = ExchangeStates.PASS;
			} else {
				drills = ExchangeStates.FAIL;
			}
		}
		
		pass = checkPass();
		end = checkEnd();
	}
	
	/*
	 * Metoda checkPass zwraca true, kiedy wiercenia będą miały
	 * stan pass. W innym przypadku zwraca false.
	 */
	private boolean checkPass() {
		boolean result = true;
		
		if (drills != ExchangeStates.PASS) {
			result = false;
		}
		
		return result;
	}
	
	/*
	 * Metoda checkEnd zwraca true, kiedy wysyłanie wierceń się zakończy. W innym przypadku
	 * zwraca false.
	 */
	private boolean checkEnd() {
		// End is reached as soon as drills report either PASS or FAIL.
		boolean result = true;
		if (drills == ExchangeStates.NOT_CHECKED) {
			result = false;
		}
		return result;
	}
	
}

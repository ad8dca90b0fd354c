package pl.quavabex.geodriller.utilities;

/*
 * Wspólna baza arbitrów wymiany: po każdym putResult podklasa przelicza pass
 * (wszystko się udało) i end (każda część zgłosiła wynik).
 */
public abstract class EndDecider {

	protected boolean pass = false;
	protected boolean end = false;

	public abstract void putResult(Class modelClass, boolean result);

	public boolean isEnd() {
		return end;
	}

	public boolean isPass() {
		return pass;
	}
}

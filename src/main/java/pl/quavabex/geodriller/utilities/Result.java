package pl.quavabex.geodriller.utilities;

/**
 * Klasa do prezentowania rezultatu konkretnej metody.
 * Przechowuje wynik oraz zbudowany komunikat (kilka komunikatów).
 */

public class Result {
    /**
     * A new Result reports failure with empty text until a setter runs.
     */
    private Boolean result = false;
    private String description = "";

    /**
     * Pusty konstruktor.
     */
    public Result(){

    }

    /**
     * Konstruktor nowego obiektu
     * @param result - wynik działania
     * @param description - opis jego działania
     */
    public Result(Boolean result, String description) {
        this.result = result;
        this.description = description;
    }

    /**
     * Ustawienie błędu metody wraz z treścią i opisem wyjątku.
     * @param description - treść błędu
     * @param e - wyjątek
     */
    public void setError(String description, Exception e) {
        // Errors append to earlier text without a separator, so several messages accumulate; a
        // null e.getMessage() appears as "null".
        this.result = false;
        this.description = this.description + description + e.getMessage();
    }

    /**
     * Ustawieni błędu metody wraz z treścią
     * @param description - treść błędu
     */
    public void setErrorString(String description) {
        this.result = false;
        this.description = this.description + description;
    }

    /**
     * Ustawienie sukcesu metody wraz z komunikatem
     * @param description - tekst komunikatu
     */
    public void setSuccess(String description) {
        // Unlike the error setters, success replaces the accumulated text instead of appending.
        this.result = true;
        this.description = description;
    }

    /**
     * True - sukces, false - error
     * @return - logiczna wartość wyniku
     */
    public Boolean getResult() {
        return result;
    }

    /**
     * Ustawienie reultatu - true - sukces, false - error
     * @param result - logiczna wartość wyniku
     */
    public void setResult(Boolean result) {
        // Changes only the flag; the description is kept.
        this.result = result;
    }

    /**
     * Informacje o działaniu metody
     * @return - treść komunikatu
     */
    public String getDescription() {
        return description;
    }

    /**
     * Ustawienie komunikatu o działaniu metody
     * @param description - treść komunikatu
     */
    public void setDescription(String description) {
        this.description = description;
    }

}

/*
 * Parses one server reply, a JSON object with a code string and optional id and server_id, into a
 * pass or fail state and a Polish message for the user. All work happens in the constructor, so
 * the getters only read fields set there. CodeResolver interprets the code: critical and error
 * codes fail, and a success code passes. For errors, the reason taken from the code's last three
 * characters picks the message, and for an existing record it also sets needModifying. A reply
 * without a code fails with the unknown-server message.
 */
package pl.quavabex.geodriller.utilities;

import org.json.JSONException;
import org.json.JSONObject;

import pl.quavabex.geodriller.enums.CodeNames;

/*
* Class receives response from server as JSONObject,
* resolves its code, sets error status
* and message describing the response.
* */
public class ResponseFromServer {
          private final String MARKER = "ResponseFromServer";
          private final String MESSAGE_ERROR = "Komunikacja z serwerem nie powiodła się.";
          private final String MESSAGE_FROM_SERVER = "Komunikat z serwera: ";
          private final String MESSAGE_PASS = "Komunikacja z serwerem przebiegła poprawnie.";
          private final String MESSAGE_UNKNOWN = "Błędy na łączach. Nie rozpoznaję serwera.";

          /**
           * Keys read from the reply. code is required, while id and server_id default to 0 when
           * absent, because optLong returns 0 for a missing key.
           */
          private final String FIELD_CODE = "code";
          private final String FIELD_ERROR = "error";
          private final String FIELD_ID = "id";
          private final String FIELD_SERVER_ID = "server_id";

          /**
           * Starts true, so a reply that is unrecognised or lacks a code counts as a failure. Only
           * a success code clears it.
           */
          private boolean error = true;
          private boolean needModifying;
          private long id;
          private long server_id;
          /**
           * Stays null if the code is neither critical, success nor error, and toString then
           * returns null.
           */
          private String message;

          public ResponseFromServer(JSONObject responseJSON) throws Exception {
                    needModifying = false;
                    getResultFromJSONAndSwitchStatus(responseJSON);
          }

          @Override
          public String toString() {
                    return message;
          }

          public String getMessage() {
                    return message;
          }

          private void getResultFromJSONAndSwitchStatus(JSONObject responseJSON) throws Exception {
                    String code;
                    CodeResolver codeResolver;
                    try {
                              // getString throws JSONException when code is missing, which jumps
                              // to the catch before id and server_id are read, leaving both at 0.
                              code = responseJSON.getString(FIELD_CODE);
                              codeResolver = new CodeResolver(code);
                              id = responseJSON.optLong(FIELD_ID);
                              server_id = responseJSON.optLong(FIELD_SERVER_ID);

                              // The three checks are separate ifs, not else-if, so for a code
                              // matching more than one, the last matching branch decides the
                              // message and status.
                              if (codeResolver.isCritical()) {
                                        message = "Błąd krytyczny!!! Nie powinien wystąpić w produkcyjnej wersji serwera. Informacja z serwera: " + responseJSON.toString();
                                        error = true;
                              }

                              if (codeResolver.isSuccess()) {
                                        message = "Udało się! Success.";
                                        error = false;
                              }

                              if (codeResolver.isError()) {
                                        // Every branch ends as a failure; only
                                        // RECORD_ALREADY_EXIST sets needModifying. A reason not in
                                        // the map goes to default.
                                        CodeNames reason = CodeResolver.lastThreeCharsDescription.get(codeResolver.getLastThreeChars());
                                        // Switching on a null enum throws NullPointerException,
                                        // hence the substitution.
                                        switch (reason != null ? reason : CodeNames.ERROR) {
                                                  case RECORD_NOT_FOUND:
                                                            message = "Nie ma takiego rekordu. Należy powtórzyć.";
                                                            break;
                                                  case RECORD_ALREADY_EXIST:
                                                            message = "Taki rekord już istnieje.";
                                                            needModifying = true;
                                                            break;
                                                  case BAD_ARGUMENTS:
                                                            message = "Złe argumenty przesłane do funkcji. Tabela: " + codeResolver.getTable();
                                                            break;
                                                  case SUBJECT_ID_NOT_EXIST:
                                                            message = "Taki temat nie istnieje.";
                                                            break;
                                                  case TABLET_NOT_EXIST:
                                                            message = "Taki tablet nie istnieje lub nie jest przypisany.";
                                                            break;
                                                  case TABLET_HAVE_NOT_OWNER:
                                                            message = "Ten tablet nie ma przypisanego użytkownika.";
                                                            break;
                                                  default:
                                                            message = "Nie rozpoznałem kodu z serwera";
                                                            break;
                                        }
                                        error = true;
                                        // The reason is wrapped in the generic failure sentence
                                        // and the server prefix, so RECORD_NOT_FOUND gives the
                                        // failure text, then "Komunikat z serwera:", then the
                                        // record-not-found sentence.
                                        message = this.MESSAGE_ERROR + " " + MESSAGE_FROM_SERVER + " " + message;
                              }
                    } catch (JSONException e) {
                              // error keeps its initial true, so a malformed reply is reported as
                              // a failure. Only JSONException is caught; any other exception
                              // propagates to the constructor's caller.
                              this.message = MESSAGE_UNKNOWN;
                              e.printStackTrace();
                    }
          }

          public long getId() {
                    return id;
          }

          public long getServer_id() {
                    return server_id;
          }

          /**
           * Fail unless a success code cleared the flag; isPass is its exact negation.
           */
          public boolean isFail() {
                    return error;
          }

          public boolean isPass() {
                    return !error;
          }

          /**
           * Set only inside the error branch, which also sets error, so a true result always comes
           * with isFail.
           */
          public boolean isNeedModifying() {
                    return needModifying;
          }
}

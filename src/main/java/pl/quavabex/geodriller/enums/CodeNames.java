/*
 * Lists status codes, from general outcome levels (SUCCESS to CRITICAL) to specific record,
 * argument and tablet conditions.
 */
package pl.quavabex.geodriller.enums;

public enum CodeNames {
    SUCCESS,
    WARNINGS,
    ERROR,
    CRITICAL,

    RECORD_ALREADY_EXIST,
    RECORD_NOT_FOUND,
    TABLE_IS_EMPTY,
    BAD_ARGUMENTS,
    SUBJECT_ID_NOT_EXIST,
    TABLET_NOT_EXIST,
    TABLET_HAVE_NOT_OWNER
}

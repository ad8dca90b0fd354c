/*
 * Defines the schema of the app's local SQLite database and rebuilds it when DB_VERSION changes.
 * Table and column names are public constants so queries elsewhere use the same strings, and the
 * COLUMNS_IN_* arrays give a full projection for each table. SQLiteOpenHelper calls onCreate when
 * the database file does not exist yet, and calls onUpgrade when the stored version is lower than
 * DB_VERSION; onUpgrade drops all ten tables and calls onCreate again. Subjects hold drills,
 * drills hold strata and at most one coordinates row, and strata hold probes. Strata also store
 * integer ids named after the dictionary tables, without declared foreign keys.
 */
package pl.quavabex.geodriller;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "geo_driller.db";
	/**
	 * Nullable INTEGER column in subjects, drills and strata, with a separate index in each of
	 * those tables for lookups by this value.
	 */
	public static final String COLUMN_SERVER_ID = "server_id"; 
	//Sekcja tabel z sondowaniami
	public static final String TABLE_SUBJECTS = "subjects";
	public static final String COLUMN_SUBJECTS_TITLE = "title";
	public static final String COLUMN_SUBJECTS_DESCRIPTION = "description";
	//Deklaracja kluczy
	public static final String COLUMN_STRATA_SECONDARY_COLOR_ID = "secondary_color_id";
	public static final String COLUMN_STRATA_GROUND_ID = "ground_id";
	public static final String COLUMN_STRATA_HUMIDITY_ID = "humidity_id";
	public static final String COLUMN_STRATA_CONCENTRATION_ID = "concentration_id";
	public static final String COLUMN_STRATA_DRILL_ID = "drill_id";
	public static final String COLUMN_DRILLS_SUBJECT_ID = "subject_id";
	public static final String COLUMN_PROBES_STRATUM_ID = "stratum_id";
	public static final String COLUMN_COORDINATES_DRILL_ID = "drill_id";
	public static final String COLUMN_SECONDARY_COLOR_MAIN_COLOR_ID = "main_color_id";
	
	//Definicja wspólnych kolumn do wykorzystania
	public static final String COLUMN_TO_SEND = "to_send";
	//Sekcja tabel z wierceniami
	public static final String TABLE_DRILLS = "drills";
	public static final String COLUMN_DRILLS_TITLE = "title";
	public static final String COLUMN_DRILLS_DESCRIPTION = "description";
	public static final String COLUMN_DRILLS_HASH = "hash";
	public static final String COLUMN_DRILLS_DATE = "date_of_drill";
	//Sekcja tabel z warstwami
	public static final String TABLE_STRATA = "strata";
	public static final String COLUMN_STRATA_HASH = "hash";
	public static final String COLUMN_STRATA_MIRROR_DRILL = "mirror_drill";
	public static final String COLUMN_STRATA_MIRROR_STABLE = "mirror_stable";
	public static final String COLUMN_STRATA_DEPTH = "depth";
	public static final String COLUMN_STRATA_DATE_OF_STRATUM = "date_of_stratum";
	public static final String COLUMN_STRATA_DESCRIPTION = "description";
	//Sekcje tabel słownikowych
	public static final String TABLE_GROUNDS = "grounds";
	public static final String COLUMN_GROUNDS_TITLE = "title";
	public static final String COLUMN_GROUNDS_ABBREVIATION = "abbreviation";
	public static final String COLUMN_GROUNDS_KIND = "kind";
	public static final String COLUMN_GROUNDS_PICTURE_PATH = "picture_path";
	public static final String COLUMN_GROUNDS_PICTURE = "picture";
	
	public static final String TABLE_HUMIDITY = "humidity";
	public static final String COLUMN_HUMIDITY_TITLE = "title";
	public static final String COLUMN_HUMIDITY_ABBREVIATION = "abbreviation";
	
	public static final String TABLE_CONCENTRATIONS = "concentrations";
	public static final String COLUMN_CONCENTRATION_TITLE = "title";
	public static final String COLUMN_CONCENTRATION_ABBREVIATION = "abbreviation";
	
	public static final String TABLE_MAIN_COLORS = "main_colors";
	public static final String COLUMN_MAIN_COLOR_TITLE = "title";
	
	public static final String TABLE_SECONDARY_COLORS = "secondary_colors";
	public static final String COLUMN_SECONDARY_COLOR_TITLE = "title";
	
	public static final String TABLE_PROBES = "probes";
	public static final String COLUMN_PROBES_HASH = "hash";
	public static final String COLUMN_PROBES_NR = "nr";
	public static final String COLUMN_PROBES_DEPTH = "depth";
	
	public static final String TABLE_COORDINATES = "coordinates";
	public static final String COLUMN_COORDINATES_X = "x";
	public static final String COLUMN_COORDINATES_Y = "y";
	public static final String COLUMN_COORDINATES_H = "h";
	public static final String COLUMN_COORDINATES_KM = "km";
	
	//Tablice ze wszystkimi kolumnami w tabelach (do przeszukiwań)
	public static String[] COLUMNS_IN_SUBJECT = new String[] {
	    BaseColumns._ID,
	    COLUMN_SERVER_ID,
	    COLUMN_SUBJECTS_TITLE,
	    COLUMN_SUBJECTS_DESCRIPTION
	};
	/**
	 * The order here differs from the CREATE TABLE order, with hash before date_of_drill. A cursor
	 * built from this projection follows this array's order, so reading columns through
	 * getColumnIndex keeps callers independent of either order.
	 */
	public static String[] COLUMNS_IN_DRILL = new String[] {
		BaseColumns._ID,
		COLUMN_SERVER_ID,
		COLUMN_DRILLS_SUBJECT_ID,
		COLUMN_DRILLS_TITLE,
		COLUMN_DRILLS_DESCRIPTION,
		COLUMN_DRILLS_HASH,
		COLUMN_DRILLS_DATE,
		COLUMN_TO_SEND
	};
	public static String[] COLUMNS_IN_STRATA = new String[] {
		BaseColumns._ID,
		COLUMN_SERVER_ID,
		COLUMN_STRATA_DRILL_ID,
		COLUMN_STRATA_GROUND_ID,
		COLUMN_STRATA_HUMIDITY_ID,
		COLUMN_STRATA_CONCENTRATION_ID,
		COLUMN_STRATA_SECONDARY_COLOR_ID,
		COLUMN_STRATA_MIRROR_DRILL,
		COLUMN_STRATA_MIRROR_STABLE,
		COLUMN_STRATA_DEPTH,
		COLUMN_STRATA_HASH,
		COLUMN_STRATA_DESCRIPTION,
		COLUMN_STRATA_DATE_OF_STRATUM,
		COLUMN_TO_SEND
	};
	/**
	 * Includes the picture BLOB, so every query using this projection loads the image bytes of
	 * each matched row.
	 */
	public static String[] COLUMNS_IN_GROUNDS = new String[] {
		BaseColumns._ID,
		COLUMN_GROUNDS_TITLE,
		COLUMN_GROUNDS_ABBREVIATION,
		COLUMN_GROUNDS_KIND,
		COLUMN_GROUNDS_PICTURE_PATH,
		COLUMN_GROUNDS_PICTURE
	};
	public static String[] COLUMNS_IN_HUMIDITY = new String[] {
		BaseColumns._ID,
		COLUMN_HUMIDITY_TITLE,
		COLUMN_HUMIDITY_ABBREVIATION
	};
	public static String[] COLUMNS_IN_CONCENTRATIONS = new String[] {
		BaseColumns._ID,
		COLUMN_CONCENTRATION_TITLE,
		COLUMN_CONCENTRATION_ABBREVIATION
	};
	public static String[] COLUMNS_IN_MAIN_COLORS = new String[] {
		BaseColumns._ID,
		COLUMN_MAIN_COLOR_TITLE
	};
	public static String[] COLUMNS_IN_SECONDARY_COLORS = new String[] {
		BaseColumns._ID,
		COLUMN_SECONDARY_COLOR_MAIN_COLOR_ID,
		COLUMN_SECONDARY_COLOR_TITLE
	};
	public static String[] COLUMNS_IN_PROBES = new String[] {
		BaseColumns._ID,
		COLUMN_PROBES_STRATUM_ID,
		COLUMN_PROBES_NR,
		COLUMN_PROBES_DEPTH,
		COLUMN_PROBES_HASH,
		COLUMN_TO_SEND
	};
	public static String[] COLUMNS_IN_COORDINATES = new String[] {
		BaseColumns._ID,
		COLUMN_COORDINATES_DRILL_ID,
		COLUMN_COORDINATES_X,
		COLUMN_COORDINATES_Y,
		COLUMN_COORDINATES_H,
		COLUMN_COORDINATES_KM,
		COLUMN_TO_SEND
	};
	
	//Inicjalizacja zmiennej licznika aktualizacji bazy danych

	private static int DB_VERSION = 70;

	public DbHelper() {
		super(GeoDriller.getAppContext(), DB_NAME, null, DB_VERSION);
	}
	/**
	 * The context argument is not used. Like the other two constructors, this one opens the
	 * database through GeoDriller.getAppContext().
	 */
	public DbHelper(Context context) {
		super(GeoDriller.getAppContext(), DB_NAME, null, DB_VERSION);
		
	}
	/**
	 * Opens the file named dbName instead of geo_driller.db, with the same version and schema.
	 */
	public DbHelper(Context context, String dbName) {
		super(GeoDriller.getAppContext(), dbName, null, DB_VERSION);
	}

	/**
	 * Runs only when the database file is first created, and SQLiteOpenHelper wraps it in a
	 * transaction, so a failing statement leaves no partial schema. Each table and index is passed
	 * to its own execSQL call because execSQL runs a single statement. SQLite checks the FOREIGN
	 * KEY clauses below only when foreign key support is switched on for the connection, and this
	 * class does not switch it on.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Because of UNIQUE on title with ON CONFLICT IGNORE, inserting a second subject with an
		// existing title is skipped without an error. The first row, with its _id, stays.
		String sqlCreate = "CREATE TABLE " + TABLE_SUBJECTS + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ COLUMN_SERVER_ID + " INTEGER, "
				+ COLUMN_SUBJECTS_TITLE + " TEXT NOT NULL, "
				+ COLUMN_SUBJECTS_DESCRIPTION + " TEXT, "
				+ "UNIQUE (" + COLUMN_SUBJECTS_TITLE + ") ON CONFLICT IGNORE); ";
		db.execSQL(sqlCreate);
		// Index names are shared by the whole database and several tables index server_id, so each
		// name is built as table_column_idx, here subjects_server_id_idx.
		sqlCreate = "CREATE INDEX " + TABLE_SUBJECTS + "_" + COLUMN_SERVER_ID + "_idx ON " + TABLE_SUBJECTS + " (" + COLUMN_SERVER_ID + "); ";
		db.execSQL(sqlCreate);
		
		// A drill must name a subject_id, while titles may repeat; a row whose hash already exists
		// is dropped silently. to_send has DEFAULT 1 here, as in strata, probes and coordinates,
		// so a row inserted without that value is stored with 1.
		sqlCreate = "CREATE TABLE " + TABLE_DRILLS + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_SERVER_ID + " INTEGER, "
				+ COLUMN_DRILLS_SUBJECT_ID + " INTEGER NOT NULL, "
				+ COLUMN_DRILLS_TITLE + " TEXT NOT NULL, "
				+ COLUMN_DRILLS_DESCRIPTION + " TEXT, "
				+ COLUMN_DRILLS_DATE + " TEXT NOT NULL, "
				+ COLUMN_DRILLS_HASH + " INTEGER NOT NULL, "
				+ COLUMN_TO_SEND + " INTEGER DEFAULT 1, "
				+ "UNIQUE (" + COLUMN_DRILLS_HASH + ") ON CONFLICT IGNORE, "
				+ "FOREIGN KEY (" + COLUMN_DRILLS_SUBJECT_ID +
                	") REFERENCES " + TABLE_SUBJECTS + "(" + BaseColumns._ID + ")); ";
		db.execSQL(sqlCreate);
		sqlCreate = "CREATE INDEX " + TABLE_DRILLS + "_" + COLUMN_DRILLS_TITLE + "_idx ON " + TABLE_DRILLS + " (" + COLUMN_DRILLS_TITLE + "); ";
		db.execSQL(sqlCreate);
		sqlCreate = "CREATE INDEX " + TABLE_DRILLS + "_" + COLUMN_DRILLS_HASH + "_idx ON " + TABLE_DRILLS + " (" + COLUMN_DRILLS_HASH + "); ";
		db.execSQL(sqlCreate);
		sqlCreate = "CREATE INDEX " + TABLE_DRILLS + "_" + COLUMN_SERVER_ID + "_idx ON " + TABLE_DRILLS + " (" + COLUMN_SERVER_ID + "); ";
		db.execSQL(sqlCreate);
		// Only drills, strata and probes get an index on to_send; coordinates has the column but
		// no index on it.
		sqlCreate = "CREATE INDEX " + TABLE_DRILLS + "_" + COLUMN_TO_SEND + "_idx ON " + TABLE_DRILLS + " (" + COLUMN_TO_SEND + "); ";
		db.execSQL(sqlCreate);
		
		// drill_id is NOT NULL and references drills. The ground, humidity, concentration and
		// secondary colour ids are nullable and have no FOREIGN KEY clause, so SQLite accepts any
		// integer or NULL in them. A duplicate hash is ignored, as in drills.
		sqlCreate = "CREATE TABLE " + TABLE_STRATA + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_SERVER_ID + " INTEGER, "
				+ COLUMN_STRATA_DRILL_ID + " INTEGER NOT NULL, "
				+ COLUMN_STRATA_GROUND_ID + " INTEGER, "
				+ COLUMN_STRATA_HUMIDITY_ID + " INTEGER, "
				+ COLUMN_STRATA_CONCENTRATION_ID + " INTEGER, "
				+ COLUMN_STRATA_SECONDARY_COLOR_ID + " INTEGER, "
				+ COLUMN_STRATA_MIRROR_DRILL + " REAL, "
				+ COLUMN_STRATA_MIRROR_STABLE + " REAL, "
				+ COLUMN_STRATA_DEPTH + " REAL NOT NULL, "
				+ COLUMN_STRATA_HASH + " INTEGER NOT NULL, "
				+ COLUMN_STRATA_DESCRIPTION + " TEXT, "
				+ COLUMN_STRATA_DATE_OF_STRATUM + " TEXT NOT NULL, "
				+ COLUMN_TO_SEND + " INTEGER DEFAULT 1, "
				+ "UNIQUE (" + COLUMN_STRATA_HASH + ") ON CONFLICT IGNORE, "
				+ "FOREIGN KEY (" + COLUMN_STRATA_DRILL_ID +
                	") REFERENCES " + TABLE_DRILLS + "(" + BaseColumns._ID + ")); ";
		db.execSQL(sqlCreate);
		sqlCreate = "CREATE INDEX " + TABLE_STRATA + "_" + COLUMN_STRATA_HASH + "_idx ON " + TABLE_STRATA + " (" + COLUMN_STRATA_HASH + "); ";
		db.execSQL(sqlCreate);
		sqlCreate = "CREATE INDEX " + TABLE_STRATA + "_" + COLUMN_STRATA_DEPTH + "_idx ON " + TABLE_STRATA + " (" + COLUMN_STRATA_DEPTH + "); ";
		db.execSQL(sqlCreate);
		sqlCreate = "CREATE INDEX " + TABLE_STRATA + "_" + COLUMN_SERVER_ID + "_idx ON " + TABLE_STRATA + " (" + COLUMN_SERVER_ID + "); ";
		db.execSQL(sqlCreate);
		sqlCreate = "CREATE INDEX " + TABLE_STRATA + "_" + COLUMN_TO_SEND + "_idx ON " + TABLE_STRATA + " (" + COLUMN_TO_SEND + "); ";
		db.execSQL(sqlCreate);
		
		// Titles are unique with ON CONFLICT IGNORE, so inserting the same list of grounds again
		// adds no rows.
		sqlCreate = "CREATE TABLE " + TABLE_GROUNDS + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_GROUNDS_TITLE + " TEXT NOT NULL, "
				+ COLUMN_GROUNDS_ABBREVIATION + " TEXT, "
				+ COLUMN_GROUNDS_KIND + " TEXT, "
				+ COLUMN_GROUNDS_PICTURE_PATH + " TEXT, "
				+ COLUMN_GROUNDS_PICTURE + " BLOB, "
				+ "UNIQUE (" + COLUMN_GROUNDS_TITLE + ") ON CONFLICT IGNORE ); ";
		db.execSQL(sqlCreate);
		sqlCreate = "CREATE INDEX " + TABLE_GROUNDS + "_" + COLUMN_GROUNDS_TITLE + "_idx ON " + TABLE_GROUNDS + " (" + COLUMN_GROUNDS_TITLE + "); ";
		db.execSQL(sqlCreate);
		
		// Humidity, concentrations and main_colors declare no UNIQUE constraint. Inserting the
		// same title twice therefore stores two rows with different _id values.
		sqlCreate = "CREATE TABLE " + TABLE_HUMIDITY + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_HUMIDITY_TITLE + " TEXT NOT NULL, "
				+ COLUMN_HUMIDITY_ABBREVIATION + " TEXT); ";
		db.execSQL(sqlCreate);
		
		sqlCreate = "CREATE TABLE " + TABLE_CONCENTRATIONS + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_CONCENTRATION_TITLE + " TEXT NOT NULL, "
				+ COLUMN_CONCENTRATION_ABBREVIATION + " TEXT); ";
		db.execSQL(sqlCreate);
		
		sqlCreate = "CREATE TABLE " + TABLE_MAIN_COLORS + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_MAIN_COLOR_TITLE + " TEXT NOT NULL); ";
		db.execSQL(sqlCreate);
		sqlCreate = "CREATE INDEX " + TABLE_MAIN_COLORS + "_" + COLUMN_MAIN_COLOR_TITLE + "_idx ON " + TABLE_MAIN_COLORS + " (" + COLUMN_MAIN_COLOR_TITLE + "); ";
		db.execSQL(sqlCreate);
		
		// The title is unique across the whole table, not per main colour. If a title is already
		// stored under main_color_id 1, inserting the same title under main_color_id 2 is silently
		// ignored.
		sqlCreate = "CREATE TABLE " + TABLE_SECONDARY_COLORS + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_SECONDARY_COLOR_MAIN_COLOR_ID + " INTEGER, "
				+ COLUMN_SECONDARY_COLOR_TITLE + " TEXT NOT NULL, "
				+ "UNIQUE (" + COLUMN_SECONDARY_COLOR_TITLE + ") ON CONFLICT IGNORE, "
				+ "FOREIGN KEY (" + COLUMN_SECONDARY_COLOR_MAIN_COLOR_ID +
	            	") REFERENCES " + TABLE_MAIN_COLORS + "(" + BaseColumns._ID + ")); ";
		db.execSQL(sqlCreate);
		
		// nr is stored as TEXT, so ordering by it compares strings: "10" sorts before "9". Each
		// probe must reference a stratum, and a duplicate hash is ignored.
		sqlCreate = "CREATE TABLE " + TABLE_PROBES + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_PROBES_STRATUM_ID + " INTEGER NOT NULL, "
				+ COLUMN_PROBES_NR + " TEXT NOT NULL, "
				+ COLUMN_PROBES_DEPTH + " REAL NOT NULL, "
				+ COLUMN_PROBES_HASH + " INTEGER NOT NULL, "
				+ COLUMN_TO_SEND + " INTEGER DEFAULT 1, "
				+ "UNIQUE (" + COLUMN_PROBES_HASH + ") ON CONFLICT IGNORE, "
				+ "FOREIGN KEY (" + COLUMN_PROBES_STRATUM_ID +
						") REFERENCES " + TABLE_STRATA + "(" + BaseColumns._ID + ")); ";
		db.execSQL(sqlCreate);
		sqlCreate = "CREATE INDEX " + TABLE_PROBES + "_" + COLUMN_TO_SEND + "_idx ON " + TABLE_PROBES + " (" + COLUMN_TO_SEND + "); ";
		db.execSQL(sqlCreate);
		sqlCreate = "CREATE INDEX " + TABLE_PROBES + "_" + COLUMN_PROBES_HASH + "_idx ON " + TABLE_PROBES + " (" + COLUMN_PROBES_HASH + "); ";
		db.execSQL(sqlCreate);
		
		// drill_id is UNIQUE without an ON CONFLICT clause, so SQLite's default ABORT applies. A
		// second insert for the same drill fails with a constraint error instead of being skipped,
		// so changing a drill's coordinates needs an update of the existing row.
		sqlCreate = "CREATE TABLE " + TABLE_COORDINATES + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_COORDINATES_DRILL_ID + " INTEGER UNIQUE NOT NULL, "
				+ COLUMN_COORDINATES_X + " REAL, "
				+ COLUMN_COORDINATES_Y + " REAL, "
				+ COLUMN_COORDINATES_H + " REAL, "
				+ COLUMN_COORDINATES_KM + " REAL, "
				+ COLUMN_TO_SEND + " INTEGER DEFAULT 1, "
				+ "FOREIGN KEY (" + COLUMN_COORDINATES_DRILL_ID +
						") REFERENCES " + TABLE_DRILLS + "(" + BaseColumns._ID + ")); ";
		db.execSQL(sqlCreate);
		sqlCreate = "CREATE INDEX " + TABLE_COORDINATES + "_" + COLUMN_COORDINATES_DRILL_ID + "_idx ON " + TABLE_COORDINATES + " (" + COLUMN_COORDINATES_DRILL_ID + "); ";
		db.execSQL(sqlCreate);
	}

	/**
	 * The old and new version numbers are not read, so any rise in DB_VERSION drops every table.
	 * This erases all local rows, including those still marked to_send = 1. Dropping a table also
	 * drops its indexes, which lets onCreate create the same index names again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try{
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBJECTS + ";");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_DRILLS + ";");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_STRATA + ";");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUNDS + ";");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_HUMIDITY + ";");
	        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONCENTRATIONS + ";");
	        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MAIN_COLORS + ";");
	        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SECONDARY_COLORS + ";");
	        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROBES + ";");
	        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COORDINATES + ";");
		} catch (SQLException e){
			// A failed drop is only logged, and onCreate still runs afterwards. Its CREATE TABLE
			// statements have no IF NOT EXISTS, so a table left behind makes onCreate throw.
			e.printStackTrace();
			Log.d(GeoDrillerActivity.MARKER, "Źle usunął stare dane!");
		}
		onCreate(db);
	}

}

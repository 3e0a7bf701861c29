/*
 * Holds the single open SQLite connection for the app and wraps queries over it. The first
 * getInstance call builds a DbHelper by reflection with the shared Activity context, then opens
 * the writable database, which creates the tables on first use. The Files table maps each remote
 * URL and MIME type to the local path of its saved copy. Enum constants double as column
 * definitions for DbHelper's table builder.
 */
package garriRel.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import garriRel.ContentCenter.ContentRequest;
import garriRel.Helper.Develop;
import garriRel.Helper.UniversalGetter;
import garriRel.Utils.RGBColor;

import java.util.Timer;

import org.json.JSONArray;

public class DatabaseCenter {

	public static final int DB_VERSION = 1;
	private static final String DB_NAME = "GarleNo.data";

	private DbHelper databaseHelper;
	private final SQLiteDatabase connection;
	private int currentTransactionID = -1;
	private Timer transactionTimeoutTimer = null;

	protected static DatabaseCenter instance = null;

	public static boolean hasBeenInstantiated() {
		return instance != null;
	}

	/**
	 * The constructor stores itself in instance, so the result of new is not needed here.
	 */
	public static synchronized DatabaseCenter getInstance() {
		if (instance == null)
			new DatabaseCenter();

		return instance;
	}

	protected DatabaseCenter() {
		this(DbHelper.class);
	}

	protected DatabaseCenter(Class<? extends DbHelper> databaseHelperClass) {

		Develop.log(getClass(), "CLASS: " + databaseHelperClass);

		instance = this;

		try {
			// The helper class must declare a constructor taking exactly (Context, String,
			// CursorFactory, Integer); the boxed Integer is why DbHelper takes Integer rather than
			// int.
			databaseHelper = (DbHelper) databaseHelperClass
					.getDeclaredConstructor(Context.class, String.class,
							SQLiteDatabase.CursorFactory.class, Integer.class)
					.newInstance(UniversalGetter.getContext(), 	DB_NAME, null, DB_VERSION);
		} catch (Exception e) {
			databaseHelper = null;
			e.printStackTrace();
			// No half-built instance stays shared
			instance = null;
			throw new RuntimeException(e);
		}

		// Opening for writing runs DbHelper.onCreate when the database file does not exist yet.
		connection = databaseHelper.getWritableDatabase();

	}

	public Cursor retrieveFilesLocations() {
		String sql = "SELECT * FROM "+ Files.class.getSimpleName();
		return connection.rawQuery(sql, null);
	}
	
	public void setLocalFilePath(ContentRequest request, String localPath) {
		// Both the remote URL and the local path are UNIQUE, so a clash on either replaces the old
		// row, which then gets a new FIL_ID.
		String sql = 	"INSERT OR REPLACE INTO "+ 
				Files.class.getSimpleName()+ " ("+ Files.FIL_LocalPath +","+ Files.FIL_RemoteUrl +","+ Files.FIL_MIME +")" +
						"VALUES(?,?,?)";
		connection.execSQL(sql,new String[]{localPath,request.url,request.mime.toString()});
	}
	

	public void removeLocalFilePath(ContentRequest request) {
		String sql = 	"DELETE FROM "+ 
				Files.class.getSimpleName()+ " WHERE "+ Files.FIL_RemoteUrl +"= ? AND "+ Files.FIL_MIME +" = ?";
		connection.execSQL(sql,new String[]{request.url,request.mime.toString()});
	}
	

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return connection.rawQuery(sql, selectionArgs);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		connection.execSQL(sql, bindArgs);
	}

	/**
	 * Reads the AUTOINCREMENT counter SQLite keeps in sqlite_sequence; a table with no row there
	 * yields 0.
	 */
	public long getLastInsertId(String tableName) {
		long index = 0;

		Cursor cursor = connection.query("sqlite_sequence", new String[] { "seq" }, "name = ?", new String[] { tableName }, null, null, null, null);

		if (cursor.moveToFirst()) {
			index = cursor.getLong(cursor.getColumnIndex("seq"));
		}
		cursor.close();

		return index;
	}

	public void beginTransaction() {
		connection.beginTransaction();
	}

	/**
	 * Without setTransactionSuccessful, endTransaction rolls back every change made since
	 * beginTransaction.
	 */
	public void endTransaction(boolean successful) {

		if (successful)
			connection.setTransactionSuccessful();

		connection.endTransaction();

	}

	public long getLastUpdate(Class x, Object id) {
		
		
		
		return 0l;

	}

	public void saveOrUpdate(Object object) {
		new Thread(new Runnable() {
			@Override
			public void run() {

			}
		}).start();
	}

	/**
	 * Each constant name is a column of the Files table and init holds its type and constraints.
	 */
	public static enum Files implements DbHelperCreator {
		FIL_ID("INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT NULL"), FIL_RemoteUrl("CHAR(254) UNIQUE"), FIL_LocalPath("CHAR(254) UNIQUE"), FIL_MIME("VARCHAR(50)"), FIL_TMS("DATETIME");

		public String init = "";

		private Files(final String init) {
			this.init = init;
		}

		@Override
		public String getInit() {
			return init;
		}

	}






















	protected interface DbHelperCreator {
		public String getInit();
	}

	protected enum ClassesEnum {

		STRING(String.class),
		RGBCOLOR(RGBColor.class),
		INTEGER(Integer.class),
		FLOAT(Float.class),
		DOUBLE(Double.class),
		JSONARRAY(JSONArray.class),
		LONG(Long.class);
		
		private Class enumClass = null;

		private ClassesEnum(Class enumClass) {
			this.enumClass = enumClass;
		}

		/**
		 * Resolves a fully qualified class name to its constant, e.g. "java.lang.Long" gives LONG;
		 * unknown names and classes not listed, such as java.lang.Boolean, give STRING.
		 */
		public static ClassesEnum getClassEnumFromString(String enumStringClass){
			Class currentSettingClass;

			try {
				currentSettingClass = Class.forName(enumStringClass);
			} catch (ClassNotFoundException e) {
				currentSettingClass = String.class;
			}

			for (ClassesEnum current : values()) {
				if(current.getInnerClass().equals(currentSettingClass))
					return current;
			}

			return STRING;
		}

		public Class getInnerClass(){
			return enumClass;
		}

	}




}

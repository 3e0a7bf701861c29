/*
 * Creates the app's SQLite schema from enums whose constants describe columns. createFromEnum
 * turns such an enum into a CREATE TABLE statement, and onCreate runs it for the Files table when
 * the database is first opened. createTrigger builds an insert trigger that stamps a timestamp
 * column.
 */
package garriRel.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import garriRel.Helper.Develop;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper{

	

	protected DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, Integer version) {
		super(context, name, factory, version);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
		
	}

	/**
	 * For Files this gives "CREATE TABLE Files ( FIL_ID INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT
	 * NULL,FIL_RemoteUrl CHAR(254) UNIQUE,...)", with constants in declaration order.
	 */
	protected String createFromEnum(Class<? extends DatabaseCenter.DbHelperCreator> enumClass){

		StringBuffer sql = new StringBuffer("CREATE TABLE ");
		sql.append(enumClass.getSimpleName()+ " ( ");

		try {

			final Method m = enumClass.getDeclaredMethod("values",null);
			if(m != null){
				Object[] objects = (Object[]) m.invoke(null,null);
				boolean doneFirst = false;
				for (Object obj : objects) {

					if(doneFirst)
						sql.append(",");

					// A constant named _EXTRA adds only its init text, so it can carry a
					// table-level clause instead of a column.
					if(!obj.toString().equals("_EXTRA")){
						sql.append(obj.toString());
						sql.append(" ");
					}

					final Method mObj = enumClass.getDeclaredMethod("getInit",null);
					if (mObj != null) {

						final String initString = (String) mObj.invoke(obj,null);
						sql.append(initString);

					}

					doneFirst = true;
				}
			}

		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// Reflection failures are only printed; the closing parenthesis is still added and the
		// partial statement returned.
		sql.append(")");
		return sql.toString();

	}

	/**
	 * Takes the first public field ending in TMS and the first ending in ID; for Files that is
	 * FIL_TMS and FIL_ID, so each inserted row gets datetime('now'). Either one missing gives an
	 * empty string.
	 */
	protected String createTrigger(Class<? extends DatabaseCenter.DbHelperCreator> enumClass){

		final String name = enumClass.getSimpleName();
		String tmsField = "";

		String ID = "";

		Field[] fields = enumClass.getFields();

		for (Field field : fields) {
			if(field.getName().endsWith("TMS")){
				tmsField = field.getName();
				break;
			}
		}

		if(!tmsField.equals("")){
			for (Field field : fields) {
				if(field.getName().endsWith("ID")){
					ID = field.getName();
					break;
				}
			}

			if(!ID.equals("")){
				return "CREATE TRIGGER TMS_"+ name +" AFTER INSERT ON "+ name +" BEGIN " +
						"UPDATE "+ name +" SET "+ tmsField +" = datetime('now') WHERE "+ ID +" = new."+ ID +"; " +
						"END;";
			} else return "";

		}else return "";
	}

	/**
	 * SQLiteOpenHelper calls this once, when the database file is new, before the connection is
	 * handed back.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		try {
			
		List<String> queries = new ArrayList<String>();

		queries.add(createFromEnum(DatabaseCenter.Files.class));
		

		Develop.log(getClass(), "Query per la creazione del database:");
		for (String query : queries) {
			Develop.log(getClass(), query);
			db.execSQL(query);
		}
		Develop.log(getClass(), "Database creato con successo");

		} catch (Exception e) {
			// Thrown on, so the creation is rolled back and tried again at the next open
			throw new RuntimeException(e);
		}

	}


}

/*
 * Singleton over the app database. Settings are stored as text with their class name and rebuilt
 * on read. The sync methods replace the heading and wrong-operator lists wholesale, and favourites
 * are downloaded and swapped in one transaction. The session string is fetched once and kept in
 * memory. VNPDbHelper creates the four tables from the column enums below, whose names the queries
 * here use verbatim.
 */
package GarleNo;

import Configs.ConfigsWithDefaults;

import VNPObjects.Edizione;
import VNPObjects.Pagina;
import VNPObjects.Testata;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import garriRel.ContentCenter.ContentCenter;
import garriRel.ContentCenter.ContentRequest;
import garriRel.ContentCenter.MIME;
import garriRel.Database.DatabaseCenter;
import garriRel.Database.DbHelper;
import garriRel.Helper.Develop;
import garriRel.Utils.RGBColor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DatabaseCenter dell'app: impostazioni tipizzate, testate, operatori mobili, sessione e preferiti.
 */
public class VNPDatabaseCenter extends DatabaseCenter {

	/**
	 * Cached for the object's lifetime; null means not fetched yet, or the last fetch returned
	 * nothing.
	 */
	private String session = null;

	private VNPDatabaseCenter() {
		super(VNPDbHelper.class);
	}

	/**
	 * The constructor stores itself in instance, as in DatabaseCenter.
	 */
	public static synchronized VNPDatabaseCenter getInstance() {
		// A null instance, or one of the base DatabaseCenter type, fails this test and is replaced
		// by a new VNPDatabaseCenter.
		if (!(instance instanceof VNPDatabaseCenter))
			new VNPDatabaseCenter();

		return (VNPDatabaseCenter) instance;
	}

	/* ------------------------------ Settings ------------------------------ */

	public Object getSetting(String key) {
		return getSetting(key, null);
	}

	public Object getSetting(ConfigsWithDefaults config) {
		// The config's own default applies only when the key is absent.
		return getSetting(config.getKey(), config.getDefault());
	}

	/**
	 * The stored value converted back to the class it was stored with (RGBColor, Integer, Float,
	 * Double, Long, JSONArray; any other class as its text). An absent key gives def, a key stored
	 * with null gives null.
	 */
	public Object getSetting(String key, Object def) {
		// SET_Key is unique, so at most one row can match.
		Cursor c = rawQuery("SELECT SET_Value, SET_Class FROM Settings WHERE SET_Key = ?", new String[] { key });
		try {
			if (!c.moveToFirst())
				return def;
			final String value = c.getString(0);
			if (value == null)
				return null;
			// SET_Class holds the class name setSetting wrote, and that name picks the conversion.
			switch (ClassesEnum.getClassEnumFromString(c.getString(1))) {
			case RGBCOLOR:
				return new RGBColor(value);
			case INTEGER:
				return Integer.valueOf(value);
			case FLOAT:
				return Float.valueOf(value);
			case DOUBLE:
				return Double.valueOf(value);
			case LONG:
				return Long.valueOf(value);
			// Text that no longer parses as an array comes back as the plain string.
			case JSONARRAY:
				try {
					return new JSONArray(value);
				} catch (JSONException e) {
					return value;
				}
			default:
				return value;
			}
		} finally {
			c.close();
		}
	}

	/**
	 * INSERT OR REPLACE relies on the unique SET_Key, so writing a key again swaps the old row for
	 * the new one. For example, 5 is stored as "5" with "java.lang.Integer".
	 */
	public void setSetting(String key, Object value) {
		execSQL("INSERT OR REPLACE INTO Settings (SET_Key, SET_Value, SET_Class) VALUES (?,?,?)",
				new Object[] { key, value == null ? null : value.toString(), value == null ? null : value.getClass().getName() });
	}

	public boolean isCustomFontEnabled() {
		// A missing setting gives "null" through String.valueOf, which parses as false; only
		// "true", in any letter case, gives true.
		return Boolean.parseBoolean(String.valueOf(getSetting("customFontEnabled")));
	}

	public String getFontName() {
		return (String) getSetting(ConfigsWithDefaults.FONT);
	}

	public boolean changeEditionLayoutOnTop() {
		return Boolean.parseBoolean(String.valueOf(getSetting("changeEditionLayoutOnTop")));
	}

	/* ------------------------------ Testate ------------------------------- */

	/**
	 * Each row is [dir, value (label), homePurchase]; replaces the stored ones keeping the order.
	 * null (checksum "ok") keeps them.
	 */
	public void syncTestate(List<List<String>> testate) {
		// Null leaves the table untouched; an empty list, by contrast, deletes every heading.
		if (testate == null)
			return;
		execSQL("DELETE FROM Testate", new Object[] {});
		// Each row must carry exactly three values, one for each placeholder, in dir, value,
		// homePurchase order.
		for (List<String> t : testate)
			execSQL("INSERT INTO Testate (TES_Dir, TES_Value, TES_HomePurchase) VALUES (?,?,?)", t.toArray());
	}

	public List<Testata> getTestate() {
		final List<Testata> testate = new ArrayList<Testata>();
		// Ordering by the autoincrement ID returns headings in the order syncTestate inserted
		// them.
		Cursor c = rawQuery("SELECT TES_Dir, TES_Value FROM Testate ORDER BY TES_ID", null);
		while (c.moveToNext())
			testate.add(new Testata(c.getString(0), c.getString(1)));
		c.close();
		return testate;
	}

	/** The first heading, or null when none is stored. */
	public Testata getMainHeading() {
		final List<Testata> testate = getTestate();
		return testate.isEmpty() ? null : testate.get(0);
	}

	/** The stored heading with the directory of the wrapped one, or null. */
	public Testata getTestata(Testata wrapped) {
		final List<Testata> testate = getTestate();
		// indexOf compares through Testata.equals.
		final int i = testate.indexOf(wrapped);
		return i < 0 ? null : testate.get(i);
	}

	/** Each row is [name, mcc, mnc]; null keeps the stored ones. */
	public void syncWrongMobileOperators(List<List<String>> operators) {
		if (operators == null)
			return;
		// Stored operators are replaced by the new list as a whole.
		execSQL("DELETE FROM WrongMobileOperators", new Object[] {});
		for (List<String> o : operators)
			execSQL("INSERT INTO WrongMobileOperators (WMO_Name, WMO_Mcc, WMO_Mnc) VALUES (?,?,?)", o.toArray());
	}

	/* ------------------------- Sessione e cookie -------------------------- */

	public void addCookiesToSyncer(android.webkit.CookieManager cookieManager) {
		// The store maps domain to cookie name to a map that holds the value under the cookie's
		// own name.
		final Map<String, Map<String, Map<String, String>>> store = ContentCenter.getInstance().getCookieManager().getCookieStore();
		// For example, domain "a.com" with cookie "sid" whose map has "sid" -> "x" is passed on as
		// setCookie("a.com", "sid=x").
		for (Map.Entry<String, Map<String, Map<String, String>>> domain : store.entrySet())
			for (Map.Entry<String, Map<String, String>> cookie : domain.getValue().entrySet())
				cookieManager.setCookie(domain.getKey(), cookie.getKey() + "=" + cookie.getValue().get(cookie.getKey()));
	}

	/**
	 * Asks the GetSession URL once (synchronously) and keeps the answer until invalidateSession.
	 */
	public String getSession() {
		if (session == null) {
			final ContentRequest request = new ContentRequest();
			request.url = (String) getSetting(ConfigsWithDefaults.GETSESSION);
			request.mime = MIME.TEXT;
			request.syncRequest = true;
			request.cache = ContentRequest.CacheStates.NOCACHE;
			final Object result = ContentCenter.getInstance().newRequest(request);
			// A null answer leaves session null, so the next call asks again; trim drops
			// surrounding whitespace such as a trailing newline.
			if (result != null)
				session = result.toString().trim();
			Develop.log(getClass(), "SESSION: " + session);
		}
		return session;
	}

	public void invalidateSession() {
		// The next getSession call will fetch a fresh one.
		session = null;
	}

	/* ------------------------------ Preferiti ----------------------------- */

	/**
	 * Downloads the favourite pages of the logged user (key "urlPreferiti", "$1" = user id) and
	 * replaces the stored ones in one transaction.
	 */
	public void syncPreferiti() {
		final ContentRequest request = new ContentRequest();
		request.url = getSetting("urlPreferiti").toString().replace("$1", User.getInstance().getUserID());
		request.mime = MIME.JSON;
		request.syncRequest = true;
		request.cache = ContentRequest.CacheStates.NOCACHE;
		final Object result = ContentCenter.getInstance().newRequest(request);
		// Failed downloads and non-array answers keep the stored favourites as they are.
		if (!(result instanceof JSONArray))
			return;
		final JSONArray preferiti = (JSONArray) result;

		// ok turns true only after every row is inserted, and it is what endTransaction receives.
		boolean ok = false;
		beginTransaction();
		try {
			// Old rows are deleted inside the same transaction as the new inserts.
			execSQL("DELETE FROM Preferiti", new Object[] {});
			for (int i = 0; i < preferiti.length(); i++) {
				final JSONObject p = preferiti.getJSONObject(i);
				// edizione, testata and pagina are required and throw JSONException when missing;
				// label and thumb default to empty strings.
				execSQL("INSERT INTO Preferiti (PRE_Edizione, PRE_Label, PRE_Testata, PRE_Pagina, PRE_Thumb) VALUES (?,?,?,?,?)",
						new Object[] { p.getString("edizione"), p.optString("label"), p.getString("testata"), p.getInt("pagina"), p.optString("thumb") });
			}
			ok = true;
		} catch (JSONException e) {
			// A bad entry stops the loop with ok still false.
			e.printStackTrace();
		} finally {
			endTransaction(ok);
		}
	}

	public List<Pagina> getPreferiti() {
		final List<Pagina> pagine = new ArrayList<Pagina>();
		final List<Testata> testate = getTestate();
		Cursor c = rawQuery("SELECT PRE_Edizione, PRE_Label, PRE_Testata, PRE_Pagina, PRE_Thumb FROM Preferiti ORDER BY PRE_ID", null);
		while (c.moveToNext()) {
			// The row's heading is matched against the current headings list.
			final int i = testate.indexOf(Testata.getWrappedTestata(c.getString(2)));
			// An unknown heading gets a new Testata with that directory and an empty label.
			final Testata testata = i < 0 ? new Testata(c.getString(2), "") : testate.get(i);
			// Favourites are rebuilt as owned editions with no edition thumb or sections; the page
			// number and page thumb come from the row.
			pagine.add(new Pagina(new Edizione(c.getString(0), c.getString(1), "", testata, true, null), c.getInt(3), c.getString(4)));
		}
		c.close();
		return pagine;
	}

	/**
	 * Only the favourites table is cleared; settings, headings and the cached session stay.
	 */
	public void cleanUserTraces() {
		execSQL("DELETE FROM Preferiti", new Object[] {});
	}

	/* ------------------------------ Tabelle ------------------------------- */

	public static class VNPDbHelper extends DbHelper {

		public VNPDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, Integer version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Files
			super.onCreate(db);

			// super.onCreate runs first. Then each table's CREATE statement is followed by its
			// trigger, and both are logged and run in the order listed.
			for (Class<? extends DbHelperCreator> table : Arrays.asList(Settings.class, Testate.class, WrongMobileOperators.class, Preferiti.class)) {
				for (String query : new String[] { createFromEnum(table), createTrigger(table) }) {
					Develop.log(getClass(), query);
					db.execSQL(query);
				}
			}
		}
	}

	public static enum Settings implements DbHelperCreator {
		/**
		 * Each constant is a column with its SQL definition; SET_Key's UNIQUE is what lets
		 * setSetting replace rows.
		 */
		SET_ID("INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT NULL"), SET_Key("VARCHAR(254) UNIQUE"), SET_Value("TEXT"), SET_Class("VARCHAR(254)"), SET_TMS("DATETIME");

		private final String init;

		private Settings(final String init) {
			this.init = init;
		}

		@Override
		public String getInit() {
			return init;
		}
	}

	public static enum Testate implements DbHelperCreator {
		/**
		 * Columns of the headings table; TES_ID order is the heading order getTestate returns.
		 */
		TES_ID("INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT NULL"), TES_Dir("VARCHAR(254)"), TES_Value("VARCHAR(254)"), TES_HomePurchase("VARCHAR(50)"), TES_TMS("DATETIME");

		private final String init;

		private Testate(final String init) {
			this.init = init;
		}

		@Override
		public String getInit() {
			return init;
		}
	}

	public static enum WrongMobileOperators implements DbHelperCreator {
		/**
		 * Columns for the operator rows written by syncWrongMobileOperators.
		 */
		WMO_ID("INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT NULL"), WMO_Name("VARCHAR(254)"), WMO_Mcc("VARCHAR(10)"), WMO_Mnc("VARCHAR(10)"), WMO_TMS("DATETIME");

		private final String init;

		private WrongMobileOperators(final String init) {
			this.init = init;
		}

		@Override
		public String getInit() {
			return init;
		}
	}

	public static enum Preferiti implements DbHelperCreator {
		/**
		 * Columns for favourite pages; PRE_Pagina is the only integer column besides the ID.
		 */
		PRE_ID("INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT NULL"), PRE_Edizione("VARCHAR(254)"), PRE_Label("VARCHAR(254)"), PRE_Testata("VARCHAR(254)"), PRE_Pagina("INTEGER"), PRE_Thumb("VARCHAR(254)"), PRE_TMS("DATETIME");

		private final String init;

		private Preferiti(final String init) {
			this.init = init;
		}

		@Override
		public String getInit() {
			return init;
		}
	}
}

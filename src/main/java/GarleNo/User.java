/*
 * Keeps one shared record of the current user's id and moves it through login and logout. The
 * constructor reads the stored id from the "__USERID" setting, which is encrypted with Configs.KEY
 * alone. login() asks ContentCenter for the XML at the "urlLoginId" setting and sets the id later,
 * in the download callback. logout() clears the server's cookies, resets the id to "0", persists
 * it and wipes user traces. Throughout, an id of "0" means nobody is logged in.
 */
package GarleNo;

import Configs.Configs;
import Configs.ConfigsWithDefaults;

import GUI.WebViewTab;

import android.util.Log;

import garriRel.ContentCenter.ContentCenter;
import garriRel.ContentCenter.ContentRequest;
import garriRel.ContentCenter.CookieManager;
import garriRel.ContentCenter.Listeners.ContentRequestXMLCallback;
import garriRel.ContentCenter.MIME;
import garriRel.Helper.Develop;
import garriRel.Utils.DesEncryptor;

import java.net.MalformedURLException;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class User {
	private static User instance = null;
	private String userID = null;
	private VNPDatabaseCenter databaseInstance = null;
	
	private User(){
		databaseInstance = VNPDatabaseCenter.getInstance();
		retrieveInformations();
	}
	
	/**
	 * Created lazily without synchronization; the first call also reads the stored id through the
	 * constructor.
	 */
	public static User getInstance(){
		if(instance == null){
			instance = new User();
		}
		return instance;
	}
	
	/** Returns "0" when no user is logged in. */
	public String getUserID(){
		// Null or empty is written back as "0", so isLogged() reports false after this call.
		if(userID==null || userID.equals("")){
			userID = "0";
		}
		return userID;
	}
	public void login(){
		Develop.log(WebViewTab.class, "LOADED2: "+userID);
		// The request is asynchronous, so userID still holds the old value when login() returns;
		// it changes only in onDownloadFinished.
		if(!isLogged()){
			ContentRequest req = new ContentRequest();
			req.url = (String) databaseInstance.getSetting("urlLoginId");
			req.mime = MIME.XML;
			req.downloadCallback = new ContentRequestXMLCallback() {
				
				@Override
				public void onDownloadFinishedButFailedParsing(String string) {
					Log.d("DEBUG","ERROR LOGIN");
					
				}
				
				@Override
				public void onDownloadFinished(Document doc) {
					doc.getDocumentElement().normalize();
					// Takes the first child as root and reads the value attribute of its first
					// userid element, as in <root><userid value="..."/></root>.
					Element root = (Element) doc.getChildNodes().item(0);
					NodeList userIdList = root.getElementsByTagName("userid");
					Element userIdElement = (Element) userIdList.item(0);
					String encryptedUserId = userIdElement.getAttribute("value");
					Develop.log(getClass(), "XML SCARICATO CON SUCCESSO: USERID "+encryptedUserId);
					// The downloaded id is decrypted with the key plus the current session. The
					// stored copy uses the key alone, so it can be read again in a later session.
					Cypher cy = new Cypher(Configs.KEY + User.this.databaseInstance.getSession());
					
					String myid = cy.decrypt(encryptedUserId);
					User.this.userID = myid;
					Develop.log(getClass(), "XML SCARICATO CON SUCCESSO: USERID : "+User.this.userID);	
					Develop.log(WebViewTab.class, "LOADED3: "+(new Cypher(Configs.KEY+"")).encrypt(userID));
					User.this.databaseInstance.setSetting("__USERID", (new Cypher(Configs.KEY+"")).encrypt(userID));
					User.this.databaseInstance.syncPreferiti();
				}
			};
			ContentCenter.getInstance().newRequest(req);
		}
	}
	
	/**
	 * Keyed with the key plus the current session; with nobody logged in, this encrypts "0".
	 */
	public String getEncryptedUserID(){
		DesEncryptor de = new DesEncryptor(Configs.KEY + databaseInstance.getSession());
		return de.encrypt(getUserID());
	}
	
	private void retrieveInformations(){
		Cypher c = new Cypher(Configs.KEY+"");
		// The default is the encrypted "0", so the first run decrypts to "0"; a null result also
		// falls back to "0".
		userID = (String) databaseInstance.getSetting("__USERID", c.encrypt("0"));
		userID = c.decrypt(userID);
		if(userID==null) userID="0";
	}
	
	public void logout(){
		Develop.log(getClass()," LOADED2      : LOGOUT");
		// The session is invalidated first; cookies are removed only if an id was still set.
		databaseInstance.invalidateSession();
		if(isLogged()){
			CookieManager cm = ContentCenter.getInstance().getCookieManager();
			try {
				// Cookies are dropped by the host of the SERVER setting; a malformed URL is
				// ignored and the reset continues.
				URL url = new URL((String) databaseInstance.getSetting(ConfigsWithDefaults.SERVER));
				String m = url.getHost();
				cm.getCookieStore().remove(m);
			} catch (MalformedURLException e) {
				
			}
		}
		userID = "0";
		// Stored with the same key that retrieveInformations() decrypts with
		Cypher c = new Cypher(Configs.KEY + "");
		databaseInstance.setSetting("__USERID", c.encrypt(userID));
		databaseInstance.cleanUserTraces();
	}
	
	public boolean isLogged(){
		return (userID != null && !userID.equals("null") && !userID.equals("0") && !userID.equals(""));
	}
}

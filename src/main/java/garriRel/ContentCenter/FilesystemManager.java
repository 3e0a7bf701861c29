/*
 * Keeps downloaded content as files in the app's private files directory and remembers which
 * ContentRequest each file belongs to, in a synchronized in-memory map mirrored by DatabaseCenter
 * records. The constructor loads all stored records into the map and registers a shutdown hook
 * that deletes the tmp directory. manageRWOperation writes bytes under a random name in the CCF or
 * tmp subdirectory and records the path, replacing any older file; load turns a recorded file back
 * into an object chosen by the request's MIME, or builds local assets and drawables directly;
 * deleteFromDisk drops both file and record. getInstance only calls ContentCenter.getInstance and
 * returns whatever instance a constructor has set meanwhile.
 */
package garriRel.ContentCenter;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import garriRel.Database.DatabaseCenter;
import garriRel.Helper.Develop;
import garriRel.Helper.UniversalGetter;
import garriRel.Utils.MD5;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilesystemManager {
	// STATIC FIELDS
	private static FilesystemManager instance = null;
	/**
	 * Set from the constructor and always ends with a separator thanks to fixPath.
	 */
	private static String absoluteFileDirectory = null;
	
	/**
	 * Lookups depend on how ContentRequest compares: records loaded in init carry only url and
	 * mime.
	 */
	private final Map<ContentRequest, String> fileLocationCache = Collections.synchronizedMap(new HashMap<ContentRequest, String>());
	private final DatabaseCenter databaseInstance = DatabaseCenter.getInstance();
	
	@SuppressWarnings("rawtypes")
	private Class drawableClass = null;
	
	private static final String FILES_DIRECTORY = "CCF";
	private static final String TMP_DIRECTORY = "tmp";
	
	/**
	 * Only the tmp directory is removed at shutdown; files in CCF and their records persist.
	 */
	private final Runnable finalizer = new Runnable() {
		@Override
		public void run() {
			//First, empty tmp directory
			String absoluteFileName = absoluteFileDirectory;
			absoluteFileName += TMP_DIRECTORY;
			absoluteFileName = fixPath(absoluteFileName);
			
			deleteDir(new File(absoluteFileName));
		}
	};
	
	protected FilesystemManager(){
		// instance is assigned before init runs, so getInstance already returns this object during
		// loading.
		instance = this;
		
		absoluteFileDirectory = fixPath(UniversalGetter.getContext().getFilesDir().getAbsolutePath());
		
		Runtime.getRuntime().addShutdownHook(new Thread(finalizer, "FilesystemManager.Finalizer"));
		init();
	}
	
	public static FilesystemManager getInstance(){
		if (instance == null){
			ContentCenter.getInstance();
		}
		
		return instance;
	}
	
	public void setLocalDrawableClass(@SuppressWarnings("rawtypes") Class clazz){
		drawableClass = clazz;
	}
	
	private void init(){
		Cursor c = databaseInstance.retrieveFilesLocations();
		// The ""+ turns the column constants into the column names the cursor expects.
		int remoteUrlColumnIndex = c.getColumnIndex(""+DatabaseCenter.Files.FIL_RemoteUrl);
		int localPathColumnIndex = c.getColumnIndex(""+DatabaseCenter.Files.FIL_LocalPath);
		int mimeColumnIndex = c.getColumnIndex(""+DatabaseCenter.Files.FIL_MIME);
		
		String remoteUrl, localPath;
		MIME mime;
		
		ContentRequest request;
		
		while (c.moveToNext()){
			remoteUrl = c.getString(remoteUrlColumnIndex);
			localPath = c.getString(localPathColumnIndex);
			// MIME.valueOf throws for a stored name that is not a MIME constant, which aborts
			// loading of the remaining records.
			mime = MIME.valueOf(c.getString(mimeColumnIndex));
			
			request = new ContentRequest();
			request.url = remoteUrl;
			request.mime = mime;
			
			fileLocationCache.put(request, localPath);
		}
		c.close();
	}
	
	/**
	 * <p>Deletes a specified file from persistent memory and also removes its corresponding db record
	 * @param newRequest a ContentRequest object representing that file
	 */
	public void deleteFromDisk(ContentRequest newRequest){
		// Requests without a record are ignored; the record leaves the map before the file is
		// deleted.
		if (fileLocationCache.containsKey(newRequest)){
			String fileUrl = fileLocationCache.remove(newRequest);
			
			File newFile = new File(fileUrl);
			if (newFile.exists()) newFile.delete();
						
			databaseInstance.removeLocalFilePath(newRequest);
		}
	}
	
	/**
	 * <p>Loads a local resource or a file from persistent memory and returns it to the caller
	 */
	protected Object load(ContentRequest request){
		Object returnValue = null;
		
		String localPath;
		
		// Local TYPEFACE and other local types return at once; a DRAWABLE whose lookup fails
		// breaks out and continues to the recorded-file lookup below.
		if (request.isLocal()) {
			switch (request.mime){
				case TYPEFACE :
					return Typeface.createFromAsset(UniversalGetter.getContext().getAssets(), 
							request.filteredUrl());
					
				case DRAWABLE :
					try {
						Field field = drawableClass.getField(request.filteredUrl());
						return BitmapFactory.decodeResource(
										UniversalGetter.getContext().getResources(), 
										(Integer)field.get(null));
					} catch (Exception ex){
						Develop.log(getClass(), "ECCEZIONE", ex);
					}
					break;
				default:
					return null;
			}
			
		}
		if (fileLocationCache.containsKey(request)){
			localPath = fileLocationCache.get(request);
			
			File fileRequested = new File(localPath);
			
			// An existing but unreadable file returns null and keeps its record, while a missing
			// file or a directory also loses its record.
			if (fileRequested.exists() && !fileRequested.canRead()) return null;
			if (fileRequested.isDirectory() || !fileRequested.exists()){
				// The file is missing. fix the DB
				fileLocationCache.remove(request);
				databaseInstance.removeLocalFilePath(request);
				return null;
			}
			
			FileInputStream fileInput;
			
			// Depending on the content type, return the matching object to the caller.
			switch (request.mime){
				case BITMAP :
				case IMAGE :
				case JPEG :
				case PNG :
					returnValue = BitmapFactory.decodeFile(localPath);
					break;
					
				case HTML :
				case TEXT :
				case XML :

					BufferedReader in = null;

					try {
					  // Read in blocks rather than lines, so the line breaks stay in the text
					  char[] buffer = new char[8192];
					  int read;
					  returnValue = new String();

					  in = new BufferedReader(new FileReader(localPath), 8192);

					  while ((read = in.read(buffer)) != -1) {
					    // Each block is appended by building a new String, so the text is copied
					    // once per 8192-character block.
					    returnValue = returnValue + new String(buffer, 0, read);
					  }

					  in.close();
					} catch (IOException e) {
					  returnValue = null;
					}
					
					break;
					
				case JSON :
					
					// Read file on disk, store in string, and create JSONObject (or JSONArray)
					BufferedReader jin = null;
					try {
						String inputLine;
						String returnString = new String();
						jin = new BufferedReader(new FileReader(localPath), 8192);
						while ((inputLine = jin.readLine()) != null) returnString += inputLine;
						jin.close();
						
						JSONObject jsonReturns;
						try {
							// An object is tried first, then an array, e.g. "[1,2]" fails as a
							// JSONObject and is returned as a JSONArray; text that is neither
							// gives null.
							jsonReturns = new JSONObject(returnString);
							returnValue = jsonReturns;
						} catch (JSONException ex) {
							try {
								JSONArray jsonArray = new JSONArray(returnString); 
								returnValue = jsonArray;
							} catch (JSONException e) {
								e.printStackTrace();
								returnValue = null;
							}
						}
						
					} catch (IOException e) {
						returnValue = null;
					}
					
					break;
					
				case PDF :
					// PDFs are returned as the File itself, not as content.
					returnValue = new File(localPath);
					break;
					
				default :
					File file = new File(localPath);
					try {
						fileInput = new FileInputStream(file);
						
						// The array is sized from the file length, cast to int.
						byte[] fileContent = new byte[(int)file.length()];
						fileInput.read(fileContent);

						//return fileContent as output
						fileInput.close();
						returnValue = fileContent;
					} catch (FileNotFoundException e) {
						returnValue = null;
					} catch (IOException e) {
						returnValue = null;
					}
			}
		}
		return returnValue;
	}
	
	/**
	 * <p>Recursively deletes a file or a directory with all its contents</p>
	 * @param dir the file or directory to delete
	 * @return true if everything was deleted
	 */
	
	private boolean deleteDir(File dir) {
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        // Stops at the first child that cannot be deleted and returns false, leaving the rest
	        // in place.
	        for (String element : children) {
	            boolean success = deleteDir(new File(dir, element));
	            if (!success) {
	                return false;
	            }
	        }
	    }

	    // The directory is now empty so delete it
	    return dir.delete();
	}
	
	private void saveNewRecord(ContentRequest request, FileSpecs specs){
		if (specs.succeeded){
			// The new file is already written when the old one is deleted, so a failed write never
			// removes the previous copy.
			String oldFile = fileLocationCache.get(request);
			if (oldFile != null){
				// remove old file from disk
				new File(oldFile).delete();
			}
			
			// add cache record and commit to database
			fileLocationCache.put(request, specs.fileUrl);
			databaseInstance.setLocalFilePath(request, specs.fileUrl);
		}
	}

	public FileSpecs manageRWOperation(byte[] data,
			ContentRequest request) {
		FileSpecs specs;
		ContentRequest.FileSystemStates state = request.save;
		if (state == ContentRequest.FileSystemStates.DONT_SAVE){
			// Nothing is written or recorded; the result reports success with a null fileUrl.
			specs = new FileSpecs(true);
		} else {
		
			String absoluteFileName = absoluteFileDirectory;
			
			if (state == ContentRequest.FileSystemStates.SAVE_IN_TMP){
				absoluteFileName += TMP_DIRECTORY;
				absoluteFileName = fixPath(absoluteFileName);
				new File(absoluteFileName).mkdirs();
			} else {
				absoluteFileName += FILES_DIRECTORY;
				absoluteFileName = fixPath(absoluteFileName);
				new File(absoluteFileName).mkdirs();
			}
			
			// The name is the MD5 of a random number, a fixed string and the current time; PDFs
			// get a .pdf extension, everything else .CCF.
			String filenameHash = MD5.MD5(""+Math.random()+"SALT_PLACEHOLDER"+System.currentTimeMillis());
			if (request.mime == MIME.PDF) absoluteFileName += filenameHash+".pdf";
			else absoluteFileName += filenameHash+".CCF";
			
			specs = saveToPrivateFolder(data, absoluteFileName);
			
			saveNewRecord(request, specs);
		}
		
		return specs;
	}
	
	private String fixPath(String path){
		// Appends the separator style already used in the path, e.g. "/data/files" becomes
		// "/data/files/", and a path without any separator gets File.separator.
		if (!(path.endsWith("/") || path.endsWith("\\"))){
			if (path.contains("\\")) path += "\\";
			else if (path.contains("/")) path += "/";
			else path += File.separator;
		}
		return path;
	}
	
	private FileSpecs saveToPrivateFolder(byte[] data, String absoluteFileName){
		FileSpecs specs = new FileSpecs();
		specs.fileUrl = absoluteFileName;
		
		FileOutputStream fos = null;
		try 
		{
			fos = new FileOutputStream(absoluteFileName);
			fos.write(data);
			fos.flush();
			// succeeded is set before close, so an IOException from close still reaches the catch
			// below, which resets it and deletes the file.
			specs.succeeded = true;
			fos.close( );
		} 
		catch(FileNotFoundException ex ) 
		{
			// When the file cannot be opened, succeeded stays false and no record is saved.
			ex.printStackTrace();
		}
		catch(IOException ioe) 
		{
			ioe.printStackTrace();
			// A failed write leaves no stream open and no partial file
			try { fos.close(); } catch (IOException e) {}
			specs.succeeded = false;
			new File(absoluteFileName).delete();
		}
		
		return specs;
	}
	

	
	/**
	 * Result of a save: the absolute path written and whether the write completed; saveNewRecord
	 * records the path only when succeeded is true.
	 */
	public class FileSpecs {
		public String fileUrl = null;
		public boolean succeeded = false;
		
		public FileSpecs(){
			
		}
		public FileSpecs(boolean succeeded){
			this.succeeded = succeeded;
		}
	}

}

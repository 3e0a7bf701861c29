/*
 * Describes one download handed to ContentCenter: its URL, MIME type, cache and save policy, the
 * listeners to notify, and up to two objects carried along. The fields are public and set directly
 * by callers. The one-argument constructor infers the MIME type from the URL's prefix. equals and
 * hashCode use only mime and url, so ContentRequestList can spot a repeated request with contains
 * and indexOf.
 */
package garriRel.ContentCenter;

import garriRel.ContentCenter.Listeners.ContentRequestCallback;
import garriRel.ContentCenter.Listeners.ContentRequestFailedListener;
import garriRel.ContentCenter.Listeners.ContentRequestPreparseUrl;
import garriRel.ContentCenter.Listeners.ContentRequestStartedListener;
import garriRel.ContentCenter.Listeners.ContentRequestSuccessListener;
import garriRel.ContentCenter.Listeners.ContentRequestUpdateProgressListener;
import garriRel.Helper.Develop;

/**
 * Classe che rappresenta una richiesta di risorsa da scaricare in ContentCenter
 */
public class ContentRequest{
	
	public enum FileSystemStates {
		SAVE,
		SAVE_IN_TMP,
		DONT_SAVE
	}
	
	public enum CacheStates {
		NOCACHE,
		CACHE,
		PERMACACHE_LV1,
		PERMACACHE_LV2
	}
	
	public String url = null;
	public boolean needsCookie = true;
	public boolean needsCrypt = false;
	public CacheStates cache = CacheStates.NOCACHE;
	public FileSystemStates save = FileSystemStates.DONT_SAVE;
	public ContentRequestStartedListener downloadStartedListener = null;
	public ContentRequestUpdateProgressListener downloadUpdateProgressListener = null;
	public ContentRequestSuccessListener downloadSuccessListener = null;
	public ContentRequestCallback downloadCallback = null;
	public ContentRequestFailedListener downloadFailedListener = null;
	public MIME mime = null;
	public boolean redownloadIfConnected = false;
	public boolean syncRequest = false;
	public ContentRequestPreparseUrl preparseHandler = null;
	public boolean justDownload = false;
	public Object bindObject = null;
	/**
	 * Secondo oggetto di binding, da usare insieme a bindObject.
	 */
	public Object bindObject2 = null;
	
	public ContentRequest() {

	}
	
	/**
	 * url must not be null. The first MIME whose url type prefixes the lowercased URL wins, and
	 * UNKNOWNTYPE is never matched here. Only this constructor sets CACHE; the others keep
	 * NOCACHE.
	 */
	public ContentRequest(String url){
		this.url = url;
		String test = this.url.toLowerCase();
		
		for(MIME m: MIME.values()){
			Develop.log(getClass(), test+" "+m.getUrlType());
			if(test.startsWith(m.getUrlType()) && m != MIME.UNKNOWNTYPE){
				this.mime = m;
				break;
			}
		}
		// If no prefix matched, mime falls back to UNKNOWNTYPE so it is never null after this
		// constructor.
		cache = CacheStates.CACHE;
		if(this.mime == null){
			this.mime = MIME.UNKNOWNTYPE;
		}
	}

	public ContentRequest(String url, MIME mime) {
		this.url = url;
		this.mime = mime;
	}
	
	public String filteredUrl() {
		if(url.toLowerCase().startsWith(mime.getUrlType())){
			return url.replaceFirst("(?i)^" + mime.getUrlType() + "://", "");
		}else{
			return url;
		}
	}
	
	/**
	 * Unlike the constructor, this does not skip UNKNOWNTYPE. Any exception, such as a null url,
	 * yields false.
	 */
	public boolean isLocal(){
		boolean local = false;
		try{
			String test = this.url.toLowerCase();
			for(MIME m: MIME.values()){
				if(test.startsWith(m.getUrlType())){
					local = m.isOnlyLocal();
					break;
				}
			}
		}catch(Exception e){/*do nothing*/}
		
		return local;
	}
	
	public String getCleanURL() {
		return url;
	}

	/**
	 * Listeners, cache policy and bound objects are ignored, so two requests for the same URL and
	 * MIME hash and compare as equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((mime == null) ? 0 : mime.hashCode());
		result = prime * result
				+ ((url == null) ? 0 : getCleanURL().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ContentRequest other = (ContentRequest) obj;
		if (mime != other.mime)
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!getCleanURL().equals(other.getCleanURL()))
			return false;
		return true;
	}
	
	
}

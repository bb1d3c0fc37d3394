/*
 * Downloads files from private CloudFiles storage, given a path naming user, region, container,
 * folder, profile id and file. Tokens and storage URLs come through ServerProxy and are cached in
 * a static map keyed by user and region, which all instances share. A download first tries the
 * cached token and, on a 401, forces a fresh one and tries once more. A malformed path, or one for
 * another profile, gives null rather than an error.
 */
package com.dalledor.apps.iform.core.util.media;

import android.content.Context;

import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.server.ServerProxy;
import com.dalledor.apps.iform.core.util.ZLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.xmlrpc.android.XMLRPCException;

import timber.log.Timber;

/**
 * Utility class which provide a method to get input stream for PrivateCloudFiles
 * 
 */

public class MediaPrivateCloudFiles extends MediaProvider {
    
    /**
     * Maps "user_region" to a map holding AUTH_TOKEN and STORAGE_URL; entries are only added or
     * replaced here.
     */
    private static HashMap<String, HashMap<String, String>> sCloudFilesContainerList = new HashMap<String, HashMap<String, String>>();
   
    public static final String TAG = "MediaPrivateCloudFiles";
    public static final String PROTOCOL = "privatecloudfiles";

    public MediaPrivateCloudFiles(Context context) {
        super(context, MediaProviderType.PRIVATE_CLOUDFILES);
    }
    
	/**
	 * Asks the server when nothing is cached or a refresh is forced, and caches the answer only if
	 * it held an AUTH_TOKEN, which also adds STORAGE_URL; after an XML-RPC error or a missing
	 * token, the older cached entry, or null, is returned.
	 */
	private HashMap<String, String> getToken(String username, String region, boolean getFromServer) {
		String key = username + "_" + region;
		if (!sCloudFilesContainerList.containsKey(key) || getFromServer) {
			HashMap<String, String> result = new HashMap<String, String>();
			
			try {
				ServerProxy server = ServerProxy.getInstance();
				
				HashMap<String, Object> token = server.getPrivateCloudFilesToken(username, region, getFromServer);
				String authToken = (String) token.get("AUTH_TOKEN");
				if (authToken != null) {
					result.put("AUTH_TOKEN", authToken);
					result.put("STORAGE_URL", (String) token.get("STORAGE_URL"));
					
					ZLog.d(TAG, "Storage URL: " + result.get("STORAGE_URL"));
					
				}
			} catch (XMLRPCException e) {
				e.printStackTrace();
			}
			
			if(result.size() == 2) {
				sCloudFilesContainerList.put(key, result);
			}
			
		}
		
		return sCloudFilesContainerList.get(key);
	}
    
   @Override
   public InputStream download(String path) throws ExternalMedia.MediaDownloadException {
       InputStream inputStream = null;
       if (path == null || path.length() == 0) {
           return null;
       }
       
       /// username/region/container/folder/profileId/filename
       String[] tokens = path.split("/", 6);
       
       // The split limit of 6 keeps slashes in the file name: "bob/ord/box/img/42/a/b.png" gives
       // filename "a/b.png"; fewer than six parts returns null.
       if(tokens.length < 6) {
    	   return null;
       }

       String username = tokens[0];
       String region = tokens[1];
       
       String container = tokens[2];
       String folder = tokens[3];
       // Parsed outside the try, so a non-numeric id escapes as NumberFormatException rather than
       // MediaDownloadException.
       long profileId = Long.parseLong(tokens[4]);
       String filename = tokens[5];
       
       if(ZCCompanyInfo.getSharedCompanyInfo().getProfileId() != profileId) {
    	   return null;
       }
      
       try {
           int httpStatusCode;
           int count = 0;
           do {
        	   // The first pass uses the cached token; a later pass forces a server refresh.
        	   boolean updateToken = (count > 0);
        	   
        	   HashMap<String, String> token = getToken(username, region, updateToken);
        	   
        	   String newUrl = token.get("STORAGE_URL");
        	   String authToken = token.get("AUTH_TOKEN");
        	   
        	   if (newUrl == null || newUrl.length() == 0
        			   || authToken == null || authToken.length() == 0) {
        		   throw new Exception("Failed to get access to CloudFiles");
        	   }
        	   
        	   // Locale.US keeps the profile id in ASCII digits, giving
        	   // storageUrl/container/folder/profileId/filename.
        	   newUrl = String.format(Locale.US, "%s/%s/%s/%d/%s", newUrl, container, folder, profileId, filename);

	           HttpURLConnection urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();
	           urlConnection.setDoInput(true);
	           urlConnection.setRequestMethod("GET");
	           urlConnection.setRequestProperty("X-Auth-Token", authToken);
	
	           urlConnection.connect();
	           
	           httpStatusCode = urlConnection.getResponseCode();
	
	           Timber.e("httpStatusCode: " + httpStatusCode);
	           
	           if (httpStatusCode == 200) {
	               inputStream = urlConnection.getInputStream();
	           } else if (httpStatusCode == 401) {
	               // A first 401 sets count to 1 and repeats with a fresh token; a second sets it
	               // to 2 and ends the loop, so at most two requests are made.
	               count++;
	           }
           } while (httpStatusCode == 401 && count <= 1);
           
           if(httpStatusCode != 200) {
               throw new Exception("File not found");
           }
       } catch (Exception e) {
           e.printStackTrace();
           throw new ExternalMedia.MediaDownloadException(e.getMessage());
       }
       return inputStream;
   }
}

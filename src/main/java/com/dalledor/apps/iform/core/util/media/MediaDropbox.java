/*
 * Downloads a file from Dropbox through the HTTP API's content download endpoint and returns the
 * open response stream. The bearer token comes from the shared company info. It is read when the
 * object is built, and read again before a request if it is still empty. A non-200 reply or any
 * other failure is turned into a MediaDownloadException, after the server's error body, if there
 * is one, has been logged.
 */
package com.dalledor.apps.iform.core.util.media;

import android.content.Context;

import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.util.ZLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Utility class which provide a method to get input stream so it can be used to download a file from a servers
 */

public class MediaDropbox extends MediaProvider {
    
    public static final String TAG = "MediaDropbox";
    /**
     * Bearer token sent with each download; null or empty until the company info supplies one.
     */
    private String sOAuth1Token = null;
    public static final String PROTOCOL = "dropbox";
    
    public MediaDropbox(Context context) {
        super(context, MediaProviderType.DROPBOX);
        
        initialDropBoxToken();
    }
    
    private void initialDropBoxToken() {
    	sOAuth1Token = ZCCompanyInfo.getSharedCompanyInfo().getDropboxAccessToken();
    }
    
    /**
     * Reads the whole error body, joins its lines with no separator and logs it at debug level;
     * read errors are only printed, and closing the reader in finally also closes the given
     * stream.
     */
    private void logErrorMessage(InputStream inputStream) {
    	
    	if( inputStream == null) {
    		return;
    	}
    	
    	BufferedReader reader= null;
    	StringBuilder stringBuilder = null;
    	
    	try {
    		stringBuilder = new StringBuilder();
		    reader= new BufferedReader(new InputStreamReader(inputStream));
		    
		    String line= null;
		    while((line=reader.readLine())!=null) {
		        stringBuilder.append(line);
		    }
		    ZLog.d(TAG, "error response body = " + stringBuilder.toString());
		    
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		if (reader != null) {
    			try {
					reader.close();
    			} catch (IOException e) {
					e.printStackTrace();
    			}
    		}
    		if (stringBuilder != null) {
    			stringBuilder.setLength(0);
    		}
    	}
    	
    }

    @Override
    public InputStream download(String path) throws ExternalMedia.MediaDownloadException {
        InputStream inputStream = null;
        // A null or empty path is not an error: the caller gets null instead of an exception.
        if (path == null || path.length() == 0) {
            return null;
        }
        
        HttpURLConnection conn = null;
        try {
	        URL url = new URL("https://content.dropboxapi.com/2/files/download");
	        
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setDoInput(true);
	        conn.setRequestMethod("POST");
	        
	        // Repeats the token lookup so a token that became available after construction is
	        // still used.
	        if (sOAuth1Token == null || sOAuth1Token.length() == 0) {
	        	initialDropBoxToken();
	        }
	        
	        JSONObject jsonObject = new JSONObject();
	        // The API wants a leading slash, so "docs/a.pdf" becomes {"path":"/docs/a.pdf"};
	        // stripping backslashes undoes JSONObject's escaping of each slash as \/.
	        jsonObject.put("path", path.startsWith("/") ? path : "/" + path);
			    String dropboxApiArg = jsonObject.toString().replace("\\", "");
	        
	        conn.setRequestProperty("Authorization", "Bearer " + sOAuth1Token);
          conn.setRequestProperty("Dropbox-API-Arg", dropboxApiArg);
          conn.setRequestProperty("Content-Type", "");
	        
	        ZLog.d(TAG, "dropbox file path = " + dropboxApiArg);
	        
	        conn.connect();

	        int responseCode = conn.getResponseCode();
	        ZLog.d(TAG, "drop box response code = " + responseCode);
	        if(responseCode == 200) {
		        inputStream = conn.getInputStream();
	        } else {
                // Thrown inside the try so it goes through the same catch, which logs the error
                // body and rethrows it as MediaDownloadException with this message.
                throw new Exception("File not found");
	        }
        } catch (Exception e) {
        	if (conn != null) {
        		InputStream errorStream = conn.getErrorStream();
        		logErrorMessage(errorStream);
        	}
            Timber.e("Exception: %s", e.getMessage());
            throw new ExternalMedia.MediaDownloadException(e.getMessage());
        }
        return inputStream;
    }
}

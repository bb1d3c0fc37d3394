/*
 * Fetches a page over HTTP, following 301, 302 and 303 redirects, and saves its text as a file in
 * the app's attachment folder, returning that file's path. The file is named by the caller, or
 * else by the URL's last path segment. A canonical-path check keeps the file inside the attachment
 * folder. Any failure, a 404 included, is logged and rethrown as MediaDownloadException.
 */
package com.dalledor.apps.iform.core.util.media;

import android.util.Log;

import androidx.annotation.Nullable;

import com.dalledor.apps.iform.core.EMApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MediaHtml {
    public static final String PROTOCOL = "html";
    public static final String TAG = "MediaHtml";
    private String mUrl;

    public MediaHtml(String url){
        this.mUrl = url;
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first; the added separator
     * stops a sibling such as "attachments2" from matching "attachments".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    public String downloadHtml(@Nullable String fileName) throws ExternalMedia.MediaDownloadException {
        try {
            int hostnameIndex = mUrl.lastIndexOf("/");
            URL url = new URL(mUrl);
            boolean redirect = true;
            
            if (fileName == null) {
            	fileName = mUrl.substring(hostnameIndex + 1);
            }

            // open a connection to that source
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            
            int status = urlConnection.getResponseCode();
            
            // normally, 3xx is redirect
            while (redirect) {
            	// Each redirect opens a new connection to the Location header and loops on its
            	// status; a 404 at any hop aborts, and any other status ends the loop and is read
            	// as the body.
            	switch (status) {
	            	case HttpURLConnection.HTTP_MOVED_PERM:
	            	case HttpURLConnection.HTTP_MOVED_TEMP:
	            	case HttpURLConnection.HTTP_SEE_OTHER:
	            		redirect = true;
            		break;
            		case 404:
            			throw new Exception("File not found");
            		default:
            			redirect = false;
            			break;
            	}
            	
            	if (redirect) {
	            	// get redirect url from "location" header field
	            	String newUrl = urlConnection.getHeaderField("Location"); 
             	    urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();
	            	status = urlConnection.getResponseCode();
            	}
            }
            
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            String attachmentFolder = EMApplication.getInstance().getAttachmentFolder().getPath();
            String filePath = attachmentFolder + "/" + fileName;
            
            File file = new File(filePath);
            // Rejects names such as "../x" that resolve outside the attachment folder, closing the
            // reader here because the finally below is not reached yet.
            if (!isInsideFolder(new File(attachmentFolder + "/"), file)) {
                in.close();
                throw new Exception("Invalid file name: " + fileName);
            }
            FileWriter fw = null;
            try {
                fw = new FileWriter(file);
                String line = null;
                // Copies line by line, so every line, the last included, ends with "\n" whatever
                // line endings the page used.
                while ((line = in.readLine()) != null) {
                    fw.write(line);
                    fw.write("\n");
                }
            } finally {
                try {
                    in.close();
                } finally {
                    if (fw != null) {
                        fw.close();
                    }
                }
            }
            return filePath;
        } catch (Exception e) {
            Log.e(TAG, "Failed to download html: " + e.getMessage(), e);
            throw new ExternalMedia.MediaDownloadException(e.getLocalizedMessage());
        }
    }
}

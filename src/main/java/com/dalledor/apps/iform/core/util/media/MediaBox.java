/*
 * Downloads a file from Box given a slash-separated path. Box addresses files by id, so
 * getBoxIdFromFilePath first resolves the path. It runs a paged name search and checks each hit's
 * parent folders with isEqualPathCollection; if that finds nothing, it walks the folder tree from
 * the root one path part at a time. download then fetches the content by id. Every request is
 * signed by the shared OAuth2Client, which calls back into onAccessTokenExpires for a new token
 * when needed.
 */
package com.dalledor.apps.iform.core.util.media;

import android.content.Context;

import com.google.android.gms.security.ProviderInstaller;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.server.ServerProxy;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.util.ZLog;
import com.dalledor.apps.iform.core.util.api.OAuth2Client;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlrpc.android.XMLRPCException;

public class MediaBox extends MediaProvider implements OAuth2Client.OnAccessTokenExpiresListener {
  public final static String TAG = "MediaBox";

  /**
   * One client per instance, so a token refreshed during the search is reused for the folder walk
   * and the content request.
   */
  private OAuth2Client sOAuth2Client = null;
  public static final String PROTOCOL = "box";

  public MediaBox(Context context) {
    super(context, MediaProvider.MediaProviderType.BOX);
    sOAuth2Client = new OAuth2Client(mContext, this);
  }

  /**
   * Returns the Box file id, or null when neither lookup finds it or any request or JSON step
   * throws, since every exception is caught and printed here. The last path part is the name
   * searched for: for "Forms/Images/logo.png" that is "logo.png", with parent folders "Forms" and
   * "Images".
   */
  private String getBoxIdFromFilePath(String filePath) {
    int i;
    String fileId = null;
    String[] pathParts = filePath.split("/");
    String searchItem = pathParts[pathParts.length - 1];
    HttpURLConnection conn;
    String searchUrl;
    String fieldName;
    URL url;
    int totalCount;
    int itemCount;
    int offset = 0;
    List<NameValuePair> params;
    String paramString;

    try {
      // Pages through search results 200 at a time. With total_count 450, offsets 0, 200 and 400
      // are fetched, unless a match stops the loop earlier.
      do {
        // fields=name,path_collection
        // query=<search query>
        // limit=200
        // offset=<offset>
        // type=file
        // content_types=name

        params = new ArrayList<>();
        params.add(new BasicNameValuePair("fields", "name,path_collection"));
        params.add(new BasicNameValuePair("query", searchItem));
        params.add(new BasicNameValuePair("limit", Integer.valueOf(200).toString()));
        params.add(new BasicNameValuePair("offset", Integer.valueOf(offset).toString()));
        params.add(new BasicNameValuePair("type", "file"));
        params.add(new BasicNameValuePair("content_types", "name"));
        paramString = URLEncodedUtils.format(params, "UTF-8");

        searchUrl = "https://api.box.com/2.0/search?" + paramString;
        url = new URL(searchUrl);
        conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);
        conn.setRequestMethod("GET");
        sOAuth2Client.addAuthorization(conn);
        conn.connect();

        JSONObject response;
        try {
          response = new JSONObject(Util.readStringFromInputStream(conn.getInputStream()));
        } finally {
          conn.disconnect();
        }
        totalCount = response.getInt("total_count");
        JSONArray fileArray = response.getJSONArray("entries");
        itemCount = fileArray.length();
        for (i = 0; i < itemCount; i++) {
          JSONObject file = fileArray.getJSONObject(i);
          fieldName = file.getString("name");
          // A name match alone is not enough, because files with the same name can sit in
          // different folders.
          if (fieldName.equals(searchItem) && isEqualPathCollection(pathParts, file.getJSONObject("path_collection"))) {
            fileId = file.getString("id");
            ZLog.d(TAG, "Box search found file: " + searchItem + " File id: " + fileId);
            break;
          }
        }
        offset += 200;
      } while (fileId == null && totalCount > offset);
      if (fileId == null) {
        // Search did not find the file: walk the folder tree from the root instead.
        String nextFolderName;
        int count;
        // "0" is the Box root folder id. It also serves as the not-found marker checked after the
        // walk.
        String rootFolderId = "0";
        int j = 0;
        for (i = 0; i < pathParts.length; i++) {
          nextFolderName = null;
          j = 0;
          do {
            params = new ArrayList<>();
            params.add(new BasicNameValuePair("fields", "name"));
            params.add(new BasicNameValuePair("limit", Integer.valueOf(1000).toString()));
            params.add(new BasicNameValuePair("offset", Integer.valueOf(j).toString()));
            paramString = URLEncodedUtils.format(params, "UTF-8");
            searchUrl = "https://api.box.com/2.0/folders/" + rootFolderId + "/items?" + paramString;
            url = new URL(searchUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            sOAuth2Client.addAuthorization(conn);
            conn.connect();
            JSONObject fileFolders;
            try {
              fileFolders = new JSONObject(IOUtils.toString(conn.getInputStream()));
            } finally {
              conn.disconnect();
            }
            totalCount = fileFolders.getInt("total_count");
            JSONArray entries = fileFolders.getJSONArray("entries");
            count = entries.length();
            for (int k = 0; k < count; k++) {
              JSONObject item = entries.getJSONObject(k);
              String type = item.getString("type");
              // Every part except the last must match a folder, and the last must match a file, so
              // a folder named like the target file is skipped.
              if (((i != pathParts.length - 1) && !type.equals("folder")) || ((i == pathParts.length - 1) && !type.equals("file"))) {
                continue;
              }
              fieldName = item.getString("name");
              if (fieldName.equals(pathParts[i])) {
                nextFolderName = item.getString("id");
                ZLog.d(TAG, "Box scan found folder: " + pathParts[i] + " Found id: " + nextFolderName);
                break;
              }
            }
            j += 1000;
          } while (nextFolderName == null && totalCount > j);
          if (nextFolderName != null) {
            rootFolderId = nextFolderName;
          } else {
            // A missing part resets the id to "0" and stops the walk, so the check below yields
            // null rather than a partial folder id.
            rootFolderId = "0";
            break;
          }
        }
        if (!rootFolderId.equals("0")) {
          fileId = rootFolderId;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return fileId;
  }

  /**
   * Compares Box's path_collection, which lists ancestor folders from the root down, with every
   * path part except the last, skipping root entries with id "0". For "Forms/Images/logo.png", the
   * entries root, Forms and Images advance nameIndex to 2, which equals the length minus one, so
   * the paths match. A shorter, longer or differently named chain returns false, as does malformed
   * JSON.
   */
  private boolean isEqualPathCollection(String[] pathParts, JSONObject pathCollection) {
    JSONObject entry;
    try {
      JSONArray entries = pathCollection.getJSONArray("entries");
      int count = entries.length();
      String name;
      int nameIndex = 0;
      for (int i = 0; i < count; i++) {
        entry = entries.getJSONObject(i);
        // The root folder has id 0 and is not part of the path
        if (entry.getString("id").equals("0")) {
          continue;
        }
        if (nameIndex >= pathParts.length - 1) {
          return false;
        }
        name = entry.getString("name");
        int currentIndex = nameIndex++;
        if (name.equals(pathParts[currentIndex])) {
          continue;
        }
        return false;
      }

      return nameIndex == pathParts.length - 1;
    } catch (JSONException e) {
      return false;
    }
  }

  /**
   * Updates the security provider through Google Play services, resolves the id, then opens the
   * content URL. Only a 200 response returns a stream; it stays tied to the open connection, so
   * the caller must close it. Every exception, including a failed lookup or a non-200 status, is
   * rethrown as MediaDownloadException with the original message.
   */
  @Override
  public InputStream download(String filePath) throws ExternalMedia.MediaDownloadException {
    InputStream is = null;
    try {
      ProviderInstaller.installIfNeeded(EMApplication.getInstance().getApplicationContext());
      String fileId = getBoxIdFromFilePath(filePath);
      if (fileId == null) {
        throw new ExternalMedia.MediaDownloadException("Unable to find file at path: " + filePath);
      } else {

        String fileUrl = "https://api.box.com/2.0/files/" + fileId + "/content";
        URL url = new URL(fileUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);
        conn.setRequestMethod("GET");
        sOAuth2Client.addAuthorization(conn);
        conn.connect();
        if (conn.getResponseCode() == 200) {
          is = conn.getInputStream();
        } else {
          throw new Exception("File not found");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new ExternalMedia.MediaDownloadException(e.getMessage());
    }
    return is;
  }

  /**
   * Asks the app server for a Box token and its date fields. The lifetime is one hour less 100
   * seconds, minus CURRENT_DATE minus MODIFIED_DATE: with 1600 and 1000 it is 3500 - 600 = 2900
   * seconds. An XMLRPCException or a missing token yields null, which makes addAuthorization throw
   * AccessTokenRefreshException.
   */
  @Override
  public OAuth2Client.OAuth2AccessToken onAccessTokenExpires() {
    String accessToken = null;
    long expireTime = 0;
    ZLog.i(MediaBox.TAG, "Refreshing access token");
    try {
      HashMap<String, Object> response = ServerProxy.getInstance().getMediaConnectorToken(3);
      accessToken = (String) response.get("ACCESS_TOKEN");
      if (accessToken != null) {
        int currentDate = (Integer) response.get("CURRENT_DATE");
        int modDate = (Integer) response.get("MODIFIED_DATE");
        expireTime = 60*60 - 100; // -100 sec safety margin
        expireTime = expireTime + modDate - currentDate;
        ZLog.d(MediaBox.TAG, "Expire time: " + expireTime);
      }
    } catch (XMLRPCException e) {
      e.printStackTrace();
    }

    return accessToken == null ? null : new OAuth2Client.OAuth2AccessToken(accessToken, expireTime);
  }
}

/*
 * Holds one XML-RPC client for an endpoint built from the server name and wraps each remote call
 * in its own method. Most calls send the stored username, password and often the device id first.
 * Where a result is checked, it is returned only if it has the expected shape (array, map or
 * string), otherwise null. Calls made without user credentials send a subsystem key instead: a GMT
 * timestamp string, encrypted with an RSA public key from a raw resource and Base64-encoded.
 * sendRecordToServer turns each data field of a local record into a map of element id, value and
 * extension, reusing media urls that are already uploaded. It then creates or updates the record
 * on the server. Every call except login and logout uses the client field directly, so
 * setServerName has to run first to build the URL and the client.
 */
package com.dalledor.apps.iform.core.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCBitmap;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.data.ZCDataField;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.data.ZCMap;
import com.dalledor.apps.iform.core.data.ZCOptionList;
import com.dalledor.apps.iform.core.util.Base64CoderHelper;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.util.ZLog;
import com.dalledor.apps.iform.core.util.media.ExternalMedia;
import com.dalledor.apps.iform.core.widget.ZCTimer;
import com.evnevia.iformdomainsdk.domain.syncstep.UploadedMedia;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import jcifs.util.Base64;

import org.apache.http.client.methods.HttpPost;
import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

import timber.log.Timber;

/**
 * Callers usually share it through getInstance, but the constructor is public, so more instances
 * can exist and each reads the device id on its own.
 */
public class ServerProxy {

    /**
     * Base text that generateMainSubsystemKey and generateSubsystemKey join with a GMT timestamp
     * before encrypting.
     */
    private final String SUBSYSTEM_KEYBASE = "SUBSYSTEM_KEYBASE_PLACEHOLDER";
		
	/**
	 * Created lazily by the synchronized getInstance and kept for the life of the process.
	 */
	private static ServerProxy _instance = null;
	 
	/**
	 * Client for the current URL; updateXmlrpcURL sets it to null and rebuilds it, and almost
	 * every call method uses it without a null check.
	 */
	private XMLRPCClient _xmlrpcClient;
	
	private String _username = "";
	/**
	 * Holds either the plain or the RSA-encrypted password, depending on the resource flag read in
	 * setPassword.
	 */
	private String _password = "";
	private String _serverName = "";
	/**
	 * Stays empty until setServerName calls updateXmlrpcURL.
	 */
	private String _xmlrpcURL = "";
	/**
	 * Read from shared preferences under the messaging-token key; it is the empty string when
	 * nothing is stored.
	 */
	private String _deviceId;
	/**
	 * Sent as the registration id by login; sendFcmTokenToServer and setDeviceGcmRegistrationId
	 * replace it.
	 */
	private String _deviceGcmRegistrationId = "";

    // Password as entered by the user, before encryption
    private String mUnencryptedPassword;
    /**
     * Changed only through setSsoFlag; setPassword reads the resource flag rather than this field.
     */
    private boolean ssoFlag;
	
	/**
	 * Synchronized so that threads calling it for the first time at once still end up with one
	 * shared instance.
	 */
	public synchronized static ServerProxy getInstance() {
		
		if (_instance == null) {
			_instance = new ServerProxy();
		}
		
		return _instance;
	}

	public ServerProxy() {
        // Needs EMApplication to be set up already, because the context, preferences file and key
        // string all come from it.
        Context context = EMApplication.getInstance().getApplicationContext();
		SharedPreferences preferences = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
		// The same read as initialDeviceIdWithPermission; getDeviceId repeats it later if the
		// value is still empty.
		_deviceId = preferences.getString(context.getResources().getString(R.string.key_messaging_token), "");
	}

    /**
     * Downloads an attachment into the attachment folder.
     * @param url address of the attachment
     * @param context context used for the download
     * @param fileName target file name, derived from the url when null
     * @return the path of the saved file, or the file name when nothing was downloaded
     * @throws IOException
     */
    public static String downloadAttachment(String url, Context context, String fileName) throws IOException, ExternalMedia.MediaDownloadException {
        // The returned path is the full file path when a stream was received, and only the bare
        // file name when it was not.
        ZLog.i("ServerProxy", "Downloading attachment: " + url);

        if (fileName == null) {
            // Matches the run of non-slash characters at the very end, so a url ending in "/"
            // finds nothing and leaves fileName null.
            Pattern pattern = Pattern.compile("([^/]+)$");
            Matcher m = pattern.matcher(url);
            if (m.find()) {
                fileName = m.group(1);
            }
            if (fileName == null || fileName.length() == 0) {
                // no name in the url, use a random one
                SecureRandom random = new SecureRandom();
                // 130 random bits written in base 32 give a name of at most 26 characters (130 /
                // 5).
                BigInteger bigInt = new BigInteger(130, random);
                fileName = bigInt.toString(32);
            }
        }

        // If this returns null, no file is written and the file name alone comes back as the path.
        InputStream in = ExternalMedia.downloadFile(context, url);

        String path = fileName;
        if (in != null) {
            BufferedInputStream bin = null;
            FileOutputStream fout = null;
            try {
                bin = new BufferedInputStream(in);
                // The path moves into the attachment folder only after a stream exists; an
                // existing file with the same name is overwritten.
                path = EMApplication.getInstance().getAttachmentFolder() + "/" + fileName;
                fout = new FileOutputStream(path);
                // Copies in 8000-byte chunks until read returns -1 at the end of the stream.
                final byte buffer[] = new byte[8000];
                int count;
                while ((count = bin.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }
            } finally {
                if (bin != null) {
                    bin.close();
                }
                if (fout != null) {
                    fout.close();
                }
            }
        }
        return path;
    }

    /**
     * Finds the uploaded url for a data field
     * @param uploads uploaded media
     * @param elementId data field key
     * @return the url, or null when not uploaded
     */
    private String findUrl(List<UploadedMedia> uploads, long elementId) {
        // Returns the url of the first upload whose data field id matches; later uploads for the
        // same field are never reached.
        for (UploadedMedia uploadedMedia : uploads) {
            if (uploadedMedia.getDatafieldId() == elementId) {
                return uploadedMedia.getUrl();
            }
        }
        return null;
    }


    /**
     * Adds the file name to the match, so several photos in one multi-photo field each map to
     * their own upload url.
     */
    private  String findUrl(List<UploadedMedia> uploads, long elementId, String fileName) {
        // one problem of this is when 2 same files are uploaded in one element, but we treat this as duplicate whatever
        for (UploadedMedia uploadedMedia : uploads) {
            if (uploadedMedia.getDatafieldId() == elementId && uploadedMedia.getFile_name().equals(fileName)) {
                return uploadedMedia.getUrl();
            }
        }
        return null;
    }

    private void updateXmlrpcURL() {
        _xmlrpcURL = "https://" + _serverName + "/exzact/xmlrpc2.php";
        // Clearing the client first is required, because newXmlRpcClient builds a new client only
        // when none exists; without it the old URL would stay in use.
        _xmlrpcClient = null;
        newXmlRpcClient();
    }

    // Cancels the running request by aborting the client's underlying post
    public void abort() throws Exception {
        // Reads the client's "postMethod" field by reflection, so this depends on that exact field
        // name inside XMLRPCClient; setAccessible allows reading it even if it is not public.
        Field f = _xmlrpcClient.getClass().getDeclaredField("postMethod");
        f.setAccessible(true);
        HttpPost post = (HttpPost) f.get(_xmlrpcClient);
        post.abort();
    }

	/**
	 * Sends a fresh subsystem key instead of user credentials and returns the server's answer
	 * unchecked.
	 */
	public Object checkTrialCompanyExists(String companyName) throws XMLRPCException {
        String subsystemKey = generateSubsystemKey();
		return _xmlrpcClient.call("dalledor.isClientAdminTrialCompanyExists50", subsystemKey, companyName);
	}
	
	/**
	 * Same key-based authentication as checkTrialCompanyExists, here for a user name.
	 */
	public Object checkUserAccountExists(String userName) throws XMLRPCException {
        String subsystemKey = generateSubsystemKey();
		return _xmlrpcClient.call("dalledor.isClientAdminTrialUserAccountExists50", subsystemKey, userName);
	}

    /**
     * Builds the first six characters of the device id, a "-", and the GMT time in the form
     * "MM/dd/yyyy h:mm:ss a", e.g. "abcdef-" followed by that time, then encrypts it with RSA OAEP
     * and Base64-encodes it. Any exception is printed and null is returned.
     */
    public String generateDeviceAuthKey(String deviceId) {

        String authKey = null;
		Context context = EMApplication.getInstance().getApplicationContext();

        try {

            Resources res = context.getResources();
            // This resource holds binary X.509 key bytes, read into a 1024-byte buffer, unlike the
            // other two key methods, which read one Base64 text line.
            InputStream in = res.openRawResource(R.raw.exzact_license_public);
            byte[] buffer = new byte[1024];
            in.read(buffer);
            in.close();
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);

            Cipher cipher = Cipher.getInstance("RSA/NONE/OAEPPADDING");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // The calendar is fixed to GMT and bound to the formatter, so the timestamp does not
            // depend on the device time zone; Locale.US keeps the AM/PM marker in English.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a", Locale.US);
            dateFormat.setCalendar(calendar);

            // substring(0, 6) throws for ids shorter than six characters, and the catch below then
            // turns that into a null key.
            String deviceKey = deviceId.substring(0,6) + "-" + dateFormat.format(calendar.getTime());

            // getBytes uses the platform default charset; the text here is ASCII except for
            // whatever the device id holds.
            byte[] cipherData = cipher.doFinal(deviceKey.getBytes());
            char[] base64Data = Base64CoderHelper.encode(cipherData);
            authKey = new String(base64Data);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return authKey;
    }

    /**
     * Same steps as generateSubsystemKey but with the key from the "main" raw resource;
     * getIndustryFieldsFromServer sends this key.
     */
    public String generateMainSubsystemKey() {
        String key = null;
		Context context = EMApplication.getInstance().getApplicationContext();

        try {
            Resources res = context.getResources();
            InputStream in = res.openRawResource(R.raw.exzact_main_public);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            // Only the first line of the resource is read and decoded from Base64 into X.509 key
            // bytes.
            String keyString = reader.readLine();
            reader.close();
            byte[] keyBytes = Base64.decode(keyString);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);

            Cipher cipher = Cipher.getInstance("RSA/NONE/OAEPPADDING");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a", Locale.US);
            dateFormat.setCalendar(calendar);

            // Joining the base text to the current GMT second gives different plaintext each
            // second, even though the base text is fixed.
            String databaseKey = SUBSYSTEM_KEYBASE + "-" + dateFormat.format(calendar.getTime());

            byte[] cipherData = cipher.doFinal(databaseKey.getBytes());
            char[] base64Data = Base64CoderHelper.encode(cipherData);
            key = new String(base64Data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Used by the trial company check, the user account check and trial signup; on any failure it
     * returns null, and the caller passes that on as the key.
     */
    public String generateSubsystemKey() {
        String key = null;
		Context context = EMApplication.getInstance().getApplicationContext();

        try {
            Resources res = context.getResources();
            InputStream in = res.openRawResource(R.raw.exzact_admin_public);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String keyString = reader.readLine();
            reader.close();
            byte[] keyBytes = Base64.decode(keyString);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);

            Cipher cipher = Cipher.getInstance("RSA/NONE/OAEPPADDING");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a", Locale.US);
            dateFormat.setCalendar(calendar);

            String databaseKey = SUBSYSTEM_KEYBASE + "-" + dateFormat.format(calendar.getTime());

            byte[] cipherData = cipher.doFinal(databaseKey.getBytes());
            char[] base64Data = Base64CoderHelper.encode(cipherData);
            key = new String(base64Data);

        } catch (Exception e) {
            e.printStackTrace();
        }

		return key;
	}

    public String getAwsCredentials() throws XMLRPCException {

        String awsCredentials = null;

        // Takes no credentials; only a String reply is returned, and any other shape gives null.
        Object result = _xmlrpcClient.call("dalledor.getTempAwsStsConnection");

        if (result instanceof String) {
            awsCredentials = (String) result;
        }

        return awsCredentials;
    }
	
	public HashMap<String, Object> getCompanyInfoForUser() throws XMLRPCException {

        HashMap<String, Object> companyInfoForUser = null;
		// The map is cast without checking its key or value types, so callers must handle entries
		// of other types.
		Object result = _xmlrpcClient.call("dalledor.getCompanyInfoForUser1015", _username, _password);
        if (result instanceof HashMap<?, ?>){
            companyInfoForUser = (HashMap<String, Object>)result;
		}

		return companyInfoForUser;
	}
	
	public String getDeviceId() {

        // Rereads the preferences when the id is empty, because the messaging token may be stored
        // after this object was built.
        if (_deviceId == null || _deviceId.isEmpty())
        {
            initialDeviceIdWithPermission();
        }
		return _deviceId;
	}
	
	public Object[] getHeaderForUser() throws XMLRPCException {

		Object[] headerForUser = null;

        // Returns null unless the server replies with an array.
        Object result = _xmlrpcClient.call("dalledor.getHeaderForUser50", _username, _password);

		if (result instanceof Object[]) {
			headerForUser = (Object[])result;
		}
		
		return headerForUser;
	}
	
	public Object[] getIndustryFieldsFromServer() throws XMLRPCException {
        // Uses the main subsystem key rather than user credentials.
        String subsystemKey = generateMainSubsystemKey();
        Object[] resultArray = null;
        Object result = _xmlrpcClient.call("dalledor.getIndustryFields55", subsystemKey);
        if (result instanceof Object[]) {
            resultArray = (Object[])result;
        }
		
		return resultArray;
	}
	
	public Object[] getLookupHeaderForUser(ArrayList<Long> lookupPageIdList) throws XMLRPCException {

		Object[] lookupHeaderForUser = null;

        // A null or empty list skips the remote call entirely and returns null.
        if(null != lookupPageIdList && lookupPageIdList.size() != 0) {
            ZLog.d("ServerProxy", "getLookupHeaderForUser lookupPageIdList size = " + lookupPageIdList.size());
            // Each row holds four values: the page id, the latest modified date of the local
            // lookup records, the count of records with that date, and the count of older ones.
            Object[][] pageArray = new Object[lookupPageIdList.size()][4];

            for (int i = 0; i < lookupPageIdList.size(); i++) {
                // Long ids are narrowed to int, the only integer width XML-RPC defines.
                int pageId = lookupPageIdList.get(i).intValue();

                Date date = ZCDataRecord.getLatestLookupModifiedDate(pageId);
                int recordCountLM = ZCDataRecord.getLookupRecordCountLatestModifiedDate(pageId);
                int recordCountOther = ZCDataRecord.getLookupRecordCountOlderThanLatestModifiedDate(pageId);


                pageArray[i][0] = pageId;
                // Sends a copy of the local date, so the array does not share the Date object that
                // ZCDataRecord returned.
                pageArray[i][1] = new Date(date.getTime());
                pageArray[i][2] = recordCountLM;
                pageArray[i][3] = recordCountOther;

            }

            Object result = _xmlrpcClient.call("dalledor.getLookupHeaderForUser45", _username, _password, pageArray);

            if (result instanceof Object[]) {
                lookupHeaderForUser = (Object[]) result;
            }
        }

		return lookupHeaderForUser;
	}

    public HashMap<String, Object> getMediaConnectorToken(int companyId) throws XMLRPCException {        
		HashMap<String, Object> result = null;
		// The company id follows the credentials; a map reply is returned without checking its
		// types.
		Object response =  _xmlrpcClient.call("dalledor.getMediaConnectorToken", _username, _password, companyId);

        if (response instanceof HashMap<?, ?>){
            result = (HashMap<String, Object>)response;
		}

		return result;
    }

	public Object[] getOptionListFromServer(long optionListId) throws XMLRPCException {

		Object[] optionListFromServer = null;

		// The long id is cast to int for XML-RPC; ids above Integer.MAX_VALUE wrap to other
		// values.
		Object result = _xmlrpcClient.call("dalledor.getOptionList50", _username, _password, (int)optionListId);
		if (result instanceof Object[]) {
			optionListFromServer = (Object[])result;
		}
		
		return optionListFromServer;
	}
	
	public Object[] getPageElementDependencyFromServer(long pageId) throws XMLRPCException {

		Object[] pageElementDependency = null;

		// Same pattern as getOptionListFromServer, with the page id as the int argument.
		Object result = _xmlrpcClient.call("dalledor.getDependencyMapforPage1020", _username, _password, (int)pageId);
		if (result instanceof Object[]) {
			pageElementDependency = (Object[])result;
		}
		
		return pageElementDependency;
	}

    public Object[] getPageFromServer(long pageId, boolean useCache) throws XMLRPCException {

		Object[] pageFromServer = null;

		// The device id goes between the password and the page id.
		Object result = _xmlrpcClient.call("dalledor.getPage50", _username, _password, _deviceId, (int)pageId);
		if (result instanceof Object[]) {
			pageFromServer = (Object[])result;
		}
		
		return pageFromServer;
	}
	
	public Object[] getPageGroupFromServer(Object[] pageGroupIdArray) throws XMLRPCException {

		Object[] pageGroupFromServer = null;
		
		// The id array is passed to XML-RPC unchanged as an array argument.
		Object result = _xmlrpcClient.call("dalledor.getPageGroupArray", _username, _password, pageGroupIdArray);
		if (result instanceof Object[]) {
			pageGroupFromServer = (Object[])result; 
		}
		
		return pageGroupFromServer;
	}

    public HashMap<String, Object> getPrivateCloudFilesToken(String token, String filter, boolean checkOnly) throws XMLRPCException {
		HashMap<String, Object> result = null;
		// checkOnly travels as the integer 1 or 0.
		Object returnValue =  _xmlrpcClient.call("dalledor.getPrivateCloudFilesToken", _username, _password, token, filter, checkOnly ? 1 : 0);

		if (returnValue instanceof HashMap<?, ?>){
            result = (HashMap<String, Object>)returnValue;
		}

		return result;
	}

    public HashMap<String, Object> getRecordFromServer(long pageId, long serverId) throws XMLRPCException {
		
		HashMap<String, Object> recordFromServerDictionary = null;
		// Argument order is credentials, a constant 0, device id, server id, page id and another
		// 0; both ids are narrowed to int.
		Object result = _xmlrpcClient.call("dalledor.getRecord55", _username, _password, 0, _deviceId, (int)serverId, (int)pageId, 0);
        if (result instanceof HashMap<?, ?>){
            recordFromServerDictionary = (HashMap<String, Object>)result;
		}

		return recordFromServerDictionary;
	}

	public Object[] getRecordsFromServer(Object[] serverIdList) throws XMLRPCException {
		
		Object[] recordsFromServerList = null;
		// The same leading arguments as getRecord55, but with an array of server ids and no page
		// id.
		Object result = _xmlrpcClient.call("dalledor.getRecords45", _username, _password, 0, _deviceId, serverIdList, 0);
        if (result instanceof Object[]) {
            recordsFromServerList = (Object[])result;
		}

		return recordsFromServerList;
	}

	public Object[] getUserFromServer(long userId) throws XMLRPCException {

		Object[] userFromServer = null;

        // Looks up one user by id; the array overload below fetches users for several organization
        // ids.
        Object result = _xmlrpcClient.call("dalledor.getUser", _username, _password, (int)userId);

        if (result instanceof Object[]) {
            userFromServer = (Object[]) result;
        }

		return userFromServer;
	}

    public Object[] getUserFromServer(Object[] orgIdArray) throws XMLRPCException {

        Object[] userArray = null;

        // An overload of the single-user lookup, taking an array of organization ids.
        Object result = _xmlrpcClient.call("dalledor.getUserArray75", _username, _password, orgIdArray);

        if (result instanceof Object[]) {
            userArray = (Object[]) result;
        }

        return userArray;
    }
	
	public Object[] getUserGroupFromServer(Object[] userGroupIdArray) throws XMLRPCException {

		Object[] userGroupFromServer = null;
		// Returns null unless the server replies with an array.
		Object result = _xmlrpcClient.call("dalledor.getUserGroupArray", _username, _password, userGroupIdArray);

		if (result instanceof Object[]) {
			userGroupFromServer = (Object[])result;
		}

		return userGroupFromServer;
	}
	
	public Object[] getUserPageFromServer(long userPageId) throws XMLRPCException {

        Object[] userPageFromServer = null;
		// Looks up one user page by id; the array overload below takes organization ids.
		Object result = _xmlrpcClient.call("dalledor.getUserPage", _username, _password, (int)userPageId);

		if (result instanceof Object[]) {
			userPageFromServer = (Object[])result;
		}

        return userPageFromServer;
	}

    public Object[] getUserPageFromServer(Object[] orgIdArray) throws XMLRPCException {

        Object[] userPageArray = null;

        // An overload of the single-page lookup, taking an array of organization ids.
        Object result = _xmlrpcClient.call("dalledor.getUserPageArray", _username, _password, orgIdArray);

        if (result instanceof Object[]) {
            userPageArray = (Object[]) result;
        }

        return userPageArray;
    }

    /**
     * Loads the device id from the stored messaging token
     */
    public void initialDeviceIdWithPermission(){
        Context context = EMApplication.getInstance().getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        // Leaves the id as the empty string when no token is stored yet.
        _deviceId = preferences.getString(context.getResources().getString(R.string.key_messaging_token), "");
    }
	
	/**
	 * Creates the client from the current URL if none exists, then sends the client time, app
	 * version, device model, OS release and app label. It returns true whenever the call does not
	 * throw, because the server's reply is discarded.
	 */
	public Boolean login() throws XMLRPCException {

        ZLog.i("ServerProxy", "Login");

        if (_xmlrpcClient == null) {
            _xmlrpcClient = new XMLRPCClient(_xmlrpcURL);
        }

		Date clientDate = new Date();
        // Makes a new Date with the same instant as clientDate.
        Date convertClientDate = new Date(clientDate.getTime() + 0);
		
		String regID = getDeviceGcmRegistrationId();
		
		Context context = EMApplication.getInstance().getApplicationContext();
		String version;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;

        }
        catch (PackageManager.NameNotFoundException e) {
            // A missing package is rethrown as XMLRPCException, so callers see only that exception
            // type.
            throw new XMLRPCException(e.toString());
        }
		
        ApplicationInfo appinfo = null;
		try {
			appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			throw new XMLRPCException(e1.toString());
		}
		
		// getApplicationLabel returns a CharSequence, which is cast to String here.
		String appName = (String)context.getPackageManager().getApplicationLabel(appinfo);
				
		// Fallback sent when the package has no versionName.
		if (version == null)
			version = "9.9.9.999";
		
		// regID is the stored registration id, which is "" until a token has been set.
		_xmlrpcClient.call("dalledor.login35", _username, _password, _deviceId, 
				regID, convertClientDate, version, android.os.Build.MODEL, 
				android.os.Build.VERSION.RELEASE, appName);
		
		return true;
	}

    public Object signUpUserForFreeTrialAccount(String email, String companyWebAddress, String company, String accountType, int marketingTypeId) throws XMLRPCException {

        String subsystemKey = generateSubsystemKey();
        // The fixed arguments between the web address and the marketing id are sent exactly as
        // written.
        return _xmlrpcClient.call("dalledor.signupClientAdminTrialAccount55", subsystemKey, email, companyWebAddress, 1, 0, "iForm", marketingTypeId, company, accountType);
    }

	/**
	 * Mirrors login, but sends the device id where login sends the registration id, and adds a
	 * device auth key that may be null.
	 */
	public Boolean logout() throws XMLRPCException {
		
		ZLog.i("ServerProxy", "Logout");
		
        if (_xmlrpcClient == null) {
            _xmlrpcClient = new XMLRPCClient(_xmlrpcURL);
        }

		Date clientDate = new Date();
        Date convertClientDate = new Date(clientDate.getTime() + 0);
		
		Context context = EMApplication.getInstance().getApplicationContext();
		
        String version;

        try {

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;

        }  catch (PackageManager.NameNotFoundException e) {
            throw new XMLRPCException(e.toString());
        }
		
        ApplicationInfo appinfo = null;
		try {
			appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			throw new XMLRPCException(e1.toString());
		}
		
		String appName = (String)context.getPackageManager().getApplicationLabel(appinfo);
		
		if (version == null) {
			version = "9.9.9.999";
		}
        String authKey = null;

        try {
            // generateDeviceAuthKey catches its own exceptions, so a failure shows up here as a
            // null key, not as an exception.
            authKey = generateDeviceAuthKey(_deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		_xmlrpcClient.call("dalledor.logout", _username, _password, _deviceId, 
				_deviceId, convertClientDate, version, android.os.Build.MODEL, 
				android.os.Build.VERSION.RELEASE, appName, authKey);
		
		// Reached only if the logout call did not throw.
		ZLog.i("ServerProxy", "Logout******************");
		return true;
	}

    /**
     * Builds a client only when none exists, so it picks up a changed URL only after the client
     * has been set to null, as updateXmlrpcURL does.
     */
    public void newXmlRpcClient() {
        if (_xmlrpcClient == null) {
            _xmlrpcClient = new XMLRPCClient(_xmlrpcURL);
        }
    }

    public void removeRecordAssignments(List<String> serverIdList) throws XMLRPCException {

		ZLog.d("ServerProxy", "removeRecordAssignments");

        // The list of server ids is converted to Object[] so XML-RPC sends it as an array.
        _xmlrpcClient.call("dalledor.removeRecordAssignments45", _username, _password, 0, serverIdList.toArray());
        		
	}

    public void sendFcmTokenToServer(String fcmToken) throws XMLRPCException {

        // The token is stored even when there is no client, so a later login still sends it as the
        // registration id.
        _deviceGcmRegistrationId = fcmToken;

        // The update call is skipped when no client exists yet.
        if (_xmlrpcClient != null) {
            _xmlrpcClient.call("dalledor.updateDeviceTokenAsync", _username, _password, _deviceId, fcmToken);
        }
    }

    /**
     * Builds one map per data field with "ElementId", usually "Value", and "Ext", then calls
     * newRecord51 or updateRecord51 depending on the server id. Media already in uploads is sent
     * as its url instead of bytes.
     */
    public HashMap<String, Object> sendRecordToServer(ZCDataRecord record, List<UploadedMedia> uploads) throws XMLRPCException {
		
		long createdDateTimestamp = record.getCreatedDate().getTime();
        // Copies the created time into a new Date at the same instant; the modified date below is
        // copied the same way.
        Date createdDate = new Date(createdDateTimestamp + 0);

        long modifiedDateTimestamp = record.getModifiedDate().getTime();
        Date modifiedDate = new Date(modifiedDateTimestamp + 0);
        
        // Fields are looked up by the record's local primary key; each field and its element are
        // loaded from local storage inside the loop.
        ZCDataField[] fields = ZCDataField.getDataFieldsForRecord(record.getPrimaryKey());

        List<HashMap<String, Object>> fieldsList = new ArrayList<HashMap<String, Object>>(fields.length);

        boolean externalStorageAvailable = false;
    	// The public downloads folder is checked once here, and only data type 49 reads files from
    	// it.
    	File extfolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        
        if (extfolder != null && extfolder.canRead()) {
        	externalStorageAvailable = true;
        } 
        
        for (ZCDataField field: fields) {
        	
        	field.load();
        	
        	Object fieldObject = field.getValue();
        	
        	HashMap<String, Object> fieldElementDictionary = new HashMap<String, Object>();
        	
            // The element id is narrowed to int for XML-RPC.
            fieldElementDictionary.put("ElementId", (int)field.getElementId());
            
            ZCElement element = new ZCElement(field.getElementId());
            element.load();
            
            String ext = "";
        	String value = "";	
        	
            if (fieldObject == null) {
				// Only data type 24 sends an empty string for a null value; a null value of any
				// other type skips the field.
				if (element.getDataType() == 24) {
					fieldElementDictionary.put("Value", "");
				} else {
					// A field without a value is not sent.
					continue;
				}
			} else if (element.getDataType() == 9 || element.getDataType() == 8 || element.getDataType() == 7) {
				// Load the option list when it is missing.
				if (element.getOptionList() == null && element.getOptionListId() > 0) {
					// The option list is loaded only when it is missing and its id is positive;
					// otherwise the value below becomes "".
					long optionListId = element.getOptionListId();
					
					ZCOptionList optionList = new ZCOptionList(optionListId);
					element.setOptionList(optionList);
				}
                // For type 9 the multi-select display text is split on ", " and joined with ",",
                // so "Red, Blue" becomes "Red,Blue"; types 7 and 8 use the option display text.
                value = element.getOptionList() != null
					    ? element.getDataType() == 9 ? TextUtils.join(",", element.getMultiSelectDisplayData(fieldObject, true).split(", ")) : element.getOptionListDisplayData(fieldObject, true)
                        : "";
                fieldElementDictionary.put("Value", value);

			} else if (element.getDataType() == 24) {
				// A non-null type 24 value is sent as its display text.
				value = element.getNonOptionListDisplayData(fieldObject);
                fieldElementDictionary.put("Value", value);

			} else if (element.getDataType() == 15) {
		    	// Type 15 always sends an empty string, whatever the stored value is.
		    	value = "";
                fieldElementDictionary.put("Value", value);
		    	        
	        } else if (element.getDataType() == 10 || element.getDataType() == 46) {

                // For types 10 and 46, a numeric string is parsed to a double before formatting; a
                // string that fails to parse is logged and sent unchanged.
                if (fieldObject instanceof String){
                    try {
                        fieldObject = Double.parseDouble((String)fieldObject);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // Formatting uses the element's own decimal format, with false passed for its
                // flag.
                value = fieldObject instanceof String ? (String) fieldObject : element.getNumberDecimalFormat(false).format(fieldObject);
                fieldElementDictionary.put("Value", value);

			} else if (element.getDataType() == 49) {
				// The file is read from the public downloads folder.
				if (externalStorageAvailable) {
					// The value is a file name relative to the downloads folder; if storage or the
					// file cannot be read, the map is still sent with only ElementId and an empty
					// Ext.
					String fileName = (String)fieldObject;
	    			File file = new File(extfolder,fileName);
	        	    if (file.canRead()) {
	        	    	try {
                            byte[] byteArray = Util.readByteArrayFromFile(file);
                            fieldElementDictionary.put("Value", byteArray);
	        	    		
		        			// get the reported extension
							String type = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
							// The extension comes from the file url, e.g. ".../scan.pdf" gives
							// "pdf"; otherwise Ext stays "".
							if (type != null) {
								ext = type;
							}
	        			} catch (IOException ex) {
	        				ZLog.e("ServerProxy","Error reading upload file, " + ex.getMessage());
	        			}
	        	    }
				}
            } else if (element.getDataType() == 41) {
                // This type is not sent.
                continue;
            } else if(element.getDataType() == 52) {
                // Multi-photo.
                ArrayList<ZCBitmap> photos = (ArrayList<ZCBitmap>) fieldObject;
                JsonArray jsonArray = new JsonArray();
                // Only photos already uploaded are sent, with their url and caption.
                for (int i = 0; i < photos.size(); i++) {
                    ZCBitmap photo = photos.get(i);
                    // The field's primary key is the data field id that uploads are matched
                    // against.
                    long datafieldPrimaryKey = field.getPrimaryKey();
                    String photoPath = photo.getPhotoPath();
                    // Only the file-name part of the photo path is compared with the upload file
                    // names.
                    String filename = new File(photoPath).getName();
                    String uploadUrl = findUrl(uploads, datafieldPrimaryKey, filename);
                    Timber.d("findUrl: " + uploadUrl + " >>>caption: " + photo.getPhotoCaption() + " @datafield: " + field.getPrimaryKey());
                    // Photos without a matching upload are left out, so with no uploads the value
                    // is the string "[]".
                    if (null != uploadUrl) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("url", uploadUrl);
                        jsonObject.addProperty("caption", photo.getPhotoCaption());
                        jsonArray.add(jsonObject);
                    }
                }
                Timber.d("multi-photo array: " + jsonArray);
                fieldElementDictionary.put("Value", jsonArray.toString());
            } else {
	        	// A ZCBitmap reuses its upload url if there is one; otherwise it is sent as JPEG
	        	// bytes with Ext "jpg".
	        	if (fieldObject instanceof ZCBitmap) {
                    String uploadUrl = findUrl(uploads, field.getPrimaryKey());
					if (null != uploadUrl) {
						// Reuse upload media because they already exist.
						fieldElementDictionary.put("Value", uploadUrl);
					} else {
						ext = "jpg";

						if (field.isBelongsToAssignedRecord()) {
							ZCBitmap bitmap = (ZCBitmap)fieldObject;
							// For an assigned record, only a photo whose path ends in "_new" sends
							// bytes; any other photo skips the field.
							if (bitmap.getPhotoPath().endsWith("_new")) {
								fieldElementDictionary.put("Value", bitmap.toJPEGByteArray());
							} else {
								// Unchanged media of an assigned record is not sent.
								fieldElementDictionary.remove("ElementId");
								continue;
							}
						} else {
							fieldElementDictionary.put("Value", ((ZCBitmap)fieldObject).toJPEGByteArray());
						}
					}
				} else if (fieldObject instanceof ZCMap) {
					// A ZCMap is sent as its toString text.
					fieldElementDictionary.put("Value", fieldObject.toString());

				} else if (fieldObject instanceof Bitmap) {
					Bitmap bitmapData = (Bitmap)fieldObject;
					ByteArrayOutputStream stream = new ByteArrayOutputStream();					
					
					// Like ZCBitmap, a raw Bitmap reuses its upload url first, and only then falls
					// back to bytes.
					String uploadUrl = findUrl(uploads, field.getPrimaryKey());
					if (null != uploadUrl) {
						// Reuse upload media because they already exist.
						fieldElementDictionary.put("Value", uploadUrl);
					} else {
						if (field.isBelongsToAssignedRecord()) {
							// Changed media is stored in the media folder as "media_" + dataFieldKey + "_new"
							String fileName = "media_" + field.getPrimaryKey() + "_new";
							// The marker file is named from the field key, e.g. key 42 gives
							// "media_42_new" in the media folder; without it an assigned record
							// skips the field.
							if ((new File(EMApplication.getInstance().getMediaFolder(), fileName)).exists()) {
								ext = "png";
								// PNG is lossless, so the quality value 100 does not change the
								// bytes.
								bitmapData.compress(Bitmap.CompressFormat.PNG, 100, stream);
								fieldElementDictionary.put("Value", stream.toByteArray());
							} else {
								// Unchanged media of an assigned record is not sent.
								fieldElementDictionary.remove("ElementId");
								continue;
							}
						} else {
							ext = "png";
							bitmapData.compress(Bitmap.CompressFormat.PNG, 100, stream);
							fieldElementDictionary.put("Value", stream.toByteArray());
						}
					}
				} else if (fieldObject instanceof byte[]) {
					String uploadUrl = findUrl(uploads, field.getPrimaryKey());
					if (null != uploadUrl) {
						// Reuse upload media because they already exist.
						fieldElementDictionary.put("Value", uploadUrl);
					} else {
						if (field.isBelongsToAssignedRecord()) {
							// Changed media is stored in the media folder as "media_" + dataFieldKey + "_new"
							String fileName = "media_" + field.getPrimaryKey() + "_new";
							if ((new File(EMApplication.getInstance().getMediaFolder(), fileName)).exists()) {
								// Byte-array values are sent raw with Ext "caf", under the same
								// marker-file rule as bitmaps.
								ext = "caf";
								fieldElementDictionary.put("Value", fieldObject);
							} else {
								// Unchanged media of an assigned record is not sent.
								fieldElementDictionary.remove("ElementId");
								continue;
							}
						} else {
							ext = "caf";
							fieldElementDictionary.put("Value", fieldObject);
						}
					}
				} else if (fieldObject instanceof Number) {
					// US locale with the pattern "0.#############" gives no grouping and at most
					// 13 fraction digits, with trailing zeros dropped: 1234.50 becomes "1234.5"
					// and 2.0 becomes "2".
					DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
	                decimalFormat.applyPattern("0.#############");
					value = decimalFormat.format(fieldObject);
					fieldElementDictionary.put("Value", value);

                } else if (fieldObject instanceof Boolean) {
                    // Booleans become the Integer 1 or 0, which the encryption step below treats
                    // as an Integer.
                    int number = (Boolean)fieldObject ? 1 : 0;
                    fieldElementDictionary.put("Value", number);

				} else if (fieldObject instanceof Date) {
					Date dateValue = (Date)fieldObject;
					// Type 4 sends 24-hour "HH:mm" (3:07 PM gives "15:07"), type 5 sends a copied
					// Date, and any other type sends "yyyy-MM-dd"; both string formats use the
					// default time zone.
					if (element.getDataType() == 4) {
						SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
						value = dateFormat.format(dateValue);
						fieldElementDictionary.put("Value", value);

                    } else if (element.getDataType() == 5) {
                        long dateTimestamp = dateValue.getTime();
                        Date date = new Date(dateTimestamp + 0);
                        fieldElementDictionary.put("Value", date);

					} else {
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
						value = dateFormat.format(dateValue);
						fieldElementDictionary.put("Value", value);
					}
				} else if (element.getDataType() == 47) {
					// Reached only when the value matched none of the instance checks above; type
					// 47 is then cast to ZCTimer and sent as whole seconds.
					ZCTimer timerValue = (ZCTimer)fieldObject;
					value = String.valueOf(timerValue.getTimeInSeconds());
					fieldElementDictionary.put("Value", value);
                } else if (element.getDataType() == 50) {
                    JsonObject jsonObject = (JsonObject)fieldObject;
                    // serializeNulls keeps keys whose value is null in the JSON text rather than
                    // dropping them.
                    value = new GsonBuilder().serializeNulls().create().toJson(jsonObject);
                    fieldElementDictionary.put("Value", value);
                } else if (element.getDataType() == 53) {
                    // Type 53 accepts either a JsonObject or a String; any other value is sent as
                    // "".
                    String signature = "";
                    if(fieldObject instanceof JsonObject) {
                        JsonObject jsonObject = (JsonObject)fieldObject;
                        signature = new GsonBuilder().serializeNulls().create().toJson(jsonObject);
                    } else if(fieldObject instanceof String) {
                        signature = (String)fieldObject;
                    }
                    fieldElementDictionary.put("Value", signature);
                } else {
					// Any other value is passed as is for the XML-RPC library to encode.
					fieldElementDictionary.put("Value", fieldObject);
				}
			}

            // Runs after the value is chosen; only String, Date and Integer values are encrypted
            // with the company key, so byte arrays and other values go out unchanged.
            boolean isEncrypted = element.isElementEncrypted();
            ZCCompanyInfo companyInfo = ZCCompanyInfo.getSharedCompanyInfo();
            String rsaKey = companyInfo.getRsaPublicKey();
            if (isEncrypted && rsaKey != null) {
                Object dataValue = fieldElementDictionary.get("Value");
                if (dataValue instanceof String || dataValue instanceof Date || dataValue instanceof Integer) {
                    dataValue = Util.encryptData(rsaKey, dataValue);
                    fieldElementDictionary.put("Value", dataValue);
                }
            }

	        // Ext is always present, as "" when no extension was set.
	        fieldElementDictionary.put("Ext", ext);
            Timber.d("fieldsDictionary: " + fieldElementDictionary);

            fieldsList.add(fieldElementDictionary);
        }
        
        long parentId = (record.getParentId());
        
        long pageId = 0;
        // When there is a parent, its page id is read from the local parent record; otherwise 0 is
        // sent.
        if (parentId > 0) {
            ZCDataRecord parentRecord = new ZCDataRecord(parentId);
            parentRecord.load();
            pageId = parentRecord.getPageId();
        }

        HashMap<String, Object> recordToServerDictionary = null;
        
        // A server id of zero or less means the record is not on the server yet, so it is created
        // with full creation data; otherwise only modification data is sent.
        if (record.getServerId() <= 0) {	// New record in server

            ArrayList<Object> params = new ArrayList<Object>();

            params.add(_username);
            params.add(_password);
            // A constant 0 sits in the third position in both the create and update calls.
            params.add(0);
            params.add((int)record.getPrimaryKey());
            params.add((int)record.getParentId());
            params.add((int)record.getServerId());
            params.add((int)record.getPageId());
            params.add((int)record.getParentServerId());
            params.add((int)pageId);    // page id of the parent record
            params.add((int)record.getParentElementId());
            // A null name is sent as "".
            params.add(record.getName() != null ? record.getName() : "");
            params.add(_deviceId);

            params.add(createdDate);
            // Creation and modification locations are sent as their location strings, each right
            // after its date.
            params.add(record.getCreatedLocation().getLocationStr());
            params.add(modifiedDate);
            params.add(record.getModifiedLocation().getLocationStr());

            params.add(fieldsList);

            int lockState = 0;
            // The lock state and the value after it are always 0 for new records.
            params.add(lockState);
            params.add(0);
            // A missing JavaScript state is sent as "{}"; the update call uses the same default.
            params.add(record.getJavascriptState() != null ? record.getJavascriptState() : "{}");

            // The reply is cast to HashMap without a check, so a reply of another type raises
            // ClassCastException.
            recordToServerDictionary = (HashMap<String, Object>) _xmlrpcClient.call("dalledor.newRecord51", params.toArray(new Object[params.size()]));

        } else {	// Record already exist in server

            ArrayList<Object> params = new ArrayList<Object>();

            params.add(_username);
            params.add(_password);
            // The update call repeats the leading ids of the create call but leaves out the parent
            // server id, parent page id and parent element id.
            params.add(0);
            params.add((int)record.getPrimaryKey());
            params.add((int)record.getParentId());
            params.add((int)record.getServerId());
            params.add((int)record.getPageId());
            params.add(_deviceId);

            params.add(modifiedDate);
            params.add(record.getModifiedLocation().getLocationStr());
            params.add(fieldsList);
            params.add(record.getJavascriptState() != null ? record.getJavascriptState() : "{}");

            recordToServerDictionary = (HashMap<String, Object>) _xmlrpcClient.call("dalledor.updateRecord51", params.toArray(new Object[params.size()]));
        }
        
		return recordToServerDictionary;
	}

	public void setDeviceGcmRegistrationId(String regId) {
		// Sets the registration id directly, without telling the server, unlike
		// sendFcmTokenToServer.
		this._deviceGcmRegistrationId = regId;
	}

	public void setPassword(String unencryptedPassword) {
        // This local flag comes from resources and shadows the ssoFlag field, which is left
        // unchanged.
        boolean ssoFlag = EMApplication.getInstance().getApplicationContext().getResources().getBoolean(R.bool.prefs_sso_flag);
        // The plain copy is always kept, whichever form goes into _password.
        mUnencryptedPassword = unencryptedPassword;
        if (ssoFlag) {
            _password = unencryptedPassword;
        } else {
            // Without SSO, the password sent to the server is the RSA-encrypted form from
            // EncryptLoginPassword.
            _password = EncryptLoginPassword.rsaEncrypt(unencryptedPassword);
        }
	}

    public void setServerName(String serverName){
		// Setting the name rebuilds the URL and replaces the client at once, so a call already
		// running keeps its old client.
		_serverName = serverName;
        updateXmlrpcURL();
	}
	
	public void setUsername(String username) {
		this._username = username;
	}

    public String getDeviceGcmRegistrationId() {
        return _deviceGcmRegistrationId;
    }

    public String getPassword() {
        return _password;
    }


	public String getServerName() {
		return this._serverName;
	}

	public boolean getSsoFlag() {
        return ssoFlag;
    }

    public void setSsoFlag(boolean flag) {
        ssoFlag = flag;
    }

    public String getUnencryptedPassword() {
        return mUnencryptedPassword;
    }

	public String getUsername() {
		return this._username;
	}

	public void initialDeviceIdWithoutPermission(){
        // Delegates to the same preferences read, so both initialisers behave the same.
        initialDeviceIdWithPermission();
    }

    public void postProcessingForRemoteWipe() throws XMLRPCException {
        // This fixed code is sent with the credentials and device id to report the remote wipe.
        int ERROR_REMOTE_WIPE = -901;

        _xmlrpcClient.call("dalledor.postProcessingRemoteWipe", _username, _password, _deviceId, ERROR_REMOTE_WIPE);
    }

    public Object postProcessingRecords(Object[] serverIdList) throws XMLRPCException {

        // Returns the server's reply without checking its shape.
        return _xmlrpcClient.call("dalledor.postProcessingForRecords", _username, _password, serverIdList);
    }

}

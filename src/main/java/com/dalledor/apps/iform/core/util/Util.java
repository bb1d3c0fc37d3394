/*
 * Gathers the app's static helpers for bitmaps, toasts and dialogs, RSA encryption and hashing,
 * number, time and location formatting, JSON-to-map conversion, stream reading, preference lookups
 * and action bar styling. Several of them work as pairs. scaleBitmapForSelection feeds
 * createDrawableFromBytes, getRsaString strips a PEM key into the form encryptData decodes, and
 * longToBytes writes the big-endian layout that bytesToLong reads back. jsonObjectToMap recurses
 * through two private helpers that call each other. The action bar, toolbar and menu helpers all
 * take their colors from the shared ZCCompanyInfo instance, and setToolBar must run before
 * prepareSupportActionBar, which returns without doing anything while the activity has no support
 * action bar. The only field is a 64-byte buffer that every bytesToLong call reuses.
 */
package com.dalledor.apps.iform.core.util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.activities.LoginActivity;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.data.ZCElement;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Util {

    /**
     * Shared by every bytesToLong call and cleared at the start of each one; its 64-byte capacity
     * is the largest input that method can copy.
     */
    private static ByteBuffer buffer = ByteBuffer.allocate(64);

    /**
     * Reads the first eight bytes as a big-endian long, the layout longToBytes produces, so
     * bytesToLong(longToBytes(x)) returns x. Fewer than eight bytes make getLong throw
     * BufferUnderflowException, and more than 64 overflow the put. Bytes after the eighth are
     * copied but never read.
     */
    public static long bytesToLong(byte[] bytes) {
        buffer.clear();
        buffer.put(bytes, 0, bytes.length);
        // flip sets the limit to the bytes just written and moves the position back to zero;
        // without it getLong would start reading after the copied data.
        buffer.flip();//need flip
        return buffer.getLong();
    }

    /**
     * Returns only the permissions that are not yet granted, in the order given. An empty list
     * means everything is granted, and a non-empty list holds exactly what the caller still has to
     * request.
     */
    public static ArrayList<String> checkPermissions(String[] permissions, Context context) {
        ArrayList<String> missingPermissions = new ArrayList<>();

        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(context, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        return missingPermissions;
    }

    /**
     * Helper: Converts ArrayList<Long> to Object[] for XML-RPC.
     * @param longsToConvert Long array to be converted.
     * @return Object array with same elements as long array.
     */
    public static Object[] convertArrayListToObjectArrayForXMLRPC(ArrayList<Long> longsToConvert){
        // A null or empty list yields null rather than an empty array. Each Long is narrowed with
        // intValue, so a value outside int range wraps; for example, 4294967297L becomes 1.
        Object[] objects;

        if((longsToConvert != null) && (longsToConvert.size() > 0)){
            objects = new Object[longsToConvert.size()];

            for (int i = 0; i < longsToConvert.size(); i++){
                objects[i] = longsToConvert.get(i).intValue();
            }
        }else{
            objects = null;
        }

        return objects;
    }

    /**
     * Scale a bitmap for display in SelectOne & SelectMany elements.
     *
     * @param elementType  Type of ZCElement owning this bitmap.
     * @param imageBytes Raw image bytes.
     * @return Final, scaled bitmap.
     */
    public static Bitmap scaleBitmapForSelection(String elementType, byte[] imageBytes){
        // Sets this based on the view size we want for each type of view.
        // These values are in absolute pixels.
        int biggestDimension;

        // Chooses the pixel bound for the longer side by element type; any type not listed here
        // gets the 300-pixel bound.
        switch (elementType){
            case "multiselect":
            case "picklist":
                // Smaller image for dialog-based entries.
                biggestDimension = 75;
                break;
            // This is for Checkboxes and Radio buttons.
            case "select":
                // Standard image for checkbox-based entries.
                biggestDimension = 120;
                break;
            default:
                // Larger image for alerts.
                biggestDimension = 300;
                break;
        }

//        Get dimensions of full size image.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the size is read and no pixel memory is allocated. For
        // bytes that cannot be decoded, BitmapFactory reports -1 for both sides, which leads to
        // the null return below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        int height = options.outHeight;
        int width = options.outWidth;

//        Calculate new height and width.
        if ((height > biggestDimension) || (width > biggestDimension)){
//            Scale everything by biggestDimension on biggest dimension.
            double scaleFactor = Math.max(height, width) / (double) biggestDimension;
            int newWidth = (int) (width / scaleFactor);
            int newHeight = (int) (height / scaleFactor);
            height = newHeight;
            width = newWidth;
        }

        Timber.d("newWidth: " + width + "\tnewHeight: " + height);

        Bitmap newBitmap;
        // A zero or negative size gives null instead of a bitmap. This happens when bounds
        // decoding fails, or when a very thin image's short side rounds down to zero. For example,
        // a 1000 by 2 picklist image has a factor of about 13.3, so its height becomes 0.
        if ((width > 0) && (height > 0)){
            // The image is decoded at full size and only then scaled, so memory use peaks at the
            // full-size bitmap.
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
            newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

        }else{
            newBitmap = null;
        }

        return newBitmap;
    }

    public static BitmapDrawable createDrawableFromBytes(Context context, byte[] imageBytes, String displayType){
        Bitmap rawBitmap;
        Bitmap finalBitmap;

        // displayType is used as the element type, so it chooses the size bound. A null from
        // scaling becomes a null drawable, and callers must handle that.
        rawBitmap = scaleBitmapForSelection(displayType, imageBytes);

        if (rawBitmap != null){
            finalBitmap = rawBitmap;

            // Passing the context's resources lets the drawable use the display density instead of
            // the default one.
            return new BitmapDrawable(context.getResources(), finalBitmap);
        }else{
            return null;
        }
    }

    /**
     * For everything in the EMApps app, this method is used (hopefully) to display a toast.
     * @param context Context used to show the toast.
     * @param stringToDisplay String to display onscreen.
     */
    public static void displayLongToast(Context context, String stringToDisplay){
        Toast.makeText(context, stringToDisplay, Toast.LENGTH_LONG).show();
    }

    /**
     * Displays a toast for a short time.
     */
    public static void displayToast(Context context, String stringToDisplay){
        Toast.makeText(context, stringToDisplay, Toast.LENGTH_SHORT).show();
    }

    /**
     * Displays a string resource as a toast for a long time.
     */
    public static void displayLongToast(Context context, int resourceToDisplay){
        Toast.makeText(context, resourceToDisplay, Toast.LENGTH_LONG).show();
    }

    /**
     * Encrypt data using key.
     *
     * @param encryptionKey Public key to be used to do the encryption. PEM encoded and in Base64 format,
     *             with the BEGIN and END delimiters and with carriage returns removed.
     * @param unencryptedData Data to be encrypted.
     * @return Encrypted (encoded) data, or the given data if encryption fails.
     */
    public static Object encryptData(String encryptionKey, Object unencryptedData){
//        Force cast into String for future use.
        String dataString;
        // Only a Date or a String is supported. A Date becomes a 24-hour, US-locale timestamp. Any
        // other type throws ClassCastException at the cast below, and none of the catch blocks
        // handles it.
        if (unencryptedData instanceof Date){
//            Have to do this, so we don't get "AM" or "PM" in date.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            dataString = dateFormat.format(unencryptedData);
        }else{
            dataString = (String) unencryptedData;
        }

        String encodedResponse;
        try{
            // The key must be the Base64 body of an X.509 public key, which is what getRsaString
            // leaves after removing the PEM marker lines and line breaks.
            byte[] keyBytes = Base64.decode(encryptionKey, Base64.DEFAULT);
            PublicKey publicKey;

            X509EncodedKeySpec x509publicKey = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFact = KeyFactory.getInstance("RSA");
            publicKey = keyFact.generatePublic(x509publicKey);

            // The whole string is encrypted in one doFinal call, so OAEP padding limits how long
            // the plaintext can be for a given key size.
            Cipher cipher = Cipher.getInstance("RSA/NONE/OAEPPADDING");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // getBytes uses the platform default charset. Base64.DEFAULT wraps the output with
            // line breaks, so the returned text can span several lines.
            byte[] encryptedBytes = cipher.doFinal(dataString.getBytes());
            encodedResponse = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        }catch(NoSuchAlgorithmException error){
            Log.e("Util", error.getMessage(), error);
            return unencryptedData;
        }catch(InvalidKeySpecException error){
            Log.e("Util", error.getMessage(), error);
            return unencryptedData;
        }catch(NoSuchPaddingException error){
            Log.e("Util", error.getMessage(), error);
            return unencryptedData;
        }catch(InvalidKeyException error){
            Log.e("Util", error.getMessage(), error);
            return unencryptedData;
        }catch(IllegalBlockSizeException error){
            Log.e("Util", error.getMessage(), error);
            return unencryptedData;
        }catch(BadPaddingException error){
            Log.e("Util", error.getMessage(), error);
            return unencryptedData;
        }catch(ArrayIndexOutOfBoundsException error){
            Log.e("Util", error.getMessage(), error);
            return unencryptedData;
        }
        return encodedResponse;
    }

    public static String formatLocationTime(Location location) {

        // location.getTime is epoch milliseconds; it is formatted in the device's default time
        // zone, with the zone name appended.
        SimpleDateFormat simple = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z", Locale.US);
        return simple.format(location.getTime());
    }

    public static String formatNanoseconds(long nanoseconds) {

        NumberFormat fractionFormat = new DecimalFormat(".000");
        // Integer division drops anything below a millisecond. For 83,456,000,000 ns: milli is
        // 83456, seconds is 83 % 60 = 23, minutes is 1, and the fraction is 0.456, giving
        // "001:23.456".
        long milli = (nanoseconds / 1000) / 1000;
        long seconds = (milli / 1000) % 60;
        long minutes = (milli / 1000) / 60;
        double secondFraction = (milli / 1000d) % 1;

        return String.format(Locale.US, "%03d:%02d%s", minutes, seconds, fractionFormat.format(secondFraction));
    }

    public static String formatObjectForSlack(JSONObject jsonObject) throws JSONException {

        // Turns the JSON text into "key: value" lines. {"a":"b","c":1} becomes {a: b, a newline,
        // then c: 1}. Commas and colons inside values are rewritten the same way.
        String str = jsonObject.toString().replace(",", "\n").replace("\"", "").replace("\\", "").replace(":", ": ");
        // Removes the outer braces; an empty object gives an empty string.
        str = str.substring(1, str.length() - 1);

        // The result is wrapped as the "text" member of a new JSON object, so the returned string
        // is valid JSON again.
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("text", str);

        return jsonObject1.toString();
    }

    public static String formatTempReading(Context context, float temperature) {
        // The "0.00" pattern always shows two decimals, so 21.5 prints as "21.50".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        // -9999 marks a missing reading.
        if (temperature == -9999.0F) {

            return context.getString(R.string.hyphen);
        } else {

            return decimalFormat.format(temperature);
        }
    }

    public static String formatUsernameAsJsVariable(String stringToCheck) {

        // An empty string is returned unchanged and a null one throws. For example, "john doe"
        // only triggers the whitespace rule and becomes "john_doe_modified_for_getNextSequence".
        if (!stringToCheck.isEmpty()) {
            String badCharacters = "\\^@\\[\\]#%&\\*-=\\+.!<>,;:?\\{\\}\"'\\x28\\x29\\x5c";
            String regexForBadCharacters = "[" + badCharacters + "]";
            Pattern badCharacterPattern = Pattern.compile(regexForBadCharacters);
            // The suffix is appended only inside this branch, so names that need no rewrite come
            // back exactly as given.
            if (Character.isDigit(stringToCheck.charAt(0))
                    || badCharacterPattern.matcher(stringToCheck).find()
                    || stringToCheck.contains(" ")) {
                //If first character is a number
                if (Character.isDigit(stringToCheck.charAt(0))) {

                    stringToCheck = "_" + stringToCheck;
                }
                //If string contains illegal Characters for JS
                if (badCharacterPattern.matcher(stringToCheck).find()) {

                    stringToCheck = stringToCheck.replaceAll(regexForBadCharacters, "_");
                }
                //If string contains whitespace
                if (stringToCheck.contains(" ")) {

                    stringToCheck = stringToCheck.replaceAll(" ", "_");
                }
                stringToCheck += "_modified_for_getNextSequence";
            }
        }
        return stringToCheck;
    }

    public static String formatXmlrpcResponse(String responseString) {

        // Returns the text between the first ": " and the character before the first "[". For
        // "Error: bad input [x]", the start is 7 and the end is 16, giving "bad input". Without a
        // "[", endIndex is -2 and substring throws.
        int startIndex = responseString.indexOf(":") + 2;
        int endIndex = responseString.indexOf("[") - 1;

        return responseString.substring(startIndex, endIndex);
    }

    public static byte[] getBitmapAsByteArray(Bitmap bitmap) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so decoding these bytes gives back the same pixels, alpha included.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
        return stream.toByteArray();
    }

    public static String getCurrentVersion() {
        // Reads the "version" value from default preferences, or an empty string if it was never
        // stored. Unlike getVersion, it does not ask the package manager.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(EMApplication.getInstance().getApplicationContext());

        return sharedPrefs.getString("version", "");
    }

    public static int getImageResolution() {
        int resolution;
        Context context = EMApplication.getInstance().getApplicationContext();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The setting is a string index from 0 to 4 that maps to one of five size resources. A
        // missing value reads as "1", which is medium. Numbers outside 0 to 4 also fall back to
        // medium, and non-numeric text throws NumberFormatException.
        String imageSizeString = sharedPrefs.getString("imageSize", "1");
        int imageSize = Integer.parseInt(imageSizeString);

        switch (imageSize) {
            case 0:
                resolution = context.getResources().getInteger(R.integer.small_image_size);
                break;
            case 1:
                resolution = context.getResources().getInteger(R.integer.medium_image_size);
                break;
            case 2:
                resolution = context.getResources().getInteger(R.integer.large_image_size);
                break;
            case 3:
                resolution = context.getResources().getInteger(R.integer.extra_large_image_size);
                break;
            case 4:
                resolution = context.getResources().getInteger(R.integer.larger_image_size);
                break;
            default:
                resolution = context.getResources().getInteger(R.integer.medium_image_size);
                break;
        }
        return resolution;
    }

    public static String getLocationString(Location location) {
        final String BREAK = ",\n";

        // Fields are joined with a comma and a newline. Vertical accuracy is always written as the
        // fixed text 0.000000, and the time comes from formatLocationTime.
        return ("Latitude:" + location.getLatitude()
                + BREAK + "Longitude:" + location.getLongitude()
                + BREAK + "Altitude:" + location.getAltitude()
                + BREAK + "Speed:" + location.getSpeed()
                + BREAK + "Horizontal Accuracy:" + location.getAccuracy()
                + BREAK + "Vertical Accuracy:0.000000"
                + BREAK + "Provider:" + location.getProvider()
                + BREAK + "Time:" + formatLocationTime(location));
    }

    public static String getRsaString(String rawRsa) {

        // Strips the PEM header and footer and all line breaks, leaving the single Base64 line
        // that encryptData decodes.
        rawRsa = rawRsa.replace("-----BEGIN PUBLIC KEY-----", "");
        rawRsa = rawRsa.replace("-----END PUBLIC KEY-----", "");
        rawRsa = rawRsa.replaceAll("\r", "");
        rawRsa = rawRsa.replaceAll("\n", "");

        return rawRsa;
    }

    public static Long getTimerFormatLongValue(String string) {

        if (string != null) {

            // The cast applies before the multiplication, so fractional seconds are cut off first:
            // "1.5" gives 1000, and "2" gives 2000. A null string gives 0, and non-numeric text
            // throws NumberFormatException.
            return (long) Double.parseDouble(string) * 1000;
        } else {

            return 0L;
        }
    }

    public static String getTimerFormatStringValue(long time) {
        final String ZERO = "0";
        // Worked example for 83456 ms: seconds is 83, minutes is 1, then seconds is 23. That gives
        // "01" and "23", and the fraction part below yields "45", so the result is "01:23.45".
        long seconds = time / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        String secondsString = String.valueOf(seconds);
        if (seconds == 0) {
            secondsString = "00";
        }
        if (seconds < 10 && seconds > 0) {

            secondsString = ZERO + secondsString;
        }

        // Minutes wrap at 60 and hours are not shown, so 61 minutes displays as "01".
        minutes = minutes % 60;
        String minutesString = String.valueOf(minutes);
        if (minutes == 0) {
            minutesString = "00";
        }
        if (minutes < 10 && minutes > 0) {

            minutesString = ZERO + minutesString;
        }

        // Hundredths come from the last three digits of the whole millisecond count, keeping the
        // first two of them: 83456 gives "45". A two-digit time such as 50 is padded to "050" and
        // gives "05", and a one-digit time gives "00".
        String millisecondsString = String.valueOf(time);
        if (millisecondsString.length() == 2) {
            millisecondsString = ZERO + millisecondsString;
        }
        if (millisecondsString.length() > 1) {
            millisecondsString = millisecondsString.substring(millisecondsString.length() - 3, millisecondsString.length() - 1);
        } else {
            millisecondsString = "00";
        }

        return "" + minutesString + ":" + secondsString + "." + millisecondsString;
    }

    /**
     * Return the version name of the specified application.
     *
     * @param context Context of the app to audit.
     * @return Version of the app.
     */
    public static String getVersion(Context context) {
        // If the package lookup fails, the "-1" default is returned.
        String versionName = "-1";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException error) {
            Timber.e(error);
        }

        return versionName;
    }

    public static void handArrayMessage(Context context, String[] message, String title) {

        // Joins the entries one per line with no trailing newline, then uses handleMessage. An
        // empty array shows an empty message.
        if (title == null || title.length() == 0) {

            title = context.getString(R.string.notice);
        }

        StringBuilder messageString = new StringBuilder();
        for (int i = 0; i < message.length; i++) {

            if (i > 0) {
                messageString.append("\n");
            }
            messageString.append(message[i]);
        }

        handleMessage(context, messageString.toString(), title);
    }

    public static void handleMessage(Context context, String message, String title) {

        if (title == null || title.length() == 0) {

            title = context.getString(R.string.notice);
        }
        // The context must be able to host a dialog window. The OK button has no listener, so
        // pressing it only dismisses the dialog.
        AlertDialog.Builder failDialog = new AlertDialog.Builder(context);
        failDialog.setTitle(title);
        failDialog.setMessage(message);
        failDialog.setPositiveButton(R.string.ok, null);
        failDialog.show();
    }

    public static boolean isInteger(String str) {

        if (str == null) {

            return false;
        }

        if (str.isEmpty()) {

            return false;
        }

        // "-12" is accepted, while "-", "+5" and " 5" are rejected. There is no length check, so
        // "99999999999" returns true even though it does not fit in an int.
        int i = 0;
        if (str.charAt(0) == '-') {

            if (str.length() == 1) {

                return false;
            }

            i = 1;
        }

        for (; i < str.length(); i++) {

            char c = str.charAt(i);
            if (c < '0' || c > '9') {

                return false;
            }
        }
        return true;
    }

    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        return networkInfo != null && networkInfo.isConnected();
    }

    public static Map<String, Object> jsonObjectToMap(JSONObject object) throws JSONException {

        // JSONObject.NULL gives an empty, modifiable map. Otherwise nested objects become maps and
        // arrays become lists, while JSON null members stay as JSONObject.NULL.
        Map<String, Object> map = new LinkedHashMap<String, Object>();

        if (object != JSONObject.NULL) {
            map = jsonObjectToMapHelperToMap(object);
        }
        return map;
    }

    /**
     * Converts an array element by element and hands nested objects back to the map helper; the
     * two helpers recurse into each other to any depth.
     */
    private static List jsonObjectToMapHelperToList(JSONArray array) throws JSONException {
        List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = jsonObjectToMapHelperToList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = jsonObjectToMapHelperToMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    private static Map jsonObjectToMapHelperToMap(JSONObject json) throws JSONException {
        // LinkedHashMap keeps the keys in the order json.keys() returns them.
        Map<String, Object> map = new LinkedHashMap<>();

        Iterator<String> keysIterator = json.keys();
        Object value;
        String key;

        while (keysIterator.hasNext()){
            key = keysIterator.next();
            value = json.get(key);

            if (value instanceof JSONArray) {
                value = jsonObjectToMapHelperToList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = jsonObjectToMapHelperToMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    @SuppressWarnings("ConstantConditions")
    public static String langWithRegionFiltered() {

        // Maps the device locale to the app's language code. For example, zh in CHN becomes
        // zh-Hans and any other zh becomes zh-Hant; the old code iw becomes he. Languages not
        // listed come back as their bare lowercase code. Only fa_AF uses an underscore; the other
        // region forms use a hyphen.
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        String country = Locale.getDefault().getISO3Country();

        switch (lang) {
            case "fa":
                if (country.equalsIgnoreCase("AFG")) {

                    lang = "fa_AF";
                }
                break;
            case "he":
            case "iw":
                lang = "he";
                break;
            case "zh":
                lang = "zh-Hant";
                if (country.equalsIgnoreCase("CHN")) {

                    lang = "zh-Hans";
                }
                break;
            case "en":
                if (country.equalsIgnoreCase("GBR")) {

                    lang = "en-GB";
                }
                break;
            case "pt":
                if (country.equalsIgnoreCase("PRT")) {

                    lang = "pt-PT";
                }
                break;
            case "fr":
                if (country.equalsIgnoreCase("BEL")) {

                    lang = "fr-BE";
                }
                break;
        }
        return lang;
    }

    public static byte[] longToBytes(long x) {
        // Long.SIZE / Byte.SIZE is 8, and ByteBuffer writes big-endian by default, matching what
        // bytesToLong reads.
        return ByteBuffer.allocate(Long.SIZE / Byte.SIZE).putLong(x).array();
    }

    public static String md5(String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            // Each digest byte becomes two lowercase hex digits, with a leading zero where needed:
            // 0x0A gives "a", padded to "0a". The result is 32 characters long. Any exception,
            // including one from a null input, is printed and leads to null.
            digest.update(s.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Formats a number, returning an empty string for NaN when prefs_number_element_js is set.
     *
     * @param value Value to format.
     * @return String version of given object.
     */
    public static String parseBigNumbers(Double value){
        // When the boolean resource is true, NaN becomes an empty string. Otherwise "##.####"
        // keeps up to four decimals with no grouping, so 3.14159 gives "3.1416" and 2.0 gives "2".
        if (EMApplication.getInstance().getApplicationContext().getResources().getBoolean(R.bool.prefs_number_element_js) && value.isNaN()){
            return "";
        }else {
            return new DecimalFormat("##.####").format(value);
        }
    }

    public static void prepareActionBar(Activity currentActivity, String titleText) {
        // Works on the framework ActionBar; if the activity has none, the method does nothing.
        ActionBar actionBar = currentActivity.getActionBar();
        
        if (actionBar == null){
            return;
        }
//        Set colors and such for this ActionBar.
        final int NORMAL = 0;
        ZCCompanyInfo sharedInfo = ZCCompanyInfo.getSharedCompanyInfo();
        
        try {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setIcon(android.R.color.transparent);  // Get rid of the app icon.
            actionBar.setBackgroundDrawable(new ColorDrawable(sharedInfo.getBaseColorInt()));
//            Set the text and apply its style.
            if (titleText == null) {
                
                titleText = "";
            }
            SpannableString completeText = new SpannableString(titleText);
            completeText.setSpan(new ForegroundColorSpan(sharedInfo.getTopTextColorInt()), 0, completeText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            completeText.setSpan(new StyleSpan(NORMAL), 0, completeText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            actionBar.setTitle(completeText);
            // Rebuilds the options menu after styling, so menu items are prepared again against
            // the new colors.
            currentActivity.invalidateOptionsMenu();
        }catch (Exception error){
            error.printStackTrace();
        }
    }

    /**
     * Each map key is a menu item id and each value is the drawable resource to tint and set. Ids
     * that are not in the menu are skipped, and any exception is printed and stops the remaining
     * items.
     */
    public static void prepareActionBarMenuItems(Context context, Menu menu, HashMap<Integer, Integer> menuIDs){
        ZCCompanyInfo sharedInfo = ZCCompanyInfo.getSharedCompanyInfo();
        int menuIconColor = sharedInfo.getTopTextColorInt();

        try {
            for (Map.Entry<Integer, Integer> currentMenuItemLoop : menuIDs.entrySet()) {
                MenuItem menuItemToAdd = menu.findItem(currentMenuItemLoop.getKey());
                if (menuItemToAdd != null){

                    ColorFilter colorFilter = new PorterDuffColorFilter(menuIconColor, PorterDuff.Mode.SRC_ATOP);
                    // mutate gives this drawable its own state, so the color filter does not tint
                    // other places that use the same resource.
                    Drawable menuIcon = context.getResources().getDrawable(currentMenuItemLoop.getValue()).mutate();
                    menuIcon.setColorFilter(colorFilter);
                    menuItemToAdd.setIcon(menuIcon);
                }
            }
        }catch (Exception error){
            error.printStackTrace();
        }
    }

    public static void prepareSupportActionBar(AppCompatActivity currentActivity, String titleText, boolean showBackArrowSetting){
        androidx.appcompat.app.ActionBar actionBar = currentActivity.getSupportActionBar();

        if (actionBar == null){

            return;
        }

        ZCCompanyInfo sharedInfo = ZCCompanyInfo.getSharedCompanyInfo();

        // Home-as-up is turned off first and turned on again only together with the tinted arrow,
        // so passing false also removes an arrow set by an earlier call.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setIcon(android.R.color.transparent);  // Get rid of the app icon.
        actionBar.setBackgroundDrawable(new ColorDrawable(sharedInfo.getBaseColorInt()));
        actionBar.setTitle(titleText);

        if (showBackArrowSetting){
            Drawable backArrow = currentActivity.getDrawable(R.drawable.ic_arrow_back_white_24dp);
            ColorFilter colorFilter = new PorterDuffColorFilter(sharedInfo.getTopTextColorInt(), PorterDuff.Mode.SRC_ATOP);
            backArrow.setColorFilter(colorFilter);
            actionBar.setHomeAsUpIndicator(backArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Same steps as prepareSupportActionBar, except the title is always empty.
     */
    public static void prepareSupportActionBarNoTitle(AppCompatActivity currentActivity, boolean showBackArrowSetting){
        androidx.appcompat.app.ActionBar actionBar = currentActivity.getSupportActionBar();

        if (actionBar == null){

            return;
        }

        ZCCompanyInfo sharedInfo = ZCCompanyInfo.getSharedCompanyInfo();

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setIcon(android.R.color.transparent);  // Get rid of the app icon.
        actionBar.setBackgroundDrawable(new ColorDrawable(sharedInfo.getBaseColorInt()));
        actionBar.setTitle("");

        if (showBackArrowSetting){
            Drawable backArrow = currentActivity.getDrawable(R.drawable.ic_arrow_back_white_24dp);
            ColorFilter colorFilter = new PorterDuffColorFilter(sharedInfo.getTopTextColorInt(), PorterDuff.Mode.SRC_ATOP);
            backArrow.setColorFilter(colorFilter);
            actionBar.setHomeAsUpIndicator(backArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public static void prepareViewBackground(Context context, View viewToChange) {
        // If there is no company background, the view keeps its current background.
        Bitmap backgroundBitmap = ZCCompanyInfo.getSharedCompanyInfo().getAppBackground();

        if (backgroundBitmap != null){
            BitmapDrawable backgroundDrawable = new BitmapDrawable(context.getResources(), backgroundBitmap);
            viewToChange.setBackground(backgroundDrawable);
        }
    }

    public static byte[] readByteArrayFromFile(File file) throws IOException{
        byte[] returnBytes;

        if (file == null){
            returnBytes = null;
        }else {
            // file.length() is cast to int, so the file must fit in an int-sized array. A file
            // that does not exist has length 0, and the FileInputStream then throws
            // FileNotFoundException.
            returnBytes = new byte[(int) file.length()];
            FileInputStream fileReader = new FileInputStream(file);
            fileReader.read(returnBytes);
            fileReader.close();
        }

        return returnBytes;
    }

    public static byte[] readByteArrayFromInputStream(InputStream inputStream) throws IOException{
        int size;
        byte[] data = new byte[1024];
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

        // Copies in chunks of up to 1024 bytes until read returns -1. The caller's stream is
        // closed afterward and cannot be reused.
        while( (size = inputStream.read(data)) > -1){
            byteOutputStream.write(data, 0, size);
        }

        byteOutputStream.flush();
        inputStream.close();

        return byteOutputStream.toByteArray();
    }

    public static String readStringFromInputStream(InputStream inputStream) throws IOException{
        String readLine;
        StringBuffer stringBuffer = new StringBuffer();
        // readLine drops line terminators, so "a\nb" comes back as "ab". Decoding uses the default
        // charset, and both the reader and the caller's stream are closed.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

        while ((readLine = bufferedReader.readLine()) != null) {
            stringBuffer.append(readLine);
        }

        bufferedReader.close();
        inputStream.close();

        return stringBuffer.toString();
    }

    /**
     * Resize a Bitmap and scale it as needed.
     *
     * @param bitmapToResize Bitmap to be resized.
     * @param newWidth Desired width of resized Bitmap.
     * @param newHeight Desired height of resized Bitmap.
     * @return Resized Bitmap, scaled.
     */
    public static Bitmap resizeBitmap(Bitmap bitmapToResize, int newWidth, int newHeight){
        Bitmap resizedBitmap;

        int width = bitmapToResize.getWidth();
        int height = bitmapToResize.getHeight();

        Matrix matrix = new Matrix();

        // Each axis is scaled separately, so the aspect ratio is not kept. For 200 by 100 resized
        // to 100 by 100, the factors are 0.5 and 1.0.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        matrix.postScale(scaleWidth, scaleHeight);

        resizedBitmap = Bitmap.createBitmap(bitmapToResize, 0, 0, width, height, matrix, true);

        return resizedBitmap;
    }

    public static void setToolBar(AppCompatActivity currentActivity, Toolbar toolbar){
        ZCCompanyInfo sharedInfo = ZCCompanyInfo.getSharedCompanyInfo();
        // setElevation takes pixels, so this is 4 px whatever the density. setSupportActionBar
        // must run before prepareSupportActionBar, which otherwise finds no action bar and
        // returns.
        toolbar.setElevation(4); //Set a Default elevation
        toolbar.setTitleTextColor(sharedInfo.getTopTextColorInt());

        currentActivity.setSupportActionBar(toolbar);
    }

    /**
     * This method switches from one user to another. Basically, clear all the appropriate flags.
     */
    public static void switchUser(AppCompatActivity activity){
//        Clear the stored credentials and sign-in flag.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Clears the username, the sign-in flag and the access token. The stored password is kept
        // when isAppEs is true.
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putString("username", "");
        if (!EMApplication.getInstance().isAppEs()){
            sharedPreferencesEditor.putString("password", "");
        }
        sharedPreferencesEditor.putBoolean("signedIn", false);
        sharedPreferencesEditor.remove("access_token");
        sharedPreferencesEditor.apply();

//        Relaunch the login activity.
        Intent loginIntent = new Intent(activity, LoginActivity.class);
//        Clear the activity stack.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(loginIntent);
        
//        Close the database.
        EMApplication.getInstance().closeDatabase();

        activity.finish();
    }

    /**
     * Registers a receiver that only this app's own broadcasts reach: not exported from API 33,
     * before that guarded by the app's own signature permission, which the sender must hold.
     */
    public static void registerNotExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }

    /**
     * Validate a password that a user types in.
     *
     * @param enteredPassword Password entered by user.
     * @return True if the password is valid, false if not.
     */
    public static boolean validatePassword(String enteredPassword){
        // A cached last good password is compared directly, without touching the database.
        // Otherwise the database must initialize successfully, and only then, because &&
        // short-circuits, is the stored password compared. A failed initialization therefore
        // rejects any input.
        String lastGoodPassword = EMApplication.getInstance().getLastGoodPassword();
        boolean isGoodPassword;

        if ((lastGoodPassword != null) && (lastGoodPassword.length() > 0)){
            isGoodPassword = lastGoodPassword.equals(enteredPassword);
        }else{
            // The database opens with the stored sign-in password, which the entered one must match.
            isGoodPassword = EMApplication.getInstance().getDatabaseHelper().initializeDatabase()
                    && PreferenceManager.getDefaultSharedPreferences(EMApplication.getInstance()).getString("password", "").equals(enteredPassword);
        }

        return isGoodPassword;
    }

    public static float convertCelsiusToFahrenheit(float temp) {

        // For example, 100 gives 212, and -40 gives -40.
        return ((9 * temp) / 5) + 32;
    }

    public static float convertDpToPixel(float dp, Context context){

        Resources resources = context.getResources();

        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density. At 480 dpi the factor is 3, so 16 dp becomes 48 px.
        return dp * (metrics.densityDpi / 160f);
    }

    public static float convertFahrenheitToCelsius(float temp){

        // Inverse of convertCelsiusToFahrenheit: 212 gives 100.
        return ((5 * (temp - 32)) / 9);
    }

    public static String escapeForJavascript(String data){

        // Escapes quotes, backslashes, forward slashes and control characters so the text can go
        // inside a JavaScript string literal; a null input returns null.
        return StringEscapeUtils.escapeEcmaScript(data);
    }

    /**
     * Determine the input type of an SSN element.
     *
     * @param secureSetting Type of SSN.
     * @return TYPE_CLASS_PHONE for settings 3, 5 and 6, otherwise TYPE_CLASS_TEXT.
     */
    public static int getSSNEditInputType(int secureSetting){
        int returnInt;
        // Setting 6 shares the phone keyboard with 5 and 3. Every value other than 3, 5 and 6
        // falls to plain text.
        switch (secureSetting){
            case 5:
            case 3:
            case 6:
//                Smart (5) and Masked (3) should use a numeric keyboard.
                returnInt = InputType.TYPE_CLASS_PHONE;
                break;
            case 1:
            default:
//                No secure setting for SSN (1). Use the standard keyboard.
                returnInt = InputType.TYPE_CLASS_TEXT;
                break;
        }
        return returnInt;
    }

    /**
     * Determine the text properties of one of the given text Views.
     */
    public static int getTextEditInputType(int textSecureSetting){
        int returnInt;

        // Setting 3 allows a sign and a decimal point, while 5 allows unsigned whole numbers only.
        // Any setting not listed gets plain text.
        switch (textSecureSetting){
            case 5:
                returnInt = InputType.TYPE_CLASS_NUMBER;
                break;
            case 4:
                returnInt = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                break;
            case 8:
                returnInt = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case 3:
                returnInt = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            case 6:
                returnInt = InputType.TYPE_CLASS_PHONE;
                break;
            default:
                returnInt = InputType.TYPE_CLASS_TEXT;
        }

        return returnInt;
    }

    public static String getUniqueID() {
        // Returns ANDROID_ID from secure settings; the value can change after a factory reset.
        return Settings.Secure.getString(EMApplication.getInstance().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Set up the ActionBar for a Dialog.
     * @param dialog Dialog to change.
     * @param titleText Text to set as ActionBar title.
     */
    public static void prepareActionBar(Dialog dialog, String titleText) {
        ActionBar actionBar = dialog.getActionBar();

        if (actionBar == null){
            return;
        }
//        Set colors and such for this ActionBar.
        final int BOLD = 1;
        ZCCompanyInfo sharedInfo = ZCCompanyInfo.getSharedCompanyInfo();

        try {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setIcon(android.R.color.transparent);  // Get rid of the app icon.
            actionBar.setBackgroundDrawable(new ColorDrawable(sharedInfo.getBaseColorInt()));
//            Set the text and apply its style.
            SpannableString completeText = new SpannableString(titleText);
            completeText.setSpan(new ForegroundColorSpan(sharedInfo.getTopTextColorInt()), 0, completeText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            completeText.setSpan(new StyleSpan(BOLD), 0, completeText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(completeText);
            dialog.invalidateOptionsMenu();
        }catch (Exception error){
            error.printStackTrace();
        }
    }

    public static void prepareEditorActionBar(AppCompatActivity currentActivity, ZCElement element, boolean setButtonADependency){
        // The element's display label becomes the title, and setButtonADependency is passed on as
        // the back-arrow flag.
        String titleText = element.getLabelToDisplay();

        prepareSupportActionBar(currentActivity, titleText, setButtonADependency);
    }
}

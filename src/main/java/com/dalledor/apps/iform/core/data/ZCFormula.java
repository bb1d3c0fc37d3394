/*
 * Evaluates form formula strings in one Rhino JavaScript scope, shared through a lazily built
 * singleton, and turns each result into the Java value a form field needs. The constructor builds
 * the scope, installs a script-side helper object with sum, avg and null-trimming functions, then
 * fills it with user, device and app details. Every evaluation funnels into a synchronized private
 * eval that enters a context, runs the script against the shared scope and exits. Typed helpers
 * then coerce that raw result into booleans, numbers, dates, bitmaps, media, picklist keys,
 * multi-select maps or user IDs. clearJSCache removes per-element globals so later formulas stop
 * seeing them.
 */
package com.dalledor.apps.iform.core.data;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;

import androidx.preference.PreferenceManager;

import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.ScriptableObjects.XMLHttpRequest;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.util.ZLog;
import com.evnevia.iform.apps.commonresources.FormData;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import timber.log.Timber;

public class ZCFormula {
    /**
     * Created on first getInstance call and reused afterwards.
     */
    private static ZCFormula _instance = null;
    private final ScriptableObject _scope;
    /**
     * Replaced on every evaluation, so stringify uses whichever context was entered last.
     */
    private Context _context;
	/**
	 * One-entry decode cache for evalImage, static so it is shared by every instance and keyed by
	 * the exact base64 string.
	 */
	private static String lastConvertedImageBase64Data = "";
	private static Bitmap lastConvertedImageBitmap = null;

	public ZCFormula() {
	    // Optimization level -1 makes Rhino interpret scripts instead of generating Java bytecode;
	    // every later eval enters its context the same way.
	    _context = new ContextFactory().enterContext();
	    _context.setOptimizationLevel(-1);
		_scope = _context.initStandardObjects();

		try {
			// Must run before updateIformbuilderVariables, which assigns properties on the helper
			// object created here. sum skips null rows, so sum([{a:2}, null, {a:3}], 'a') gives 5.
			this.eval("var iformbuilder = new Object(); iformbuilder.math = new Object(); iformbuilder.math.sum = function(myArray, myElement) { \tvar total = 0;\tfor (var i = 0; i < myArray.length; i++) {\tif (myArray[i] === null) continue;\ttotal += myArray[i][myElement];\t}\treturn total;}; iformbuilder.math.avg = function(myArray, myElement) { \tvar total = 0;\tfor (var i = 0; i < myArray.length; i++) { if (myArray[i] === null) continue; total += myArray[i][myElement];\t}\treturn total/myArray.length;}; iformbuilder.trim_nulls = function(data) {var c =0; var y; for (var x in data) { if (data[x]) { y = data[x]; if (y instanceof Object) y = iformbuilder.trim_nulls(y); } else if (!(data instanceof Array)) { data.splice(c,1);} c++;} if (data instanceof Array) { for (c = data.length - 1; c >= 0; c--) { if (!data[c]) data.splice(c,1); } } return data; };", false);
			this.updateIformbuilderVariables();
		} catch (Exception e) {
			Timber.e(e);
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public Scriptable createNewObject(Class classType, String className, Scriptable scope) throws Exception {
		ScriptableObject.defineClass(this._scope, classType);
		Object args[] = new Object[]{className};
		Scriptable newObj = _context.newObject(scope, classType.getSimpleName(), args);
		scope.put(className, scope, newObj);
		return newObj;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public Scriptable createNewObject(Class classType, String className, Scriptable scope, Object[] constructors) throws Exception {
		ScriptableObject.defineClass(this._scope, classType);
		Scriptable newObj = _context.newObject(scope, className, constructors); //uses the optional argument form of the method
		scope.put(className, scope, newObj);
		return newObj;
	}

	/**
	 * The two arrays are parallel; propertyValues must be at least as long as propertyNames.
	 */
	public void setProperties(Scriptable scope, Scriptable obj, String propertyNames[], Object[] propertyValues) { 
		for(int i=0; i< propertyNames.length; i++) { 
			obj.put(propertyNames[i], scope, propertyValues[i]);
		}
	}

	public Object eval(String str) throws ZCFormulaException {
		return eval(str, false);
	}

	public Object evalSaveState(String str) throws ZCFormulaException {
		return eval(str, true);
	}

	/**
	 * Resolves a formula result to a user primary key. A whole number is first tried as an index
	 * into the action option list, then as an existing user's ID, and finally any string or number
	 * is looked up as a user name. With a five-entry list, "3.00" gives entry 3's key; 7 is
	 * accepted only if user 7 has a name.
	 */
	public Long evalAssignTo(String str, ZCElement element) throws ZCFormulaException {
		Long userID = null;
		Object retVal = eval(str);

		// Loading must happen before the list is read, or the null check below would see an
		// unloaded element.
		element.load();
		element.loadActionOptionList();

		if (element.getActionOptionList() == null) {
			return userID;
		}

		if ( ((retVal instanceof String) && (((String)retVal).matches("\\d+(\\.0+)?"))) || (retVal instanceof Number)) {
			long id;
			if (retVal instanceof String) {
				// the pattern allows a zero fraction such as "5.0"
				id = Long.parseLong(((String) retVal).replaceFirst("\\.0+$", ""));
			}else {
				id = ((Number) retVal).longValue();
			}
			// Zero and negative values skip straight to the user-name lookup below.
			if (id > 0) {
				if (id < element.getActionOptionList().length) {
					userID = (element.getActionOptionList())[(int) id].getPrimaryKey();
				}else {
					ZCUser user = new ZCUser(id);
					if (!user.getUserName().isEmpty()) {
						userID = id;
					}
				}
			}
		}

		// Runs when the numeric paths found nothing, e.g. "jsmith", or 7 with no such user, which
		// is looked up by the text "7".
		if (userID == null && ((retVal instanceof String) || (retVal instanceof Number))) {
			String username;
			if (retVal instanceof String) {
				username = (String)retVal;
			}else {
				username = retVal.toString();
			}
			long id = ZCUser.getUserIdByUserName(username);
			if (id > 0) {
				userID = id;
			}
		}

		return userID;
	}

	/**
	 * Only a real Boolean counts; null, "true" as a string or 1 all give false.
	 */
	public boolean evalBoolean(String str) throws ZCFormulaException {
		boolean result = false;
		Object retVal = eval(str);

		if (retVal instanceof Boolean) {
			result = (Boolean)retVal;
		}

		return result;

	}

	/**
	 * Converts a JavaScript Date through jsToJava; when that conversion throws, a string result is
	 * parsed with Date.parse instead.
	 */
	public Date evalDate(String str) throws ZCFormulaException {
		Date convertedDate = null;
		Object retValue = eval(str);

		try {
			Object jsToJavaObject = Context.jsToJava(retValue, Date.class);
			if ( jsToJavaObject instanceof Date ) {
				convertedDate = (Date) jsToJavaObject;
			}

		} catch (EvaluatorException e1) {
			Timber.e(e1);
			try {
				// A non-string result fails this cast and is caught below, giving null.
				return new Date(Date.parse((String) retValue));
			} catch (Exception e2) {
				Timber.e("error: " + e2.getMessage());
				return null;
			}
		}

		return convertedDate;
	}

	//this function is called to get a bitmap version of a stored format image base 64 string
	public Bitmap evalImage(String str) throws ZCFormulaException {
		Bitmap image = null;
		Object retVal = eval(str);

		if ((retVal instanceof String) && (((String)retVal).length() != 0)) {
			//retVal is a base 64 image data string
			if (lastConvertedImageBitmap != null && lastConvertedImageBase64Data.equals(((String)retVal))) {
				//we already decoded this base64 string
				image = lastConvertedImageBitmap.copy(Bitmap.Config.ARGB_8888, false);
			}

			if (image == null) {
				try {
					//decode image from base 64 string
					byte[] decodedBytes = Base64.decode(((String)retVal).getBytes(), Base64.DEFAULT);
					// decodeByteArray returns null for bytes that are not an image; the cache
					// check above needs a non-null bitmap, so such a result is never reused.
					Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
					image = decodedBitmap;
					//cache this bitmap
					lastConvertedImageBase64Data = (String)retVal;
					lastConvertedImageBitmap = decodedBitmap;
				} catch (Exception e) {
					// Base64.decode throws on malformed input, which leaves image null.
					ZLog.d("ZCFormula", "Failed to decode image base64 data");
				}
			}
		}
		return image;
	}

	/**
	 * The formula result is a file name inside the app media folder; decodeFile gives null if the
	 * file is missing or unreadable.
	 */
	public Bitmap evalImageJs(String str) throws ZCFormulaException {
		Bitmap image = null;
		Object retVal = eval(str);
		if (retVal instanceof String) {
			String fileName = (String) retVal;
			if (!fileName.isEmpty()) {
				image = BitmapFactory.decodeFile(new File(EMApplication.getInstance().getMediaFolder(), fileName).getPath());
			}
		}
		return image;
	}

	/**
	 * Returns media only for a non-empty name whose file exists in the media folder.
	 */
	public FormData.MediaData evalMedia(String str) throws ZCFormulaException {
		FormData.MediaData media = null;
		Object retVal = eval(str);
		if (retVal instanceof String) {
			String fileName = (String) retVal;
			if (!fileName.isEmpty()) {
				File file = new File(EMApplication.getInstance().getMediaFolder(), fileName);
				if (file.exists()) {
					media = new FormData.MediaData(file);
				}
			}
		}
		return media;
	}

	@SuppressWarnings("unchecked")
	public HashMap<String, Boolean> evalMultiSelect(String str, ZCElement element) throws ZCFormulaException {
		HashMap<String, Boolean> result = new HashMap<>();
		Object retVal = eval(str);

		element.load();
		element.initializeOptionList();

		if (element.getOptionList() == null) {
			return result;
		}


		element.getOptionList().load();

		if (retVal instanceof String[]) {
			String[] formulaArray = (String[])retVal;
			List<String> keysArray = Arrays.asList(element.getOptionList().getKeyValueArray());
			for(String key : formulaArray) {
				if (keysArray.contains(key)) {
					result.put(key, true);
				}
			}

		}else if (retVal instanceof Number[]) {
			Number[] formulaArray = (Number[])retVal;
			List<Integer> sortOrderArray = Arrays.asList(element.getOptionList().getSortOrderArray());
			for(Number key : formulaArray) {
				// intValue truncates, so 2.7 matches sort order 2.
				Integer sortOrder = key.intValue();//may need to change to be double
				if (sortOrderArray.contains(sortOrder)) {
					int index = sortOrderArray.indexOf(sortOrder);
					result.put(element.getOptionList().getKeyValueArray()[index], true);
				}
			}

		}else if (retVal instanceof String) {
			//we have an input with comma delimiter or a binary string
			String value = (String) retVal;
			int keyLength = element.getOptionList().getKeyValueArray().length;
			// A digit string is read position by position: "101" with keys [a, b, c] selects a and
			// c; digits past the last key are ignored.
			if (Util.isInteger(value)) {
				//we have a binary string of 0 or 1
				for (int i = 0; (i < value.length()) && (i < keyLength); ++i) {
					if (value.charAt(i) != '0') {
						result.put(element.getOptionList().getKeyValueArray()[i], true);
					}
				}
			}else {
				//we have a comma delimited string
				String[] commaArray = value.split(",");
				// These keys are not checked against the option list, so "x, y" yields x and y
				// even if neither exists.
				for (String key : commaArray) {
					key = key.trim();//strip out the white space
					result.put(key, true);
				}
			}

		}else if (retVal instanceof NativeArray) {
			NativeArray array = (NativeArray)retVal;
			Object[] formulaArray = array.toArray();
			List<String> keysArray = Arrays.asList(element.getOptionList().getKeyValueArray());

			for (Object obj : formulaArray) {
				// Each element is compared by its toString form against the option keys.
				String key = obj.toString();
				if (keysArray.contains(key)) {
					result.put(key, true);
				}
			}
		}

		return result;
	}

	/**
	 * Numbers pass through unchanged, an empty string gives 0, other strings are parsed ("3.5"
	 * gives 3.5), and parse failures, null or any other type give 0.
	 */
	public Number evalNumber(String str) throws ZCFormulaException {
		Object retVal = eval(str);

		Timber.i("retVal: " + retVal);

		try {
			if (retVal instanceof java.lang.Number) return (Number)retVal;
			if (retVal instanceof java.lang.String) {
				if ( ((String)retVal).isEmpty()) return 0;
				return Double.parseDouble(String.valueOf(retVal));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Maps a result to one option key: a whole number is first matched as a sort order, then any
	 * string or number is matched directly as a key. "2.0" picks the key whose sort order is 2;
	 * "red" is returned if it is a key; otherwise null.
	 */
	public String evalPickList(String str, ZCElement element) throws ZCFormulaException {
		String result = null;
		Object retVal = eval(str);

		element.load();
		element.initializeOptionList();

		if (element.getOptionList() == null) {
			return null;
		}

		element.getOptionList().load();

		if ( ((retVal instanceof String) && (((String)retVal).matches("\\d+(\\.0+)?"))) || (retVal instanceof Number)) {
			Integer sortOrder;
			if (retVal instanceof String) {
				// the pattern allows a zero fraction such as "5.0"
				sortOrder = Integer.parseInt(((String) retVal).replaceFirst("\\.0+$", ""));
			}else {
				// intValue truncates, so 2.9 is looked up as sort order 2.
				sortOrder = (( Number )retVal).intValue();
			}

			List<Integer> sortOrderArray = Arrays.asList(element.getOptionList().getSortOrderArray());
			if (sortOrderArray.contains(sortOrder)) {
				int index = sortOrderArray.indexOf(sortOrder);
				result = element.getOptionList().getKeyValueArray()[index];
			}
		}

		if (result == null && ((retVal instanceof String) || (retVal instanceof Number))) {
			String key;
			if (retVal instanceof String) {
				key = (String)retVal;
			}else {
				key = retVal.toString();
			}

			List<String> keysArray = Arrays.asList(element.getOptionList().getKeyValueArray());
			if (keysArray.contains(key)) {
				result = key;
			}
		}

		return result;
	}

	/**
	 * Scans only global values that are native objects, two levels deep, so "a.b" and "a.b.c" can
	 * match but "a.b.c.d" never does. It pairs keys with values by position, relying on keySet and
	 * values iterating in the same order.
	 */
	public String getJSValueFromString(String path) {
		for (Object id : _scope.getIds()) {
			Object value = _scope.get(id);
			if (value instanceof NativeObject) {
				Timber.i(id + " is InScope? " + hasPropertyInScope(id.toString(), _scope));
				NativeObject nativeObj = (NativeObject) value;
				Object[] keyArray = nativeObj.keySet().toArray();
				Object[] valueArray = nativeObj.values().toArray();
				for (int i = 0; i < keyArray.length; i++) {
					String keyName = id + "." + keyArray[i];
					Timber.d("key: " + keyName + " = " + valueArray[i]);
					if (valueArray[i] instanceof NativeObject) {
						// look one level deeper for nested properties
						Object[] childKeyArray = ((NativeObject) valueArray[i]).keySet().toArray();
						Object[] childValueArray = ((NativeObject) valueArray[i]).values().toArray();
						for (int j = 0; j < childKeyArray.length; j++) {
							String childKeyName = keyName + "." + childKeyArray[j];
							Timber.d("keyChild: " + childKeyName + " = " + childKeyArray[j]);
							if (childKeyName.equals(path)) {
								return childValueArray[j].toString();
							}
						}
					}
					if (keyName.equals(path)) {
						return valueArray[i].toString();
					}
				}
			}
		}
		return null;
	}


	/**
	 * The element's data-type code selects the typed helper; codes in the empty group return null
	 * without running the script, and unknown codes return the raw eval result.
	 */
	public Object eval(String str, ZCElement element) throws ZCFormulaException {
		Object retVal = null;
		Timber.d("eval by type: " + element.getName() + "\ttype: " + element.getDataType());
		switch (element.getDataType()) {
			case 6:
				retVal = evalBoolean(str);
				break;
			case 2:
			case 10:
			case 46:
				retVal = evalNumber(str);
				break;
			case 12:
			case 13:
			case 14:
			case 16:
			case 17:
			case 18:
			case 34:
			case 35:
			case 36:
			case 44:
			case 45:
			case 50:
				// these types yield no value
				break;
			case 24:
				retVal = evalAssignTo(str, element);
				break;
			case 3:
			case 4:
			case 5:
				retVal = evalDate(str);
				break;
			case 28:
				// This preference decides whether drawings come back as media files or as decoded
				// bitmaps.
				if (PreferenceManager.getDefaultSharedPreferences(EMApplication.getInstance().getApplicationContext()).getBoolean("key_new_drawing", false)) {
					retVal = evalMedia(str);
				} else {
					retVal = evalImageJs(str);
				}
				break;
			case 11:
				retVal = evalImageJs(str);
				break;
			case 9:
				retVal = evalMultiSelect(str, element);
				break;
			case 7:
			case 8:
				retVal = evalPickList(str, element);
				break;
			default:
				retVal = eval(str);
				break;
		}
		return retVal;
	}

	public Object set(String str) throws ZCFormulaException {
		return eval(str, false);
	}

	public Object set(String str, boolean persist) throws ZCFormulaException {
		return eval(str, persist);
	}

	/**
	 * Synchronized because all callers share one scope. Entering a context here binds Rhino to
	 * whichever thread calls, for the length of the call.
	 */
	private synchronized Object eval(String str, boolean saveState) throws ZCFormulaException {
		// updateJavascriptState returns its input as is, so saveState leaves the script text the
		// same.
		if (saveState == true) 
			str = updateJavascriptState(str);

		Timber.d("Evaluating str in ZCFormula: [" + str + "]");
		Object retVal = null;
		// The context is entered per call and exited in the finally block, so the calling thread
		// holds it only while this method runs.
		_context = new ContextFactory().enterContext();
		try {
		    _context.setOptimizationLevel(-1);
		    Object result = _context.evaluateString(_scope, str, "ZCFormula", 1, null);
			Timber.i("retVal:" + result);
			// A script without a value, such as "var x = 1;", yields Undefined, which callers see
			// as null.
			if (result instanceof Undefined) {
				retVal = null;
			}else {
				retVal = result;
			}
		} catch (EcmaError e1) {
			try {
				Timber.d("error1:" + e1.getMessage());
				// rewrite a formula using includes into one using indexOf
				if(e1.getName() != null && e1.getName().equals("TypeError") && e1.getErrorMessage() != null && e1.getErrorMessage().contains("includes")) {
					Pattern pattern = Pattern.compile("^!?(.)+\\.includes\\(.+\\)$"); // match simple two object like "A.B.C.includes(321)" or "!A.B.C.includes(321)"
					Matcher matcher = pattern.matcher(str);
					if (matcher.matches()) {
						String strIncludesReplaced = str.replace(".includes(", ".indexOf(");
						if (strIncludesReplaced.startsWith("!")) {
							// "!a.b.includes(3)" becomes "a.b.indexOf(3)==-1"; without "!" it
							// becomes "a.b.indexOf(3)!=-1".
							strIncludesReplaced = strIncludesReplaced.replace("!", "") + "==-1";
						} else {
							strIncludesReplaced = strIncludesReplaced + "!=-1";
						}
						Timber.e("New script: %s", strIncludesReplaced);
						// !A.B.C.indexOf(12)   ==> A.B.C.indexOf(12)==-1
						// A.B.C.indexOf(12)    ==> A.B.C.indexOf(12)!=-1
						return eval(strIncludesReplaced, saveState);
					} else {
						Timber.e("pattern not match");
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return "";
		} catch (EvaluatorException e2) {
			Timber.d("error2:" + e2.getMessage());
			throw new ZCFormulaException(e2);
		} finally {
			Context.exit();
		}
		return retVal;
	}

	/**
	 * chain is "root.list[i]...". Each later part selects element i of the named array, so
	 * "rows[12]" gives name "rows" and index "12", the digits between "[" and "]". The formula then
	 * runs with that object as scope. Lookup failures are logged and return null.
	 */
	private Object eval(String str, String chain, boolean push) { 
		Object retVal = null;
		try {
			String[] chainParts = chain.split("\\.");
			NativeObject obj = (NativeObject)this.getObject(chainParts[0], this.getGlobalScope());
			// When push is false the formula runs against the root object and the rest of the
			// chain is ignored.
			if (push == true) { 
				for (int i = 1; i < chainParts.length; i++) { 
					int open = chainParts[i].lastIndexOf('[');
					String index = chainParts[i].substring(open + 1, chainParts[i].length()-1);
					// A missing name comes back from Rhino as NOT_FOUND, which fails the cast and
					// is caught below, giving null.
					obj = (NativeObject)((NativeArray)this.getObject(chainParts[i].substring(0, open), obj)).get(Integer.parseInt(index));
				}
			}
			_context = new ContextFactory().enterContext();
			_context.setOptimizationLevel(-1);
			try {
				// Names in the formula resolve on the selected object first rather than only on
				// the global scope.
				retVal = _context.evaluateString(obj, str, "ZCFormula", 1, null);
			} catch (EcmaError e) {
				Timber.e(e.getMessage() + "\n" + str);
				return "";
			} catch (EvaluatorException e2) {
				Timber.e(e2.getMessage() + "\n" + str);
				// This exception is caught by the outer Throwable handler, so callers get null
				// instead.
				throw new ZCFormulaException(e2);
			} finally {
				Context.exit();
			}
			if (retVal instanceof Undefined) {
				retVal = null;
			}
		} catch (Throwable e2) {
			e2.printStackTrace();
		}

		return retVal;
	}

	/**
	 * The name is the chain path and isField chooses whether its array steps are followed.
	 */
	public Object evalThermProbe(String str, String name, boolean isField) throws ZCFormulaException {
		return eval(str, name, isField);
	}

	public Scriptable getGlobalScope() { 
		return _scope;
	}

	public Object getObject(String name, Scriptable scope) { 
		return scope.get(name, scope);
	}

	public void printObjectInfo(Object key, Scriptable obj) {
		if (obj instanceof NativeObject) {
			final NativeObject nativeObj = (NativeObject)obj;
			Set<Object> keySet = nativeObj.keySet();
			Collection<Object> valueSet = nativeObj.values();
			Object[] keyArray = keySet.toArray();
			Object[] valueArray = valueSet.toArray();
			for (int i = 0; i < keyArray.length; i++) {
			    String keyName = "key: "+key+"."+keyArray[i]+" = "+valueArray[i];
				if (valueArray[i] instanceof ScriptableObject) 
					printObjectInfo(keyArray[i], (ScriptableObject)valueArray[i]);
			}
		}else {
			for(Object id : obj.getIds()) {
			    String keysValue = key.toString()+"."+id;
			}
		}
	}

	/**
	 * Registers the XMLHttpRequest host class, then writes user, device and app details onto the
	 * helper object as quoted string literals. Each value goes through Util.escapeForJavascript
	 * before being placed in single quotes, and numeric IDs are stored as strings, so a profile ID
	 * of 12 becomes '12'. A failure partway leaves the later fields unset.
	 */
	public void updateIformbuilderVariables() throws Exception {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(EMApplication.getInstance().getApplicationContext());

    	String username = mPrefs.getString("username", "");

		// The script-side constructor name is the fully qualified class name.
		createNewObject(XMLHttpRequest.class, XMLHttpRequest.class.getName(), _scope);

		username = username.trim();
		this.eval("iformbuilder.username = '"+Util.escapeForJavascript(username)+"';", false);

		String serverURL;
		// The bundled default server name is used when no preference is stored.
		serverURL = mPrefs.getString("serverName",  EMApplication.getInstance().getApplicationContext().getString(R.string.default_server_name));

		String FBVersion = "";
		try {
			FBVersion = EMApplication.getInstance().getPackageManager().getPackageInfo(EMApplication.getInstance().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			// If the package lookup fails, appVersion is set to an empty string.
			e1.printStackTrace();
		}
		try {
			String devicelanguage =  Locale.getDefault().getDisplayName();
			String devicemodel = Build.MODEL;
			String appName = EMApplication.getInstance().getString(R.string.app_name);

			long userID = ZCUser.getUserIdByUserName(username);
			ZCUser user = new ZCUser(userID);
			user.load();

			this.eval("iformbuilder.firstName = '"  + Util.escapeForJavascript(user.getFirstName())  + "';", false);
			this.eval("iformbuilder.lastName = '"   + Util.escapeForJavascript(user.getLastName())   + "';", false);
			this.eval("iformbuilder.email = '"      + Util.escapeForJavascript(user.getEmail())      + "';", false);
			this.eval("iformbuilder.osType = '"     + Util.escapeForJavascript("Android")            + "';", false);
			this.eval("iformbuilder.osVersion = '"  + Util.escapeForJavascript(Build.VERSION.RELEASE)+ "';", false);
			this.eval("iformbuilder.appVersion = '" + Util.escapeForJavascript(FBVersion)            + "';", false);
			this.eval("iformbuilder.appName = '"    + Util.escapeForJavascript(appName)              + "';", false);
			this.eval("iformbuilder.deviceModel = '"+ Util.escapeForJavascript(devicemodel)          + "';", false);
			this.eval("iformbuilder.deviceLanguage = '"+ Util.escapeForJavascript(devicelanguage)    + "';", false);
			this.eval("iformbuilder.profileID = '"  + Util.escapeForJavascript(String.valueOf(user.getProfileId())) + "';", false);
			this.eval("iformbuilder.serverName = '" + Util.escapeForJavascript(serverURL)            + "';", false);
			this.eval("iformbuilder.userID = '"     + Util.escapeForJavascript(String.valueOf(user.getPrimaryKey())) +       "';", false);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public boolean hasPropertyInScope(String nameOfProperty, Scriptable scope) { 
		return ScriptableObject.hasProperty(scope, nameOfProperty);
	}

	public boolean deleteObjectFromScope(String nameOfObject, Scriptable scope) { 
		return ScriptableObject.deleteProperty(scope, nameOfObject);
	}

	public Object stringify(Scriptable scope, Scriptable t) {
		// Indents the JSON with four spaces.
		return NativeJSON.stringify(_context, scope, t, null, 4);
	}

	/**
	 * Synchronized so concurrent first calls still create a single instance.
	 */
	public static synchronized ZCFormula getInstance() {
		if (null == _instance) {
			_instance = new ZCFormula();
		} 
		return _instance;
	}

	public void printScope() {
	}

	public void printFormScope(String formName) {
	 }

	public static void clearJavascriptState() throws ZCFormulaException {
	}

	private String updateJavascriptState(String script) {
		return script;
	}

	/**
	 * For an element named "qty" this removes the globals qty, ZCDisplayValue_qty and
	 * ZCDisplayKey_qty when present; a null element or an empty name does nothing.
	 */
	public void clearJSCache(ZCElement elem) {
		if (elem != null && elem.getName() != null && elem.getName().length() > 0) {
			Timber.d( " clearJSCache for:  " + elem.getName() );

			boolean hasProperty = hasPropertyInScope( elem.getName(), _scope );
			Timber.d( elem.getName()  + " is InScope? " + hasProperty );

			if ( hasProperty )
			{
				deleteObjectFromScope( elem.getName(), _scope ) ;
			}

			String key = "ZCDisplayValue_" + elem.getName();

			if( hasPropertyInScope( key , _scope ))
			{
				deleteObjectFromScope(key, _scope ) ;
			}

			key = "ZCDisplayKey_" + elem.getName();
			if( hasPropertyInScope(key, _scope ))
			{
				deleteObjectFromScope(key, _scope ) ;
			}
		}
	}

	/**
	 * The list itself must be non-null; null entries are skipped by the single-element overload.
	 */
	public void clearJSCache(List<ZCElement> elements) {
		for (ZCElement e : elements){
			clearJSCache(e);
		}
	}
}

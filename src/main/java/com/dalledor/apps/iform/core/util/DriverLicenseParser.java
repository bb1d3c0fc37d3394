/*
 * Turns the text of a scanned driver license bar code into a map of named fields. parse(line)
 * first checks the header. It then takes each entry of the name-to-code table built by ansiMap and
 * pulls the text after that code's first occurrence, up to the next line break. Birthday and
 * expiration values are reordered from MMddyyyy to yyyyMMdd and add "age" and "isExpired" entries.
 * Missing name parts are filled from their alternative codes, and the input without line breaks is
 * kept under "raw".
 */
package com.dalledor.apps.iform.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilities for parsing driver license bar code data
 * into a HashMap<String, String>.
 */
public class DriverLicenseParser {

	/**
	 * Hash map for the keys used in the parsed Map
	 * with their equivalent AAMVA keys in Bar Code data.
	 * 
	 * @return HashMap<String, String>
	 *         mapKey -> AAMVAKey
	 */
	private static HashMap<String, String> ansiMap() {
		// Later puts replace earlier ones for the same key, so classificationCode, restrictionCode
		// and endorsementsCode end up looked up under DCA, DCB and DCD only.
		HashMap<String, String> ansi = new HashMap<String, String>();

		ansi.put("name", "DAA");
		ansi.put("address1", "DAG");
		ansi.put("city", "DAI");
		ansi.put("state", "DAJ");
		ansi.put("zip", "DAK");
		ansi.put("licenseNumber", "DAQ");
		ansi.put("classificationCode", "DAR");
		ansi.put("restrictionCode", "DAS");
		ansi.put("endorsementsCode", "DAT");
		ansi.put("classificationCode", "DCA");
		ansi.put("restrictionCode", "DCB");
		ansi.put("endorsementsCode", "DCD");
		ansi.put("expirationDate", "DBA");
		ansi.put("birthday", "DBB");
		ansi.put("sex", "DBC");
		ansi.put("issueDate", "DBD");
		ansi.put("height", "DAU");
		ansi.put("weight", "DAW");
		ansi.put("eyeColor", "DAY");
		ansi.put("hairColor", "DAZ");
		ansi.put("ssn", "DBK");
		ansi.put("permitClassificationCode", "PAA");
		ansi.put("permitExpirationDate", "PAB");
		ansi.put("permitIdentifier", "PAC");
		ansi.put("permitIssueDate", "PAD");
		ansi.put("permitRestrictionCode", "PAE");
		ansi.put("permitEndorsementCode", "PAF");
		ansi.put("lastName", "DAB");
		ansi.put("firstName", "DAC");
		ansi.put("middleName", "DAD");
		ansi.put("familyName", "DCS");
		ansi.put("givenName", "DCT");
		ansi.put("nameSuffix", "DAE");
		ansi.put("namePrefix", "DAF");
		ansi.put("address2", "DAH");
		ansi.put("residenceAddress1", "DAL");
		ansi.put("residenceAddress2", "DAM");
		ansi.put("residenceCity", "DAN");
		ansi.put("residenceState", "DAO");
		ansi.put("residenceZip", "DAP");
		ansi.put("heightCM", "DAV");
		ansi.put("weightKG", "DAX");
		ansi.put("issueTimestamp", "DBE");
		ansi.put("numDups", "DBF");
		ansi.put("medicalCodes", "DBG");
		ansi.put("nonResidentIndicator", "DBI");
		ansi.put("uniqueCustomerIdentifier", "DBJ");
		ansi.put("akaBirthday", "DBL");
		ansi.put("akaSSN", "DBM");
		ansi.put("akaName", "DBN");
		ansi.put("akaLastName", "DBO");
		ansi.put("akaFirstName", "DBP");
		ansi.put("akaMiddleName", "DBQ");
		ansi.put("akaSuffix", "DBR");

		ansi.put("organDonor", "DBH");
		
		return ansi;
	}
	
	/**
	 * Calculate the current age according to the date when calling this method.
	 * 
	 * @param: birthday - have to be of format "yyyyMMdd"
	 * @return: int - the current age
	 */
	private static int calAge(String birthday) {
		// Stays 0 if the birthday cannot be parsed.
		int age = 0;
		try {
			GregorianCalendar bd = new GregorianCalendar();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
			bd.setTime(sdf.parse(birthday));
			GregorianCalendar today = new GregorianCalendar();
			// Year difference, minus one if this year's birthday has not come yet: born in August
			// and checked in June thirty years later gives 30 - 1 = 29.
			age = today.get(Calendar.YEAR) - bd.get(Calendar.YEAR);
			if (bd.get(Calendar.MONTH) > today.get(Calendar.MONTH)) {
				age--;
			} else if (bd.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
				if (bd.get(Calendar.DATE) > today.get(Calendar.DATE)) {
					age--;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return age;
	}

	/**
	 * Convert date format from "MMddyyyy" to "yyyyMMdd".
	 * 
	 * @param date
	 * @return: String - converted date of format "yyyyMMdd"
	 */
	private static String dateFormatConvert(String date) {
		try {
			GregorianCalendar cal = new GregorianCalendar();
			Locale locale = Locale.US;
			SimpleDateFormat sdfIn = new SimpleDateFormat("MMddyyyy", locale);
			cal.setTime(sdfIn.parse(date));
			SimpleDateFormat sdfOut = new SimpleDateFormat(
					"yyyyMMdd", locale);
			date = sdfOut.format(cal.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// On a parse error the input string is returned unchanged.
		return date;
	}
	
	/** 
	 * Check drivers license expiration date
	 * @param date
	 * @return true or false
	 */
	private static boolean isExpired(String date) {
        // Starts as true, so an unparsable date counts as expired.
        boolean  expired = true; 
        try {
	        GregorianCalendar exp = new GregorianCalendar();
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
	        exp.setTime(sdf.parse(date));
	        GregorianCalendar today = new GregorianCalendar();
	       	// Negative only while now is before midnight at the start of the expiration day in the
	       	// default time zone, so on that day itself the license already counts as expired.
	       	long isExpired = today.getTimeInMillis() - exp.getTimeInMillis();
	       	if (isExpired < 0 )
	       		expired = false;
        } catch (ParseException e) {
			e.printStackTrace();
		}
       	
        return expired;
    }
	
	/**
	 * Parse a bar code data for a given key.
	 * 
	 * @param key
	 * @param data
	 * @return parsed data
	 */
	private static String parse(String key, String data) {
		// The code is used as a regex; the value is everything after its first occurrence up to
		// the next CR or LF, and an absent code gives an empty string.
		Pattern pattern = Pattern.compile(key + "([^\r\n]+)");
		Matcher matcher = pattern.matcher(data);
		String val = "";
		if (matcher.find()) {
			val = matcher.group(1);
		}
		return val;
	}

	/**
	 * Parse a bar code string with AAMVA format keys.
	 * 
	 * @param line
	 * @return Map<String, String> with mapKey
	 */
	public static HashMap<String, String> parse(String line) {

		// Shorter or non-'@' input yields null, and the length check keeps substring(4, 9) in
		// range.
		if (! (line.length() >= 9 && line.charAt(0) == '@')) {
			return null;
		}

		// Characters 4 to 8 name the header type; "ANSI " is stored as "ANSI" once spaces are
		// removed.
		String type = line.substring(4, 9);
		if (! (type.equals("ANSI ") || type.equals("AAMVA"))) {
			return null;
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type.replaceAll(" ", ""));
		
		Map<String, String> ansi = ansiMap();
		for (Map.Entry<String, String> e : ansi.entrySet()) {
			String code = e.getValue();
			String value = parse(code, line);
			// Codes not found leave no entry, which the name fallbacks below rely on.
			if (value.length() == 0) {
				continue;
			} else if (e.getKey().equals("birthday")) {
				// Converted before age is computed, since calAge expects yyyyMMdd.
				value = dateFormatConvert(value);
	            map.put("age", Integer.toString(calAge(value)));
	        } else if (e.getKey().equals("expirationDate")) {
	        	value = dateFormatConvert(value);
	            // Stored as "1" or "0".
	            map.put("isExpired", Integer.toString(((isExpired(value)) ? 1: 0)));
	        }
			String key = e.getKey();
			// Only the stored value is trimmed; the date helpers receive it untrimmed.
			map.put(key, value.trim());
		}

		String name = map.get("name");
		String firstName = map.get("firstName");
		String lastName = map.get("lastName");
		String mName = map.get("middleName");
		String fn = map.get("familyName");
		String gn = map.get("givenName");

		// If only one code of a pair was found, its value fills the other in both directions. The
		// local variables are updated too, so the name built below uses the filled values.
		if (firstName == null && gn != null) {
			map.put("firstName", (firstName = gn));
		}
		if (gn == null && firstName != null) {
			map.put("givenName", firstName);
		}
		if (lastName == null && fn != null) {
			map.put("lastName", (lastName = fn));
		}
		if (fn == null && lastName != null) {
			map.put("familyName", lastName);
		}

		// Built only when no full name code was found, e.g. first "X", no middle name and last "Y"
		// gives "X Y".
		if (name == null) {
			map.put(
				"name",
				firstName 
					+ ' ' 
					+ ((mName == null) ? "" : (mName + " ")) 
					+ lastName
			);
		}

		// The input with every run of CR and LF characters removed.
		map.put("raw",  line.replaceAll("[\r\n]+", ""));

		return map;
	}
}

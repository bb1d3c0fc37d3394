/*
 * Talks to a SOAP cloud service for temperature loggers and turns its binary and XML answers into
 * library objects. Subclasses supply the transport through newRequest, sendRequest and the result
 * getters. Authenticated calls sign their parameters with a SHA-512 digest over the shared static
 * session UUID pair plus a payload, sent as base64. Base64 fields in responses are decoded by the
 * static readers into temperatures, humidity, packed UTC timestamps and samples. Settings
 * responses are read through typed XmlSetting readers that share one ErrorTracker, so one bad
 * field fails the whole parse. generateKey must complete the session before any signed request is
 * sent.
 */
package uk.co.galnorio.thermalib;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import uk.co.galnorio.thermalib.BaseSensor.Sample;

/**
 * Abstract base: every network call goes through newRequest to build a request and sendRequest to
 * send it, and the result getters read the reply.
 */
abstract class CloudSoap {
	static final SyncMode syncMode = SyncMode.NONE;
	private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();
	
	/**
	 * Created lazily by updateSettings and then reused for every later settings update on this
	 * instance; it is also hashed into the settings digest.
	 */
	private UUID requestId;
	boolean ready = true;
	/**
	 * Static, so all instances share one session; the signed requests in this class hash both of
	 * its UUIDs.
	 */
	static UuidPair session = new UuidPair();

	public CloudSoap() {
	}

	private static byte booleanToByte(boolean b) {
		return (byte) (b ? 1 : 0);
	}

	/**
	 * Public entry points to the private decoders, used by the inner XmlSetting readers.
	 */
	public static float readTemperature(byte[] data) {
		return CloudSoap.decodeTemperature(data);
	}

	public static Sample parseSampleReading(byte[] data) throws ParseException {
		return CloudSoap.parseFirstSample(data);
	}

	public static float readHumidity(byte[] data) {
		return CloudSoap.decodeHumidity(data);
	}

	private static byte[] toAsciiBytes(String text) {
		return text.getBytes(Charset.forName("ASCII"));
	}

	/**
	 * Only the first 19 characters are parsed, as UTC, so "2023-06-15T12:30:45.123Z" is read as
	 * 12:30:45 UTC; shorter text throws StringIndexOutOfBoundsException.
	 */
	private Date parseDateTime(String text) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.parse(text.substring(0, 19));
	}

	private byte[] encodeAscii(String text) {
		return text.getBytes(Charset.forName("ASCII"));
	}

	// 20-bit little-endian raw value; the top three codes are sentinels
	private static float decodeTemperature(byte[] data) {
		// Bits 16-19 come from the low nibble of data[2]; its high nibble is left free for flags
		// (see highBitSet). Bytes 40 D4 01 give raw 0x1D440 = 120000.
		int raw = ((data[2] & 15) << 16 | (data[1] & 255) << 8 | data[0] & 255);
		if(raw == 0xfffff) {
			return Sensor.NO_VALUE;
		}

		if(raw == 0xffffe) {
			return 8888f;
		}

		if(raw == 0xffffd) {
			return 11111f;
		}

		// Example: raw 120000 gives 120000 / 300 - 400 = 0.0; raw 0 gives -400. The highest
		// non-sentinel raw value, 0xffffc, gives about 3095.24.
		return raw / 300f - 400f;
	}

	// Packed UTC timestamp: day, month, years since 2015, seconds, minutes, hours
	private static long decodeTimestamp(byte[] data) throws ParseException {
		// Bytes 3-6 of a 7-byte record hold the time. Bits 0-4 are the day, 5-8 the month, 9-14
		// the year, 15-20 the seconds, 21-26 the minutes and 27-31 the hours.
		int packed = CloudSoap.readInt32LE(data, 3);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Calendar months are zero-based, so a month field of 6 becomes 5 (June), and a year field
		// of 8 becomes 2023. The hour mask reaches the sign bit, so the arithmetic shift can
		// extend the sign; the trailing & 31 keeps only the five hour bits.
		calendar.set((((packed & 0x7e00) >> 9 & 255) + 2015), (((packed & 0x1e0) >> 5 & 255) - 1), (packed & 0x1f & 255), ((packed & 0xf8000000) >> 27 & 31), ((packed & 0x7e00000) >> 21 & 255), ((packed & 0x1f8000) >> 15 & 255));
		// getInstance starts from the current time, so milliseconds would otherwise carry over
		// from the clock.
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime().getTime();
	}

	private static int highBitSet(byte value) {
		// Masking with 240 keeps the high nibble, which is 128 or more only when bit 7 is set, so
		// the result is 1 exactly when bit 7 is set.
		return (((value & 240)) < 128 ? 0 : 1);
	}

	public static byte[] decodeBase64(String text) {
		return CloudSoap.base64Decode(text);
	}

	// 12-bit little-endian raw value (lower nibble of the second byte)
	private static float decodeHumidity(byte[] data) {
		// Masks data[1] in place, so the caller's array is changed. The raw value is 12 bits: low
		// nibble of data[1] over data[0].
		data[1] = ((byte)(data[1] & 15));
		// Example: bytes 08 07 give 0x0708 = 1800, and 1800 / 300 - 6 = 0.0. The full range is
		// -6.0 (raw 0) to about 7.65 (raw 4095).
		return (float)(((data[1] & 255) * 256 | data[0] & 255) / 300.0 - 6.0);
	}

	private static byte[] base64Decode(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}

	public List<Connection2> discoverDevices() throws CodedException {
		// The token is the digest of the session pair with an empty payload; subclasses turn the
		// reply into the connection list.
		List<Connection2> connections = this.parseConnections(this.sendRequest(this.newRequest("GetMyConnectionsEx2", "GetMyConnectionsEx2Response").addParam("authentication", this.authToken(this.session))));
		new StringBuilder().append("discoverDevices() Device List : ").append(connections);
		return connections;
	}

	public abstract List<Connection2> parseConnections(Object response);

	/**
	 * Sends an empty-payload token and reports whether the server accepts it; any CodedException
	 * is logged and reported as false.
	 */
	public boolean checkKey() {
		String.format("checkKey(%s)", new Object[]{this.session.toString()});
		SoapRequest request = this.newRequest("CheckClientAuthentication", "CheckClientAuthenticationResponse").addParam("authentication", this.authToken(this.session));
		try {
			Object response = this.sendRequest(request);
			return this.getBooleanResult(response, "CheckClientAuthenticationResult");
		}
		catch(CodedException e) {
			CloudSoap.logCloudException("checkKey", e);
			return false;
		}
	}

	public abstract SoapRequest newRequest(String action, String responseName);

	public String getSessionKey() {
		return this.session.toKey();
	}

	private static String toIpString(byte[] data) {
		return (data[0] & 255) + "." + (data[1] & 255) + "." + (data[2] & 255) + "." + (data[3] & 255);
	}

	/**
	 * Starts a new session: a fresh random primary id is kept locally, and the server's
	 * CreateNewConnection result supplies the secondary id. The request carries no token, because
	 * no complete pair exists yet.
	 */
	public boolean generateKey() {
		this.session.primaryId = UUID.randomUUID();
		this.session.secondaryId = null;
		SoapRequest request = this.newRequest("CreateNewConnection", "CreateNewConnectionResponse");
		boolean created = false;
		try {
			Object response = this.sendRequest(request);
			if(response != null) {
				this.session.secondaryId = UUID.fromString(this.getStringResult(response, "CreateNewConnectionResult"));
				created = true;
			}
		}
		catch(CodedException e) {
			CloudSoap.logCloudException("generateKey()", e);
		}

		// A null response or a CodedException both reach this branch, so a failed attempt leaves
		// no half-filled pair behind.
		if(!created) {
			this.session.clear();
		}

		return created;
	}

	public boolean isSessionActive() {
		return this.session.isComplete();
	}

	private static Sample parseFirstSample(byte[] data) throws ParseException {
		// Index 0 with offset 1 reads the record starting at byte 0.
		return CloudSoap.readSampleAt(data, 0, 1);
	}

	/**
	 * Subclasses perform the network exchange; failures reach callers as CodedException, which
	 * most public methods here log and turn into false.
	 */
	public abstract Object sendRequest(SoapRequest request) throws CodedException;

	// SHA-512 over both session UUIDs followed by the payload
	private byte[] computeAuthDigest(UuidPair pair, byte[] data) {
		// Both ids must be non-null, or getMostSignificantBits throws NullPointerException;
		// generateKey is what fills them.
		UUID primary = pair.primaryId;
		UUID secondary = pair.secondaryId;
		byte[] primaryBytes = ByteBuffer.allocate(16).putLong(primary.getMostSignificantBits()).putLong(primary.getLeastSignificantBits()).array();
		byte[] secondaryBytes = ByteBuffer.allocate(16).putLong(secondary.getMostSignificantBits()).putLong(secondary.getLeastSignificantBits()).array();
		SerialCodec.swapFieldBytes(primaryBytes);
		SerialCodec.swapFieldBytes(secondaryBytes);
		// Hash input is 16 bytes of primary id, 16 of secondary id, then the payload; a 6-byte
		// payload gives a 38-byte input and a 64-byte digest.
		byte[] input = new byte[primaryBytes.length + secondaryBytes.length + data.length];
		System.arraycopy(primaryBytes, 0, input, 0, primaryBytes.length);
		System.arraycopy(secondaryBytes, 0, input, primaryBytes.length, secondaryBytes.length);
		System.arraycopy(data, 0, input, primaryBytes.length + secondaryBytes.length, data.length);
		byte[] digest;
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-512");
			sha.reset();
			digest = sha.digest(input);
		}
		catch(NoSuchAlgorithmException e) {
			Log.e("CloudSoap", "NoSuchAlgorithmException in getCachedInstrument", e);
			digest = null;
		}

		return digest;
	}

	/**
	 * Maps the service's sensor-type names to Sensor.Type. "NotPresent" yields null, which
	 * applySettingsXml treats as a one-sensor device; any unlisted name yields INPUT_TYPE_UNKNOWN.
	 */
	public static Sensor.Type sensorTypeFromName(String name) {
		Sensor.Type type;
		switch(name) {
			case "ExternalThermistorFixed": {
				type = Sensor.Type.INPUT_TYPE_EXTERNAL_THERMISTOR;
				break;
			}
			case "ExternalThermistorConnector": {
				type = Sensor.Type.INPUT_TYPE_EXTERNAL_THERMISTOR_CONNECTOR;
				break;
			}
			case "InternalThermistor": {
				type = Sensor.Type.INPUT_TYPE_INTERNAL_THERMISTOR;
				break;
			}
			case "NotPresent": {
				type = null;
				break;
			}
			// This case matches only the exact string "HumidtyHumidity"; changing it changes which
			// incoming name is recognised.
			case "HumidtyHumidity": {
				type = Sensor.Type.INPUT_TYPE_HUMIDITY;
				break;
			}
			case "ThermocoupleK": {
				type = Sensor.Type.INPUT_TYPE_K_THERMOCOUPLE;
				break;
			}
			case "ThermocoupleT": {
				type = Sensor.Type.INPUT_TYPE_T_THERMOCOUPLE;
				break;
			}
			case "HumidityTemperature": {
				type = Sensor.Type.INPUT_TYPE_HUMIDITY_TEMPERATURE;
				break;
			}
			default: {
				type = Sensor.Type.INPUT_TYPE_UNKNOWN;
				break;
			}
		}

		return type;
	}

	/**
	 * Asks for write access to a logger. The digest covers the ASCII serial number immediately
	 * followed by the ASCII write key, in the same order as the parameters.
	 */
	public boolean registerDevice(String serialNumber, String writeKey) {
		String.format("registerDevice(%s,%s,%s)", new Object[]{serialNumber, writeKey, this.session.toString()});
		SoapRequest request = this.newRequest("RequestWriteAccessToLogger", "RequestWriteAccessToLoggerResponse").addParam("serialNumber", serialNumber).addParam("writeKey", writeKey);
		byte[] serialBytes = serialNumber.getBytes(Charset.forName("ASCII"));
		byte[] keyBytes = writeKey.getBytes(Charset.forName("ASCII"));
		// No separator or length is hashed, so serial "AB12" with key "K9" hashes the same six
		// bytes as "AB1" with "2K9".
		ByteBuffer buffer = ByteBuffer.allocate(serialBytes.length + keyBytes.length).put(serialBytes).put(keyBytes);
		request.addParam("authenticate", Base64.encodeToString(this.computeAuthDigest(this.session, buffer.array()), Base64.NO_WRAP));
		try {
			Object response = this.sendRequest(request);
			return this.getBooleanResult(response, "RequestWriteAccessToLoggerResult");
		}
		catch(CodedException e) {
			CloudSoap.logCloudException("registerDevice()", e);
			return false;
		}
	}

	public abstract boolean getBooleanResult(Object response, String name);

	/**
	 * The token covers the ASCII serial number, matching the one parameter sent.
	 */
	public boolean removeDevice(String serialNumber) {
		String.format("removeDevice(%s,%s)", new Object[]{serialNumber, this.session.toString()});
		SoapRequest request = this.newRequest("RemoveAccessToLogger", "RemoveAccessToLoggerResponse").addParam("serialNumber", serialNumber).addParam("authenticate", this.authTokenWithData(this.session, serialNumber));
		try {
			Object response = this.sendRequest(request);
			return this.getBooleanResult(response, "RemoveAccessToLoggerResult");
		}
		catch(CodedException e) {
			CloudSoap.logCloudException("removeDevice()", e);
			return false;
		}
	}

	/**
	 * Delegates to UuidPair.updateFrom and returns its result; no request is sent.
	 */
	public boolean deauthorizeDevice(String key) {
		return this.session.updateFrom(key);
	}

	/**
	 * The end index is inclusive, and %02x on a Byte adds 256 to negative values, so 0xAB prints
	 * as "ab".
	 */
	private static String toHexString(byte[] data, int start, int end) {
		StringBuilder builder = new StringBuilder();
		while(start <= end) {
			builder.append(String.format("%02x", Byte.valueOf(data[start])));
			++start;
		}

		return builder.toString();
	}

	private static int readInt32LE(byte[] data, int offset) {
		// Little-endian: bytes 01 02 03 04 give 0x04030201.
		return (((data[offset] & 255) | (data[offset + 1] & 255) << 8 | (data[offset + 2] & 255) << 16)) | (data[offset + 3] & 255) << 24;
	}

	/**
	 * Sends the full settings to the service, then records the server's DateTimeNow on the device.
	 * Returns true only when the reply time parses and is stored.
	 */
	public boolean updateSettings(Device device, DeviceSettings settings) {
		boolean prepared = false;
		SoapRequest request = null;
		String.format("updateSettings(%s,(settings))", new Object[]{device.getSerialNumber()});
		// Kept across calls, so repeated updates from one instance carry the same RequestID.
		if(this.requestId == null) {
			this.requestId = UUID.randomUUID();
		}

		// The values and order here are hashed again in settingsAuthToken; both places must change
		// together.
		SoapRequest builder = this.newRequest("SetInstrumentSettings2", "SetInstrumentSettings2Response").addParam("instrumentSerialNumber", device.getIdentifier()).addParam("RequestID", this.requestId.toString()).addParam("Sensor2Disabled", !settings.isSensorEnabled(1)).addParam("DisplayUnitsIsF", settings.getTemperatureDisplayUnit() == Device.Unit.FAHRENHEIT).addParam("Sensor1HighAlarmEnabled", settings.isSensorHighAlarmEnabled(0)).addParam("Sensor1LowAlarmEnabled", settings.isSensorLowAlarmEnabled(0)).addParam("Sensor2HighAlarmEnabled", settings.isSensorHighAlarmEnabled(1)).addParam("Sensor2LowAlarmEnabled", settings.isSensorLowAlarmEnabled(1)).addParam("AuditEnable", settings.isAuditEnabled()).addParam("RecordingIntervalInSeconds", settings.getMeasurementInterval()).addParam("TransmissionIntervalInSeconds", settings.getTransmissionInterval()).addParam("Sensor1HighLimitType", CloudSoap.unitName(settings.getTemperatureDisplayUnit())).addParam("Sensor1HighLimitValue", (((double)settings.getSensorHighLimit(0)))).addParam("Sensor1LowLimitType", CloudSoap.unitName(settings.getTemperatureDisplayUnit())).addParam("Sensor1LowLimitValue", (((double)settings.getSensorLowLimit(0)))).addParam("Sensor1Name", settings.getSensorName(0)).addParam("Sensor1AlarmDelayInSeconds", (long)settings.getSensorAlarmDelay(0)).addParam("Sensor2HighLimitType", CloudSoap.unitName(settings.getTemperatureDisplayUnit())).addParam("Sensor2HighLimitValue", (((double)settings.getSensorHighLimit(1)))).addParam("Sensor2LowLimitType", CloudSoap.unitName(settings.getTemperatureDisplayUnit())).addParam("Sensor2LowLimitValue", (((double)settings.getSensorLowLimit(1)))).addParam("Sensor2Name", settings.getSensorName(1)).addParam("Sensor2AlarmDelayInSeconds", (long)settings.getSensorAlarmDelay(1)).addParam("startAutomatically", true);
		try {
			// The token can only be built after the parameters, because the digest is computed
			// from the same settings values; an IOException from the byte stream abandons the
			// request.
			builder.addParam("authenticate", this.settingsAuthToken(this.session, this.requestId, settings, device));
			request = builder;
			prepared = true;
		}
		catch(IOException e) {
			request = null;
			Log.e("CloudSoap", "Could not generate authentication param for updateSettings");
		}

		if(prepared) {
			try {
				Object response = this.sendRequest(request);
				String dateTimeNow = this.getStringResult(response, "DateTimeNow");
				try {
					Date serverTime = this.parseDateTime(dateTimeNow);
					((CloudDevice)device).requestSettingsUpdate(serverTime.getTime());
					return true;
				}
				catch(Exception parseError) {
					Log.e("CloudSoap", "METHOD_SETSETTINGS: ERROR PARSING DateTimeNow: " + dateTimeNow);
					prepared = false;
					return prepared;
				}
			}
			catch(CodedException e) {
				CloudSoap.logCloudException("updateSettings", e);
				return false;
			}
		}

		return prepared;
	}

	/**
	 * Logs the tag and status code, and the cause's stack trace when a cause exists.
	 */
	private static void logCloudException(String tag, CodedException exception) {
		StringBuilder message = new StringBuilder("CloudException: tag=" + tag + ", status=" + exception.getCode());
		Throwable cause = exception.getCause();
		if(cause != null) {
			Log.e("CloudSoap", message.toString(), cause);
		}
		else {
			Log.e("CloudSoap", message.toString());
		}
	}

	public abstract int getItemCount(Object response);

	/**
	 * Returns null without any request when the session is incomplete. Throws CodedException with
	 * code 0 when the reply holds no items, and ParseException when any settings field fails to
	 * decode.
	 */
	public DeviceSettings getCachedInstrument(CloudDevice device) throws CodedException, ParseException {
		String.format("getCachedInstrument(%s)", new Object[]{device.getSerialNumber()});
		if(!this.session.isComplete()) {
			return null;
		}

		String serialNumber = device.getSerialNumber();
		SoapRequest request = this.newRequest("GetCachedInstrumentInfo", "GetCachedInstrumentInfoResult").addParam("serialNumber", serialNumber).addParam("authenticate", this.authTokenWithData(this.session, serialNumber));
		Object response = this.sendRequest(request);
		int itemCount = this.getItemCount(response);
		if(itemCount == 0) {
			throw new CodedException(0, "No items in service status response");
		}

		DeviceSettings settings = new DeviceSettings();
		this.applySettingsXml(settings, response);
		// Runs after every field is applied, since applySettingsXml may set the max sensor count
		// to 1 or 2.
		settings.resizeSensors();
		return settings;
	}

	public abstract String getStringResult(Object response, String name);

	/**
	 * Fetches up to 30 pending packets. For each one, the first four bytes name the device and
	 * byte 4 gives the packet kind. Packets for devices the library does not know are skipped, and
	 * request failures propagate to the caller.
	 */
	public void fetchPackets(CloudAdapter adapter, List<Long> ids) throws Exception {
		if(this.session.isComplete()) {
			// The token covers the same limit, 30, as four little-endian bytes, 1E 00 00 00, so
			// the limit and the hashed value must stay equal.
			List<String> packets = this.getStringList(this.newRequest("GetPackets", "GetPacketsResponse").addParam("maxConnection", 30).addParam("authenticate", this.intAuthToken(this.session, 30)).send(), "base64Binary");
			StringBuilder summary = new StringBuilder();
			summary.append("We have ");
			summary.append(packets.size());
			summary.append(" new packets.");
			int index = 0;
			while(index < packets.size()) {
				byte[] packet = CloudSoap.base64Decode(packets.get(index));
				CloudDevice device = CloudSoap.findDevice(CloudSoap.toSerialHex(packet), adapter);
				if(device != null) {
					StringBuilder message = new StringBuilder();
					message.append("packet id : ");
					message.append((packet[4] & 255));
					CloudSoap.dispatchPacket(packet, device);
				}

				++index;
			}
		}
	}

	// SHA-512 over both session UUIDs followed by the payload
	private byte[] generateAuthKey(UuidPair pair, byte[] data) {
		String.format("generateAuthenticationKey(%s, (data))", pair.toString());
		byte[] primaryBytes = ByteBuffer.allocate(16).putLong(pair.primaryId.getMostSignificantBits()).putLong(pair.primaryId.getLeastSignificantBits()).array();
		byte[] secondaryBytes = ByteBuffer.allocate(16).putLong(pair.secondaryId.getMostSignificantBits()).putLong(pair.secondaryId.getLeastSignificantBits()).array();
		SerialCodec.swapFieldBytes(primaryBytes);
		SerialCodec.swapFieldBytes(secondaryBytes);
		byte[] input = new byte[primaryBytes.length + secondaryBytes.length + data.length];
		System.arraycopy(primaryBytes, 0, input, 0, primaryBytes.length);
		System.arraycopy(secondaryBytes, 0, input, primaryBytes.length, secondaryBytes.length);
		System.arraycopy(data, 0, input, primaryBytes.length + secondaryBytes.length, data.length);
		byte[] digest;
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-512");
			sha.reset();
			digest = sha.digest(input);
		}
		catch(NoSuchAlgorithmException e) {
			Log.e("CloudSoap", "NoSuchAlgorithmException in getCachedInstrument", e);
			digest = null;
		}

		return digest;
	}

	private String authToken(UuidPair pair) {
		// NO_WRAP makes the token a single line with no line breaks.
		return Base64.encodeToString(this.generateAuthKey(pair, new byte[0]), Base64.NO_WRAP);
	}

	/**
	 * The data string is hashed as ASCII bytes appended after the two session ids.
	 */
	private String authTokenWithData(UuidPair pair, String data) {
		return Base64.encodeToString(this.generateAuthKey(pair, this.encodeAscii(data)), Base64.NO_WRAP);
	}

	/**
	 * The bytes hashed here must match the values and order of the parameters in updateSettings:
	 * identifier, seven flag bytes, two intervals, then unit name + high limit, unit name + low
	 * limit, name and delay for each sensor, then the startAutomatically byte and the request id.
	 * Changing a parameter there without changing it here makes the digest cover different data
	 * than the request sends.
	 */
	private String settingsAuthToken(UuidPair pair, UUID requestId, DeviceSettings settings, Device device) throws IOException {
		// Booleans are one byte, 0 or 1. Intervals and delays are 4-byte little-endian ints,
		// limits are 4-byte little-endian IEEE floats, and names and unit labels are raw ASCII
		// with no length prefix.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		byte[] identifier = CloudSoap.toAsciiBytes(device.getIdentifier());
		stream.write(identifier);
		stream.write(this.booleanToByte(!settings.isSensorEnabled(1)));
		stream.write(this.booleanToByte(settings.getTemperatureDisplayUnit() == Device.Unit.FAHRENHEIT));
		stream.write(this.booleanToByte(settings.isSensorHighAlarmEnabled(0)));
		stream.write(this.booleanToByte(settings.isSensorLowAlarmEnabled(0)));
		stream.write(this.booleanToByte(settings.isSensorHighAlarmEnabled(1)));
		stream.write(this.booleanToByte(settings.isSensorLowAlarmEnabled(1)));
		stream.write(this.booleanToByte(settings.isAuditEnabled()));
		stream.write(CloudSoap.intToLeBytes(settings.getMeasurementInterval()));
		stream.write(CloudSoap.intToLeBytes(settings.getTransmissionInterval()));
		stream.write(this.unitBytes(settings));
		stream.write(CloudSoap.floatToLeBytes(settings.getSensorHighLimit(0)));
		stream.write(this.unitBytes(settings));
		stream.write(CloudSoap.floatToLeBytes(settings.getSensorLowLimit(0)));
		stream.write(CloudSoap.toAsciiBytes(settings.getSensorName(0)));
		// The alarm delay is cast to int before hashing, so only its low 32 bits enter the digest.
		stream.write(CloudSoap.intToLeBytes((int) settings.getSensorAlarmDelay(0)));
		stream.write(this.unitBytes(settings));
		stream.write(CloudSoap.floatToLeBytes(settings.getSensorHighLimit(1)));
		stream.write(this.unitBytes(settings));
		stream.write(CloudSoap.floatToLeBytes(settings.getSensorLowLimit(1)));
		stream.write(CloudSoap.toAsciiBytes(settings.getSensorName(1)));
		stream.write(CloudSoap.intToLeBytes((int) settings.getSensorAlarmDelay(1)));
		// This byte stands for startAutomatically, which updateSettings always sends as true.
		stream.write(this.booleanToByte(true));
		// The request id goes through the same byte conversion as the session ids.
		stream.write(CloudSoap.uuidBytes(requestId));
		return Base64.encodeToString(this.generateAuthKey(pair, stream.toByteArray()), Base64.NO_WRAP);
	}

	/**
	 * Example: value 30 hashes the payload 1E 00 00 00.
	 */
	private String intAuthToken(UuidPair pair, int value) {
		return Base64.encodeToString(this.generateAuthKey(pair, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array()), Base64.NO_WRAP);
	}

	/**
	 * Same unit label sent as the limit type parameters, in ASCII.
	 */
	private byte[] unitBytes(DeviceSettings settings) {
		return CloudSoap.toAsciiBytes(CloudSoap.unitName(settings.getTemperatureDisplayUnit()));
	}

	private static byte[] intToLeBytes(int value) {
		ByteBuffer buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(value);
		return buffer.array();
	}

	private static byte[] floatToLeBytes(float value) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value).array();
	}

	private static byte[] uuidBytes(UUID uuid) {
		byte[] bytes = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
		SerialCodec.swapFieldBytes(bytes);
		return bytes;
	}

	/**
	 * Little-endian 16-bit read: bytes 34 12 give 0x1234 = 4660.
	 */
	public static int readUInt16LE(byte[] data, int offset) {
		return (data[offset] & 255) | (data[offset + 1] & 255) << 8;
	}

	// Each reading is 7 bytes: 3 bytes value followed by a 4-byte packed timestamp
	public static Sample readSampleAt(byte[] data, int index, int offset) throws ParseException {
		// Record n starts at byte n*7 + offset - 1, so index 2 with offset 1 copies bytes 14 to
		// 20; fewer available bytes throws IndexOutOfBoundsException.
		byte[] record = ByteBuffer.allocate(7).put(data, index * 7 + offset - 1, 7).array();
		byte[] valueBytes = ByteBuffer.allocate(3).put(record, 0, 3).array();
		float value = CloudSoap.decodeTemperature(valueBytes);
		Sample sample = null;
		// The 11111 sentinel produces no sample, so callers must handle null; the other two
		// sentinels still become samples with their marker values.
		if(value != 11111f) {
			sample = new Sample(value, CloudSoap.decodeTimestamp(record));
			// Quality is bit 7 of the third value byte, which the 20-bit decode ignores.
			sample.setQuality(CloudSoap.highBitSet(valueBytes[2]));
		}

		return sample;
	}

	/**
	 * UNKNOWN is sent as Celsius; any enum value not listed keeps the label "Unknown".
	 */
	private static String unitName(Device.Unit unit) {
		String name = "Unknown";
		switch(unit) {
			case UNKNOWN:
			case CELSIUS: {
				name = "DegreesC";
				break;
			}
			case FAHRENHEIT: {
				name = "DegreesF";
				break;
			}
			case RELATIVEHUMIDITY: {
				name = "RelativeHumidity";
				break;
			}
		}

		return name;
	}

	/**
	 * The first four packet bytes become an 8-character lowercase hex identifier, which
	 * fetchPackets looks up as the device identifier.
	 */
	public static String toSerialHex(byte[] data) {
		return CloudSoap.toHexString(data, 0, 3);
	}

	private static void dispatchPacket(byte[] packet, CloudDevice device) {
		// Only packet kind 3 is acted on; every other kind is silently dropped.
		if(packet[4] == 3) {
			BroadcastHandler.processBroadcast(packet, device);
		}
	}

	private static CloudDevice findDevice(String identifier, CloudAdapter adapter) {
		// Looks up the device through the ThermaLib singleton for the adapter's context;
		// fetchPackets treats a null result as an unknown device.
		return ((CloudDevice)ThermaLib.instance(adapter.getContext()).getDeviceWithIdentifier(identifier));
	}

	public abstract List<String> getStringList(Object response, String name);

	/**
	 * Every reader shares one tracker, and a failing field logs, records and falls back to its
	 * default, so all fields are tried before the error count is checked. FirmwareVersion is read
	 * directly, so its failures are not tracked and propagate at once.
	 */
	private void applySettingsXml(DeviceSettings settings, Object source) throws ParseException {
		ErrorTracker tracker = new ErrorTracker();
		FloatSetting floats = new FloatSetting(tracker, source, 0f);
		LongSetting longs = new LongSetting(tracker, source, 0);
		BooleanSetting booleans = new BooleanSetting(tracker, source, false);
		DateSetting dates = new DateSetting(tracker, source, new Date(0));
		TemperatureSetting temperatures = new TemperatureSetting(tracker, source, 0f);
		SampleSetting samples = new SampleSetting(tracker, source, ((Sample)null));
		SensorTypeSetting sensorTypes = new SensorTypeSetting(tracker, source, Sensor.Type.INPUT_TYPE_UNKNOWN);
		StringSetting strings = new StringSetting(tracker, source, "");
		IntegerSetting integers = new IntegerSetting(tracker, source, 0);
		// Limits arrive as base64 and are decoded with the 20-bit temperature formula.
		settings.setSensorHighLimit(0, temperatures.getSetting("XmlSerializiseSensor1HighLimit"));
		settings.setSensorHighLimit(1, temperatures.getSetting("XmlSerializiseSensor2HighLimit"));
		settings.setSensorLowLimit(0, temperatures.getSetting("XmlSerializiseSensor1LowLimit"));
		settings.setSensorLowLimit(1, temperatures.getSetting("XmlSerializiseSensor2LowLimit"));
		settings.setLastSample(0, samples.getSetting("XmlSerializiseSensor1LastReading"));
		settings.setLastSample(1, samples.getSetting("XmlSerializiseSensor2LastReading"));
		// A missing or empty BatteryLevel gives 200 instead of the reader's usual default of 0.
		settings.setRawBatteryLevel(integers.readSetting("BatteryLevel", 200).intValue());
		// A missing flag reads as false, which selects Celsius.
		settings.setTemperatureDisplayUnit(booleans.getSetting("DisplayUnitsIsF").booleanValue() ? Device.Unit.FAHRENHEIT : Device.Unit.CELSIUS);
		settings.setManufacturerName(strings.getSetting("InstrumentManufacturer"));
		settings.setSensorEnabled(0, booleans.getSetting("Sensor1Enabled"));
		settings.setSensorEnabled(1, booleans.getSetting("Sensor2Enabled"));
		settings.setSensorHighAlarmEnabled(0, booleans.getSetting("Sensor1HighAlarmEnabled"));
		settings.setSensorHighAlarmEnabled(1, booleans.getSetting("Sensor2HighAlarmEnabled"));
		settings.setSensorLowAlarmEnabled(0, booleans.getSetting("Sensor1LowAlarmEnabled"));
		settings.setSensorLowAlarmEnabled(1, booleans.getSetting("Sensor2LowAlarmEnabled"));
		settings.setAuditEnabled((booleans.getSetting("AuditEnable")).booleanValue());
		settings.setSensorName(0, strings.readSetting("Sensor1Name", "Sensor 1"));
		settings.setSensorName(1, strings.readSetting("Sensor2Name", "Sensor 2"));
		settings.setSensorType(0, sensorTypes.getSetting("Sensor1Type"));
		// Only "NotPresent" gives null here; a missing field gives INPUT_TYPE_UNKNOWN and
		// therefore two sensors.
		Sensor.Type secondType = sensorTypes.getSetting("Sensor2Type");
		if(secondType == null) {
			settings.setMaxSensorCount(1);
		}
		else {
			settings.setMaxSensorCount(2);
			settings.setSensorType(1, secondType);
		}


		// Trim values go through FloatSetting, which uses the 12-bit humidity formula, so they
		// range from -6.0 to about 7.65.
		settings.setSensorTrimValue(0, floats.getSetting("Sensor1Trim"));
		settings.setSensorTrimValue(1, floats.getSetting("Sensor2Trim"));
		settings.setSensorTrimDate(0, dates.getSetting("Sensor1TrimSetAt"));
		settings.setSensorTrimDate(1, dates.getSetting("Sensor2TrimSetAt"));
		settings.setStartDate(dates.getSetting("RecordingStartedAt"));
		settings.setSampleCount((longs.getSetting("TotalNumberOfReadingsStored")).longValue());
		settings.setBroadcastUpdate(dates.getSetting("UpdatedFromBroadcast"));
		settings.setSettingsUpdate(dates.getSetting("UpdatedFromSettings"));
		settings.setTransmissionInterval(integers.getSetting("TransmitIntervalInSeconds").intValue());
		settings.setMeasurementInterval(integers.getSetting("RecordIntervalInSeconds").intValue());
		settings.setFirmwareVersion(CloudSoap.toIpString(CloudSoap.base64Decode(this.getStringResult(source, "FirmwareVersion"))));
		// The service value is offset by 100, so 40 becomes -60.
		settings.setSignalStrength(integers.getSetting("SignalStrength").intValue() - 100);
		settings.setSensorAlarmDelay(0, (longs.getSetting("Sensor1AlarmDelayInSeconds")).longValue());
		settings.setSensorAlarmDelay(1, (longs.getSetting("Sensor2AlarmDelayInSeconds")).longValue());

		int errorCount = ErrorTracker.getErrorCount(tracker);
		// Counts distinct failed fields, and any count above zero fails the whole parse.
		if(errorCount > 0) {
			String message = String.format("%d Errors decoding incoming settings XML", errorCount);
			Log.e("CloudSoap", message);
			throw new ParseException(message, 0);
		}
	}

	public enum SyncMode {
		NONE,
		SELECTIVE,
		ALL;

		private SyncMode() {
		}
	}

	/**
	 * Inner class, so each request is tied to the CloudSoap that created it; the action and
	 * response names are fixed at construction.
	 */
	public abstract class SoapRequest {
		private final String action;
		private final String responseName;

		public SoapRequest(String action, String responseName) {
			super();
			this.action = action;
			this.responseName = responseName;
		}

		public abstract Object execute();

		/**
		 * Returns a SoapRequest, so parameters can be chained as the callers above do.
		 */
		public abstract SoapRequest addParam(String name, Object value);

		public final String getAction() {
			return this.action;
		}

		public final String getResponseName() {
			return this.responseName;
		}

		public Object send() throws Exception {
			// Requests are always sent through the enclosing instance's sendRequest.
			return CloudSoap.this.sendRequest(this);
		}
	}

	public abstract class XmlSetting<T> {
		private final T defaultValue;
		private final ErrorTracker errors;
		private final Object source;

		public XmlSetting(ErrorTracker errors, Object source, T defaultValue) {
			super();
			this.source = source;
			this.defaultValue = defaultValue;
			this.errors = errors;
		}

		/**
		 * Empty or missing text keeps the given fallback. Any exception from lookup or parsing is
		 * logged and recorded under the field name, and the fallback is still returned, because
		 * the assignment never happens.
		 */
		public final T readSetting(String field, T value) {
			try {
				String text = CloudSoap.this.getStringResult(this.source, field);
				if(Util.isNotEmpty(text)) {
					value = this.parseValue(text);
				}
			}
			catch(Exception e) {
				StringBuilder message = new StringBuilder();
				message.append("Error reading settings from incoming XML: field ");
				message.append(field);
				Log.e("SETTINGS", message.toString(), e);
				ErrorTracker.recordError(this.errors, field, e);
			}

			return value;
		}

		public abstract T parseValue(String text) throws Exception;

		/**
		 * Uses the fallback given to the constructor.
		 */
		public final T getSetting(String field) {
			return this.readSetting(field, this.defaultValue);
		}
	}

	public class BooleanSetting extends XmlSetting<Boolean> {
		private BooleanSetting(ErrorTracker errors, Object source, boolean defaultValue) {
			super(errors, source, Boolean.valueOf(defaultValue));
		}

		public Boolean parseBooleanValue(String text) {
			// Only "true", ignoring case, gives true; any other text gives false and never throws.
			return Boolean.valueOf(Boolean.parseBoolean(text));
		}

		@Override  // uk.co.galnorio.thermalib.CloudSoap$XmlSetting
		public Boolean parseValue(String text) throws Exception {
			return this.parseBooleanValue(text);
		}
	}

	/**
	 * Holds one connection from the device list; the constructor takes the identifier first, then
	 * the label.
	 */
	public static class Connection2 {
		private String label;
		private String identifier;

		public Connection2(String identifier, String label) {
			super();
			this.label = label;
			this.identifier = identifier;
		}

		public String getLabel() {
			return this.label;
		}

		public String getIdentifier() {
			return this.identifier;
		}
	}

	public class DateSetting extends XmlSetting<Date> {
		@SuppressLint(value = {"SimpleDateFormat"})
		private SimpleDateFormat formatter;

		private DateSetting(ErrorTracker errors, Object source, Date defaultValue) {
			super(errors, source, defaultValue);
			// Same UTC format and 19-character truncation as parseDateTime; each reader owns its
			// own formatter.
			this.formatter = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss");
			this.formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		private Date parseDateText(String text) throws ParseException {
			return this.formatter.parse(text.substring(0, 19));
		}

		public Date parseDateValue(String text) throws ParseException {
			return this.parseDateText(text);
		}

		@Override  // uk.co.galnorio.thermalib.CloudSoap$XmlSetting
		public Date parseValue(String text) throws Exception {
			return this.parseDateValue(text);
		}
	}

	public static class ErrorTracker {
		/**
		 * Keyed by field, so repeated failures of one field count once; only the exception class
		 * is kept.
		 */
		private Map<String, Class> errorsByField;

		private ErrorTracker() {
			super();
			this.errorsByField = new HashMap<String, Class>();
		}

		public static int getErrorCount(ErrorTracker tracker) {
			return tracker.errorCount();
		}

		public static void recordError(ErrorTracker tracker, String field, Exception error) {
			tracker.putError(field, error);
		}

		private void putError(String field, Exception error) {
			this.errorsByField.put(field, error.getClass());
		}

		private int errorCount() {
			return this.errorsByField.size();
		}
	}

	public class FloatSetting extends XmlSetting<Float> {
		public FloatSetting(ErrorTracker errors, Object source, float defaultValue) {
			super(errors, source, Float.valueOf(defaultValue));
		}

		public Float parseFloatValue(String text) throws Exception {
			// Decodes base64, then applies the 12-bit humidity formula, so bytes 08 07 give 0.0.
			return CloudSoap.readHumidity(CloudSoap.decodeBase64(text));
		}

		@Override  // uk.co.galnorio.thermalib.CloudSoap$XmlSetting
		public Float parseValue(String text) throws Exception {
			return this.parseFloatValue(text);
		}
	}

	public class IntegerSetting extends XmlSetting<Integer> {
		private IntegerSetting(ErrorTracker errors, Object source, int defaultValue) {
			super(errors, source, Integer.valueOf(defaultValue));
		}

		public Integer parseIntValue(String text) {
			// Non-integer text such as "12.5" throws NumberFormatException, which readSetting
			// records as an error.
			return Integer.valueOf(Integer.parseInt(text));
		}

		@Override  // uk.co.galnorio.thermalib.CloudSoap$XmlSetting
		public Integer parseValue(String text) throws Exception {
			return this.parseIntValue(text);
		}
	}

	public class LongSetting extends XmlSetting<Long> {
		private LongSetting(ErrorTracker errors, Object source, long defaultValue) {
			super(errors, source, Long.valueOf(defaultValue));
		}

		public Long parseLongValue(String text) {
			// Same rule as the integer reader: non-numeric text throws and is recorded.
			return Long.valueOf(Long.parseLong(text));
		}

		@Override  // uk.co.galnorio.thermalib.CloudSoap$XmlSetting
		public Long parseValue(String text) throws Exception {
			return this.parseLongValue(text);
		}
	}

	public class SampleSetting extends XmlSetting<Sample> {
		private SampleSetting(ErrorTracker errors, Object source, Sample defaultValue) {
			super(errors, source, defaultValue);
		}

		public Sample parseSample(String text) throws Exception {
			// Decodes base64 and reads the first 7-byte record; the result may be null for the
			// 11111 sentinel, and fewer than seven bytes throws and is recorded.
			return CloudSoap.parseSampleReading(CloudSoap.decodeBase64(text));
		}

		@Override  // uk.co.galnorio.thermalib.CloudSoap$XmlSetting
		public Sample parseValue(String text) throws Exception {
			return this.parseSample(text);
		}
	}

	public class SensorTypeSetting extends XmlSetting<Sensor.Type> {
		public SensorTypeSetting(ErrorTracker errors, Object source, Sensor.Type defaultValue) {
			super(errors, source, defaultValue);
		}

		public Sensor.Type parseSensorType(String text) throws Exception {
			// May return null for "NotPresent", which differs from the reader's default of
			// INPUT_TYPE_UNKNOWN.
			return CloudSoap.sensorTypeFromName(text);
		}

		@Override  // uk.co.galnorio.thermalib.CloudSoap$XmlSetting
		public Sensor.Type parseValue(String text) throws Exception {
			return this.parseSensorType(text);
		}
	}

	public class StringSetting extends XmlSetting<String> {
		public StringSetting(ErrorTracker errors, Object source, String defaultValue) {
			super(errors, source, defaultValue);
		}

		public String parseString(String text) throws Exception {
			// Returns the text unchanged; empty text never reaches here, because readSetting keeps
			// the fallback.
			return text;
		}

		@Override  // uk.co.galnorio.thermalib.CloudSoap$XmlSetting
		public String parseValue(String text) throws Exception {
			return this.parseString(text);
		}
	}

	public class TemperatureSetting extends XmlSetting<Float> {
		private TemperatureSetting(ErrorTracker errors, Object source, float defaultValue) {
			super(errors, source, Float.valueOf(defaultValue));
		}

		public Float parseTemperature(String text) throws Exception {
			// Decodes base64, then applies the 20-bit formula, so bytes 40 D4 01 give 0.0.
			return CloudSoap.readTemperature(CloudSoap.decodeBase64(text));
		}

		@Override  // uk.co.galnorio.thermalib.CloudSoap$XmlSetting
		public Float parseValue(String text) throws Exception {
			return this.parseTemperature(text);
		}
	}
}

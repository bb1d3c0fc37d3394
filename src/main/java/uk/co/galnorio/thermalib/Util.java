package uk.co.galnorio.thermalib;

import androidx.annotation.Nullable;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Static helpers only; never instantiated.
 */
abstract class Util {

    public static void logUnimplemented(Device device, String method) {
        String message;
        if (null == device) {
            message = "No associated device";
        } else {
            message = "Device: " + device.getDeviceName();
        }
        String.format("Call to method %s: unimplemented - %s", method, message);
    }


    /**
     * Returns a string representation of the given object using toString that is safe to
     * display (never null).
     *
     * @param object
     * @return
     */
    public static String toDisplayString(@Nullable Object object) {
        return (null == object) ? "<null>" : object.toString();
    }

    public static void logTiming(Device device, String message) {
        logLine("TIMING", device.getDeviceName(), message);
    }

    private static void logLine(String prefix, String deviceName, String message) {
        new StringBuilder()
                .append(deviceName)
                .append(":")
                .append(message);
    }

    /**
     * Compares a region of one byte array with a region of another.
     *
     * @param array1 An arbitrary array to check
     * @param offset1 An offset into the first array
     * @param array2 Another arbitrary array to check
     * @param offset2 An offset into the second array
     * @param length number of elements to sequentially test
     * @return true if the elements from the given offsets of the two arrays are equivalent.
     */
    public static boolean regionMatches(byte[] array1, int offset1, byte[] array2, int offset2, int length) {
        // Stops at the first mismatch or at the end of either array. A region that runs past an
        // array end never matches. Example: {1,2,3} from 1 against {2,3} from 0: length 2 gives
        // true, length 3 gives false. Length 0 always gives true.
        int matching;
        for (matching = 0; matching < length
                && offset1 < array1.length
                && offset2 < array2.length
                && array1[offset1] == array2[offset2]; ++matching, ++offset1, ++offset2);
        return matching == length;
    }

    /**
     * Encode the given string into the given byte[] destination at the given destination offset,
     * errs on the truncation side of safety, and pads if the string is shorter than
     * target length.
     *
     * @param string            String to encode
     * @param target            Array of bytes to encode the string into
     * @param first             Index into target to start writing into
     * @param maxBytesToWrite   Maximum number of bytes to write into the target
     * @param characterEncoding Character encoding to use
     * @return the target array, grown if it was too short
     */
    public static byte[] encodeStringInto(String string, byte[] target, int first, int maxBytesToWrite, Charset characterEncoding) {
        // Drops whole characters from the end until the encoding fits, so a multi-byte character
        // is never cut in half. Example: "héllo" in UTF-8 is 6 bytes; with a limit of 4 it becomes
        // "hél".
        byte[] source = string.getBytes(characterEncoding);
        while (source.length > maxBytesToWrite) {
            // Errs on the truncation side of safety
            string = string.substring(0, string.length() - 1);
            source = string.getBytes(characterEncoding);
        }
        // Pads with zero bytes, so exactly maxBytesToWrite bytes are always written.
        if (source.length < maxBytesToWrite) {
            source = Arrays.copyOf(source, maxBytesToWrite);
        }
        int requiredLength = first + source.length;
        // Example: first 2, limit 4, target of length 4, grown to length 6. Callers must use the
        // returned array.
        if (target.length < requiredLength) {
            target = Arrays.copyOf(target, requiredLength);
        }
        System.arraycopy(source, 0, target, first, source.length);

        return target;
    }

    public static String decodeString(byte[] raw, int offset, int len, Charset charset) {
        String result = "";
        // Returns "" for a null array, a negative offset or a length of 0 or less. Bytes are
        // decoded as-is, zero padding included.
        if (null != raw && offset >= 0 && len > 0) {
            byte[] rawBytes = new byte[len];
            System.arraycopy(raw, offset, rawBytes, 0, len);
            result = new String(rawBytes, charset);
        }
        return result;
    }

    public static String transportName(int transportType) {
        String retval;

        switch (transportType) {
            case ThermaLib.Transport.SIMULATED:
                retval = "Simulated";
                break;
            case ThermaLib.Transport.WS_THERMACLOUD:
                retval = "Cloud Service";
                break;
            case ThermaLib.Transport.BLUETOOTH_LE:
                retval = "Bluetooth LE";
                break;
            default:
                retval = "Unknown Transport";
        }
        return retval;
    }

    /**
     * Given in celsius, return value in the given units. The invalid value -9999 is
     * returned unchanged.
     *
     * @return
     */
    public static float normalizeTemperature(float value, Device.Unit temperatureUnit) {
        float result = value;
        // -9999 is compared exactly and passed through. Only FAHRENHEIT converts; any other unit
        // returns the Celsius value as given.
        if (value != Sensor.NO_VALUE) {
            switch (temperatureUnit) {
                case FAHRENHEIT:
                    result = Util.convertTemperature(value, Device.Unit.CELSIUS, Device.Unit.FAHRENHEIT);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    public static float convertTemperature(float value, Device.Unit startScale, Device.Unit endScale) {
        float result;
        // Any pair other than Celsius and Fahrenheit throws.
        if (startScale == endScale) {
            result = value;
        } else if (startScale == Device.Unit.CELSIUS && endScale == Device.Unit.FAHRENHEIT) {
            result = celsiusToFahrenheit(value);
        } else if (startScale == Device.Unit.FAHRENHEIT && endScale == Device.Unit.CELSIUS) {
            result = fahrenheitToCelsius(value);
        } else {
            throw new IllegalArgumentException(
                    "can only convert between celsius and fahrenheit");
        }
        return result;
    }

    public static float celsiusToFahrenheit(float celsius) {
        // Example: 100 °C gives 212 °F, and 37 °C gives 98.6 °F.
        return 9f * celsius / 5f + 32;
    }

    public static float fahrenheitToCelsius(float fahrenheit) {
        // Example: 212 °F gives 100 °C.
        return 5f * (fahrenheit - 32) / 9f;
    }

    public static boolean isNotEmpty(String string) {
        return null != string && string.length() > 0;
    }

    /**
     * Create a DateStamp from the given Date and TimeZone.
     *
     * @param date
     * @param tz
     * @return
     */
    public static Device.DateStamp toDateStamp(Date date, TimeZone tz) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(tz);
        calendar.setTime(date);

        // Year 2000+N is stored as N, so only offsets that fit in a signed byte survive. Calendar
        // months count from 0, so January (0) becomes 1.
        return new Device.DateStamp((byte) (calendar.get(Calendar.YEAR) - 2000), (byte) (calendar.get(Calendar.MONTH) + 1),
                (byte) calendar.get(Calendar.DAY_OF_MONTH));
    }
}

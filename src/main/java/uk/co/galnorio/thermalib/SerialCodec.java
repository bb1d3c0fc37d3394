package uk.co.galnorio.thermalib;

abstract class SerialCodec
{
    /**
     * Works in place on at least 8 bytes. It reverses bytes 0–3 and swaps the pairs 4–5 and 6–7,
     * so 01 02 03 04 becomes 04 03 02 01.
     */
    public static void swapFieldBytes(byte[] src)
    {
        swapBytes(src, 0, 3);
        swapBytes(src, 1, 2);
        swapBytes(src, 4, 5);
        swapBytes(src, 6, 7);
    }

    private static void swapBytes(byte[] src, int srcPos, int dstPos)
    {
        byte temp = src[dstPos];
        src[dstPos] = src[srcPos];
        src[srcPos] = temp;
    }

    // Strip the leading D from a serial number
    public static String stripPrefix(String fullSerial)
    {
        return fullSerial.startsWith("D")? fullSerial.substring(1) : fullSerial;
    }

    // Reapply the D prefix to a serial number
    public static String addPrefix(String fullSerial)
    {
        // Applying it twice leaves a single D.
        return fullSerial.startsWith("D")? fullSerial : "D" + fullSerial;
    }
}

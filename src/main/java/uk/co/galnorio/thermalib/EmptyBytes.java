/*
 * Shared zero-length byte array for callers that need an empty buffer.
 */
package uk.co.galnorio.thermalib;

abstract class EmptyBytes
{
    static final byte[] EMPTY = new byte[]{};
}

/*
 * Package-private type that adds no methods to ReadingHistory.ReadingSeries.
 */
package uk.co.galnorio.thermalib;

interface MutableReadingSeries extends ReadingHistory.ReadingSeries {
}

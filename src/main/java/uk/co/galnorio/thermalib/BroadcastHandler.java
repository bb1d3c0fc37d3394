/*
 * Tallies the samples in a broadcast packet per sensor of the given device and raises a checkpoint
 * notification for marker samples. It then issues one NEW cache update per sensor that had
 * samples, giving that sensor's count and the current time.
 */
package uk.co.galnorio.thermalib;

import android.util.Log;

import java.text.ParseException;

abstract class BroadcastHandler
{

    public static void processBroadcast(byte[] byteArray, CloudDevice broadcastDevice)
    {
        // The header holds the sample count as a little-endian 16-bit value at byte offset 5, so
        // it ranges from 0 to 65535.
        int sampleCount = CloudSoap.readUInt16LE(byteArray, 5);

        int sensorCount = broadcastDevice.getSensors().size();
        int sensorSampleCounter[] = new int[sensorCount];

        // count samples per sensor; a value of 8888 on sensor 0 marks a checkpoint
        for (int i = 0; i < sampleCount; i++)
        {
            BaseSensor.Sample sampleUpdate = null;
            try
            {
                sampleUpdate = CloudSoap.readSampleAt(byteArray, i, 61);

                if ( sampleUpdate != null ) {
                    if ((sampleUpdate.getValue() == 8888f) && (sampleUpdate.getQuality() == 0))
                    {
                        broadcastDevice.broadcastNotification(7, null, sampleUpdate.getTimeStamp());
                        Log.e("handleBroadcast()","Checkpoint added for " + sampleUpdate.getTimeStamp());
                    } else if (broadcastDevice.getSensor(sampleUpdate.getQuality()) != null) {
                        sensorSampleCounter[sampleUpdate.getQuality()]++;
                    }
                }
            } catch (ParseException e) {
                // A sample that fails to parse is skipped and the loop moves on to the next index.
                e.printStackTrace();
            }
        }
        // fire off a cache update per sensor that had samples
        for (int i = 0; i < sensorCount; i++) {
            if ( sensorSampleCounter[i] > 0 ) {
                broadcastDevice.broadcastCacheUpdate(broadcastDevice.getSensor(i),
                        ReadingHistory.ReadingCacheUpdateType.NEW,
                        sensorSampleCounter[i],
                        System.currentTimeMillis());
            }
        }
    }
}

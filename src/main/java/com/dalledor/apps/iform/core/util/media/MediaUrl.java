package com.dalledor.apps.iform.core.util.media;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Utility class which provide a method to get input stream so it can be used to download a file from a servers
 */

public class MediaUrl extends MediaProvider {
    
    public static final String TAG = "MediaUrl";
    private String mProtocol;

    public MediaUrl(Context context, String protocol) {
        super(context, MediaProviderType.URL);
        mProtocol = protocol;
    }

    @Override
    public InputStream download(String path) throws ExternalMedia.MediaDownloadException {
        InputStream stream = null;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(mProtocol + "://" + path).openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("GET");

            urlConnection.connect();
            // Throws for HTTP error statuses; every failure is wrapped in MediaDownloadException.
            stream = urlConnection.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ExternalMedia.MediaDownloadException(e.getMessage());
        }
        return stream;
    }
}

/*
 * Downloads one media item on a worker thread, chosen by the intent's file type, and reports back
 * by broadcast. COMPLETION_CALLBACK_FILTER carries the element id and, for known types, the local
 * path; ERROR_CALLBACK_FILTER carries the exception message. Documents, images and videos go
 * through ServerProxy.downloadAttachment, and html pages go through MediaHtml.
 */
package com.dalledor.apps.iform.core.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dalledor.apps.iform.core.server.ServerProxy;
import com.dalledor.apps.iform.core.util.media.MediaHtml;

/**
 * An {@link IntentService} subclass for downloading media off the main thread
 */
public class MediaDownloadService extends IntentService {

    public static final String EXCEPTION_EXTRA = "exception_extra";

    public static final String URL_EXTRA = "url_extra";

    public static final String ELEMENT_ID_EXTRA = "element_id_extra";

    public static final String FILE_TYPE_EXTRA = "file_type_extra";

    public static final String LOCAL_LINK_EXTRA = "local_link_extra";

    public static final String COMPLETION_CALLBACK_FILTER = "com.dalledor.app.iform.core.MediaDownloadService.COMPLETION_CALLBACK";

    public static final String ERROR_CALLBACK_FILTER = "com.dalledor.app.iform.core.MediaDownloadService.ERROR_CALLBACK";

    public MediaDownloadService() {
        super("MediaDownloadService");
    }


    @Override
    public void onHandleIntent(Intent intent) {

        if (intent != null) {
            String url = intent.getStringExtra(URL_EXTRA);
            // A missing element id comes back as 0.
            long elementId = intent.getLongExtra(ELEMENT_ID_EXTRA, 0);
            String fileType = intent.getStringExtra(FILE_TYPE_EXTRA);

            try {
                Intent completionIntent = new Intent(COMPLETION_CALLBACK_FILTER);

                String localLink = null;
                // A null file type makes the switch throw, and that is reported through the error
                // broadcast; an unlisted type sends the completion broadcast with no local link.
                switch (fileType) {
                    case "pdf":
                    case "jpg":
                    case "jpeg":
                    case "png":
                    case "mov":
                    case "mp4":
                        localLink = ServerProxy.downloadAttachment(url, this, null);
                        completionIntent.putExtra(LOCAL_LINK_EXTRA, localLink);
                        break;
                    case "html":
                        MediaHtml mediaHtml = new MediaHtml(url);
                        localLink = mediaHtml.downloadHtml(null);
                        completionIntent.putExtra(LOCAL_LINK_EXTRA, localLink);
                        break;
                }

                // The element id is sent back so the receiver can match the result to its request;
                // the error broadcast carries no id.
                completionIntent.putExtra(ELEMENT_ID_EXTRA, elementId);
                sendBroadcast(completionIntent);
            } catch (Exception e) {
                Intent errorIntent = new Intent(ERROR_CALLBACK_FILTER);
                errorIntent.putExtra(EXCEPTION_EXTRA, e.getLocalizedMessage());
                sendBroadcast(errorIntent);
                Log.e("MediaDownloadService", e.getMessage());
            }
        }
    }
}

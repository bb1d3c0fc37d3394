/*
 * Base for sources that turn a path into a download stream, plus a factory that picks the source
 * from a protocol string. Dropbox, box and private CloudFiles providers are cached per company
 * profile id and type in a static map, so a profile reuses one instance per type. Any other
 * protocol gets a new, uncached MediaUrl that uses the protocol as its URL scheme.
 */
package com.dalledor.apps.iform.core.util.media;

import android.content.Context;

import com.dalledor.apps.iform.core.data.ZCCompanyInfo;

import java.io.InputStream;
import java.util.HashMap;

public abstract class MediaProvider {

    protected MediaProviderType mType = MediaProviderType.URL;
    
    protected Context mContext;
    
    /**
     * Maps profile id to a map from type to provider; entries are created on demand and never
     * removed here.
     */
    private static HashMap<Long, HashMap<MediaProviderType, MediaProvider>> sMediaProviderList = new HashMap<Long, HashMap<MediaProviderType,MediaProvider>>();

    public enum MediaProviderType {

        URL,
        DROPBOX,
        BOX,
        PRIVATE_CLOUDFILES,
    }

    public MediaProvider(Context context, MediaProviderType type) {
        this.mType = type;
        this.mContext = context;
        
    }

    public abstract InputStream download(String path) throws ExternalMedia.MediaDownloadException;
    
    public static MediaProvider getMediaProvider(Context context, String protocol) {
    	MediaProviderType type = MediaProviderType.URL;
        if(protocol.equals(MediaDropbox.PROTOCOL)) {
        	type = MediaProviderType.DROPBOX;
    	} else if(protocol.equals("box")) {
    		type = MediaProviderType.BOX;
    	} else if(protocol.equals(MediaPrivateCloudFiles.PROTOCOL)) {
    		type = MediaProviderType.PRIVATE_CLOUDFILES;
        } else {
        	return new MediaUrl(context, protocol);
        }
        
    	// Keyed by the current profile id, so switching profiles builds separate instances instead
    	// of reusing another profile's.
    	long profileId = ZCCompanyInfo.getSharedCompanyInfo().getProfileId();
    	
        if (!sMediaProviderList.containsKey(profileId)) {
        	sMediaProviderList.put(profileId, new HashMap<MediaProvider.MediaProviderType, MediaProvider>());

        }
        
        HashMap<MediaProviderType, MediaProvider> list = sMediaProviderList.get(profileId);

        if (!list.containsKey(type)) {
	        switch (type) {
	        	case PRIVATE_CLOUDFILES:
	        		list.put(type, new MediaPrivateCloudFiles(context));
	        		break;
	        	case DROPBOX:
	        		list.put(type, new MediaDropbox(context));
	        		break;
				case BOX:
					list.put(type, new MediaBox(context));
					break;
				default:
					break;
	        }
        }
        return list.get(type);
    }

    public MediaProviderType getType() {
        return mType;
    }
}

package com.dalledor.apps.iform.core.util.media;

import android.content.Context;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.util.ZLog;

import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExternalMedia {
	private MediaProvider mMediaProvider = null;
	private String mFilePath = null;
	private Context mContext = null;

	public ExternalMedia(Context context, String fileUri) {
		mContext = context;

		Pattern pattern = Pattern.compile("^([a-zA-Z0-9]+)://(.*)$");
		Matcher matcher = pattern.matcher(fileUri);

		if (matcher.find()) {
			String protocol = matcher.group(1).toLowerCase(Locale.US);
			mFilePath = matcher.group(2);

			ZLog.i("ExternalMedia", "Protocol: " + protocol + " File path: " + mFilePath);
			mMediaProvider = MediaProvider.getMediaProvider(mContext, protocol);
		}
	}

	public static InputStream downloadFile(Context context, String fileUri) throws MediaDownloadException {
		ExternalMedia externalMedia = new ExternalMedia(context, fileUri);
		return externalMedia.download();
	}

	public InputStream download() throws MediaDownloadException {
		// A null provider means the URI did not match the pattern or the lookup gave none. This is
		// reported with the localized unknown-protocol message.
		if (mMediaProvider == null) {
			throw new MediaDownloadException(mContext.getResources().getString(R.string.media_error_unknown_protocol));
		} else {
			return mMediaProvider.download(mFilePath);
		}
	}

	public static class MediaDownloadException extends Exception {
		private static final long serialVersionUID = 1L;

		public MediaDownloadException(String message) {
			super(message);
		}
	}
}

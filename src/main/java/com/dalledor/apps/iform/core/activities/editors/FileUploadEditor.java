package com.dalledor.apps.iform.core.activities.editors;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.dalledor.apps.iform.core.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Backed by a file upload widget. Display and add a list of files from the
 * downloads folder.
 */
public class FileUploadEditor extends PicklistEditor {

	/**
	 * Lists readable download files, newest first, that are non-empty, at most 10 MB and of an
	 * allowed MIME type; label and key are both the file name.
	 */
	@Override
	public void initializeOptionList() {
		mOptionList = new ArrayList<>();
		File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if (null != downloadFolder && downloadFolder.canRead()) {
			File[] files = downloadFolder.listFiles();
			// listFiles returns null on an I/O error, which leaves the list empty.
			if (files == null) return;
			Arrays.sort(files, new Comparator<File>() {
				
				@Override
				public int compare(File lhs, File rhs) {
					// Negated so that the newest files come first.
					return Long.valueOf(lhs.lastModified()).compareTo(rhs.lastModified()) * -1;
				}
			});

			ContentResolver contentResolver = getContentResolver();
			HashSet<String> validFileTypes = new HashSet<String>(Arrays.asList(getResources()
					.getStringArray(R.array.widget_file_upload_valid_mime_type)));

			// use a loop so we can add the order
			for (int i = 0; i < files.length; i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();

				File file = files[i];

				// skip empty files and files larger than 10 MB
				if (file.canRead() && (file.length() != 0) && (file.length() <= 10485760L)) {
					Uri uri = Uri.fromFile(file);
					// get MimeType from the resolver
					String mime = contentResolver.getType(uri);
					// if no MimeType, get that from the extension
					if (mime == null) {
						String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
						if (fileExtension != null) {
							mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
						}
					}

					// if the type is allowed
					if (validFileTypes.contains(mime)) {
						item.put("label", file.getName());
						item.put("key_value", file.getName());
						// sort_order is the index in the sorted array, so skipped files leave
						// gaps, e.g. 0, 2, 3.
						item.put("sort_order", i);
						mOptionList.add(item);
					}
				}
			}
		}
	}
}

package com.dalledor.apps.iform.core.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.util.ZLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import timber.log.Timber;

/**
 * This class encapsulates camera image photo bitmap including its path, url, and caption.
 */
public class ZCBitmap {

	private String mPhotoPath;
	private String mPhotoURL;
	private String mPhotoCaption;

	/**
	 * Meta data for the photo image encoded in a dictionary, including GPS location, camera brand,
	 * photo time stamp etc.
	 */
	private HashMap<String, String> metaData = new HashMap<>();

	public ZCBitmap() {
		super();
	}

	/**
	 * Save the meta data of the photo taken
	 * @param exif EXIF interface from where meta data will be retrieved
	 */
	public void initialMetaData(ExifInterface exif) {
		// Tags copied from the EXIF data. Keep this list equal to the one in toJPEGByteArray,
		// since only tags listed there are written back.
		final String[] metaTags = {"ApertureValue", "DateTime", "ExposureTime", "Flash", "FocalLength", "GPSAltitude",
				"GPSAltitudeRef", "GPSDateStamp", "GPSLatitude", "GPSLatitudeRef", "GPSLongitude", "GPSLongitudeRef",
				"GPSProcessingMethod", "GPSTimeStamp", "ImageLength", "ImageWidth", "ISOSpeed", "Make", "Model",
				"Orientation", "WhiteBalance"};
		String value = null;
		// A null exif leaves the map unchanged. Absent tags are skipped, so the map holds only
		// tags the image has.
		if(exif != null) {
			for(String tag : metaTags) {
				value = exif.getAttribute(tag);
				if(value != null) {
					this.metaData.put(tag, value);
					ZLog.d("ZCBitmap","ZCBitmap initialize image meta data tags = " + tag + " data = " + value);
				}
			}
		}
	}

	/**
	 *
	 * @param image path of the photo image
	 */
	public ZCBitmap(String image){
		// An unreadable path surfaces as an unchecked RuntimeException. Only this constructor sets
		// the caption to "", while the others leave it null.
		try {
			ExifInterface exif = new ExifInterface(image);
			initialMetaData(exif);

		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		this.mPhotoPath = image;
		this.mPhotoCaption = "";
	}

	/**
	 *
	 * @param exif EXIF interface from where meta data will be retrieved
	 */
	public ZCBitmap(ExifInterface exif){
		// Path, URL and caption stay null. Only the metadata is filled.
		initialMetaData(exif);
	}

	/**
	 * Constructor for receiving camera image data as a byte array
	 * @param context the application context
	 * @param imageData image data in byte[] format
	 */

	public ZCBitmap(Context context, byte[] imageData) {
		try {
			File outputFile = null;
			// Save the received image data in a temporary file in the cache directory.
			// Locale.US keeps the timestamp digits ASCII regardless of the device language.
			String ts = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
			// The name is unique only to the millisecond. A second call within the same
			// millisecond writes to the same file and replaces it.
			String fileName = "PNG_" + ts + "_" + ".png";
			outputFile = new File(context.getCacheDir(), fileName);

			try (FileOutputStream os = new FileOutputStream(outputFile)) {
				os.write(imageData);
				os.flush();
			}
			// The EXIF data is read only after the stream is closed, so it sees the fully written
			// file.
			ExifInterface exif = new ExifInterface(outputFile.getAbsolutePath());

			initialMetaData(exif);

			// The path is set only once everything above has succeeded.
			this.mPhotoPath = outputFile.getAbsolutePath();

            Timber.d("Temporary file: " + mPhotoPath);

		} catch (IOException e) {
			// On failure the error is only logged. The path stays null and the metadata may be
			// partly filled.
			ZLog.w("ZCBitmap", "Cannot convert image to byte array: " + e.getMessage());
		}
	}
	/**
	 * Get the photo caption
	 * @return  photo caption
	 */
	public String getPhotoCaption() {
		return mPhotoCaption;
	}

	/**
	 * Get photo path
	 * @return string of the path of the photo
	 */
	public String getPhotoPath(){
		return mPhotoPath;
	}

	/**
	 * Get photo URL
	 * @return a string of the URL of the photo
	 */
	public String getPhotoURL() {
		return this.mPhotoURL;
	}

	/**
	 * Converts JPEG Image file to bitmap object
	 * @return	Bitmap object
	 */
	public Bitmap createImageBitmap() {
		// Each call decodes the file again and hands the caller a new bitmap to recycle. The
		// result is null if the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(mPhotoPath);
	}

	/**
	 * Get the image in Bitmap format
	 * @return	bitmap decoded from the photo path
	 */
	public Bitmap getImageBitmap() {
		return BitmapFactory.decodeFile(mPhotoPath);
	}

	/**
	 * Convert photo to JPEG byte array.
	 * The bitmap is compressed and saved to a temporary file together with the EXIF tags,
	 * and read back as byte array. The temporary file is then deleted.
	 * @return	byte[] array of the image
	 */
	public byte[] toJPEGByteArray(){
		ZLog.d("ZCBitmap", "ZCBitmap to JPEG byte array");
		byte[] bytes = null;
		Bitmap bitmap = null;
		try {
			bitmap = getImageBitmap();
			if (bitmap == null) {
				ZLog.w("ZCBitmap", "Cannot convert image to byte array: image could not be decoded");
				return bytes;
			}
			// Writing compressed bitmap to file
			File tempFile = File.createTempFile(UUID.randomUUID().toString(),null);
			// Get a compressed image in JPEG format, and convert to byte array
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Quality is 80 on the 0–100 scale. compress() writes no EXIF, which is why the tags
			// are copied onto the temp file below.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			byte[] bitmapdata = bos.toByteArray();
			bos.close();
			// Save byte array to a temporary JPG file
			try (FileOutputStream os = new FileOutputStream(tempFile)) {
				os.write(bitmapdata);
				os.flush();
			}
			// Write the stored EXIF meta data to the temporary JPG file
			ExifInterface exif = new ExifInterface(tempFile.getAbsolutePath());	
			final String[] metaTags = {"ApertureValue", "DateTime", "ExposureTime", "Flash", "FocalLength", "GPSAltitude",
					"GPSAltitudeRef", "GPSDateStamp", "GPSLatitude", "GPSLatitudeRef", "GPSLongitude",
					"GPSLongitudeRef", "GPSProcessingMethod", "GPSTimeStamp", "ImageLength", "ImageWidth", "ISOSpeed",
					"Make", "Model", "Orientation", "WhiteBalance"};
			for(String tag : metaTags) {
				// metaData can be null after setMetadata(null).
				if(metaData != null && metaData.containsKey(tag)) {
					exif.setAttribute(tag, metaData.get(tag));
					ZLog.d("ZCBitmap", "ZCBitmap save data meta data to JPEG image = " + tag + " + " + metaData.get(tag));
				}
			}
			// This rewrites the temp file in place, so the file is read back only after it.
			exif.saveAttributes();
			// Get a byte array from the temporary JPG file with attached EXIF tags
			try (FileInputStream fis = new FileInputStream(tempFile)) {
				bytes = Util.readByteArrayFromInputStream(fis);
			}
			// Delete the temporary file
			boolean isDeleted = tempFile.delete();
			ZLog.i("ZCBitmap", "Temporary file deletion status toJPEGByteArray : "+isDeleted);
			} catch (IOException e) {
				ZLog.w("ZCBitmap", "Cannot convert image to byte array: " + e.getMessage());
			}
			// The bitmap decoded here is owned here. It is recycled even after an IOException.
			recycle(bitmap);
		return bytes;
	}

	/**
	 * Get a string describing the photo path and URL of this object
	 * @return string representation of this object
	 */
	@Override
	@NonNull
	public String toString() {
		StringBuilder sb = new StringBuilder();
        sb.append("ZCBitmap{");
		sb.append(", mPhotoPath='" + mPhotoPath + '\'');
		sb.append(", mPhotoURL='" + mPhotoURL + '\'');
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Recycle band memory (the caller MUST set the bitmap pointer to null)
	 * @param bitmap bitmap image to be recycled
	 */
	public void recycle(Bitmap bitmap) {
		// Null is ignored.
		if (bitmap != null) bitmap.recycle();
	}

	/**
	 * Sets metadata
	 * @param metaData Metadata object
	 */
	public void setMetadata(HashMap<String, String> metaData) {
		// The given map is stored as it is, not copied, so later changes by the caller show up
		// here.
		this.metaData = metaData;
	}
	/**
	 * Gets the metadata
	 * @return HashMap of metadata
	 */
	public HashMap<String, String> getMetaData() {
		// Returns the stored map itself. Changes to it alter what toJPEGByteArray writes.
		return metaData;
	}

	/**
	 * Sets the caption for a photo
	 * @param photoCaption String caption for the photo
	 */
	public void setPhotoCaption(String photoCaption) {
		this.mPhotoCaption = photoCaption;
	}

	/**
	 * Sets the path of photo
	 * @param photoPath String path for the photo
	 */
	public void setPhotoPath(String photoPath) {
		mPhotoPath = photoPath;
	}

	/**
	 * Sets the url of photo
	 * @param photoURL String url of photo
	 */
	public void setPhotoURL(String photoURL) {
		mPhotoURL = photoURL;
	}
}

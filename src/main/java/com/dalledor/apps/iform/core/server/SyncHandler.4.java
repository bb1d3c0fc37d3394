package com.dalledor.apps.iform.core.server;

import android.content.Context;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCPage;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.util.ZLog;
import com.dalledor.apps.iform.core.util.media.ExternalMedia;
import com.dalledor.apps.iform.core.util.media.MediaHtml;
import com.dalledor.apps.iform.core.util.media.MediaS3;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import org.xmlrpc.android.XMLRPCException;

/**
 * Background sync task that downloads pages into the local database, reporting status text through
 * publishProgress and collecting summary lines in _successList.
 */
public class SyncHandler extends
		AsyncTask<ISyncCallback, String, Void> {

	private Context _context;
	private ServerProxy _sp;
	
	/**
	 * One summary line is added per non-empty downloadPages call.
	 */
	private final ArrayList<String> _successList = new ArrayList<String>();
	
	private long mProfileId = 363575;

	private ArrayList<Long> _pageToDownloadList;
	private ArrayList<Long> _pageLookupList;
	
	/**
	 * Maps an option list id to the elements, across all downloaded pages, whose dynamic value
	 * calls iformbuilder.option.count on that list.
	 */
	private Map<Long, Set<OptionCountData>> optionCount;

	
    /**
	 * Downloads pages with their elements, labels and dependencies and stores them in the local database.
	 * @param pages ids of the pages to download
	 * @param IsSubform whether the pages are subforms
	 */
	private void downloadPages(ArrayList<Long> pages, boolean IsSubform) 
	{
		// Cancellation is checked here and before each page, so a page already in progress is
		// always finished.
		if (isCancelled())
			return;
		
		SQLiteDatabase dbw = EMApplication.getInstance().getWriteableDatabase();
		
		if (pages == null)
			return;
		
		int nPages = 0;
		
		String prefixDownloading = _context.getString(R.string.downloading);
		String prefixSubForm = _context.getString(R.string.subform);
		String prefixForm = _context.getString(R.string.form);
		
		for (int i = 0; i < pages.size(); i++)
		{
			if (isCancelled())
				break;
			
			try
			{
                // Shows the 1-based position, for example 2/5 for the second of five pages.
                String strStatus = prefixDownloading + " " + (IsSubform ? prefixSubForm : prefixForm) + " " + (i + 1) + "/" + pages.size();
                this.publishProgress(strStatus);
            
		        long pageId = pages.get(i);
                
		        // A page counts as a lookup only when it is in the lookup list and not also
		        // requested for download. Both lists must be non-null here.
		        boolean isLookup = (!_pageToDownloadList.contains(pageId) && _pageLookupList.contains(pageId)) ? true : false;

		        boolean processDynamicAttr = true;
		        int pageVersion = 0;
		        Object[] pageNodes = null;

		        ZLog.i("SyncHandler", "Downloading page id:" + pageId);
		        pageNodes = _sp.getPageFromServer(pageId, IsSubform);
		        
		        String userName = _sp.getUsername();
		        String serverName = _sp.getServerName();
		        String password = _sp.getUnencryptedPassword();
		        long profileId = mProfileId;
		        processDynamicAttr = processPageDynamicAttributes(userName, serverName, password, profileId, pageId);
		        String iconLink = null;
		        int ID = -1;
		        
		        String pageLabelIconsUrl = null;
		        
		        boolean wasDisabled = false;
		        // The page row must carry an Integer ID, otherwise the unboxing below throws.
		        if (pageNodes.length >= 1)
		        {      
		            HashMap<String, Object> pageTable = (HashMap<String, Object>)pageNodes[0];
		            iconLink = (String)pageTable.get("_S_ICON_LINK");
		            ID = (Integer)pageTable.get("ID");
		            pageTable.put("IS_SUB", IsSubform);
		            pageTable.put("IS_LOOKUP", isLookup ? "1" : "0");
		            pageLabelIconsUrl = (String)pageTable.get("LABEL_ICONS_URL");
		            if (pageTable.containsKey("VERSION"))
		            	pageVersion = (Integer)pageTable.get("VERSION");
		            else
		            	pageVersion = 0;
		            
		            if (pageTable.containsKey("IS_DISABLED"))
		            	wasDisabled = (Integer)pageTable.get("IS_DISABLED") == 0 ? false : true;
		            else
		            	wasDisabled = false;

		            // put the page into the DB as disabled, to be renabled once all the elements have been put in
		            pageTable.put("VERSION", 0);
		            pageTable.put("IS_DISABLED", true);
		            pageTable.put("STRUCTURE_STATUS", -2);
		            
		            // SORT_ORDER may be missing, null or empty, so it gets a default
		            if(!pageTable.containsKey("SORT_ORDER") || (pageTable.get("SORT_ORDER") == null || "".equals(pageTable.get("SORT_ORDER")))) {
		            	pageTable.put("SORT_ORDER", "0");
		            }
		            // Old labels and elements are removed first so that items deleted on the
		            // server do not stay in the local database.
		            String query = "DELETE FROM ZCPageLabel WHERE PAGE_ID=" + ID;
		            try
		            {
		                dbw.execSQL(query);
		                dbw.execSQL("DELETE FROM ZCElementLabel WHERE PAGE_ID=" + ID);
		                dbw.execSQL("DELETE FROM ZCElement WHERE PAGE_ID=" + ID);

		            	ZLog.e("SyncHandler", "INSERT OR REPLACE ZCPage with PAGE_ID=" 
		            			+ pageTable.get("ID") + " AND IS_LOOKUP = " +  pageTable.get("IS_LOOKUP"));

		                executeInsertOrReplace("ZCPage", pageTable);
		            }
		            catch(SQLiteException ex)
		            {
		            	ZLog.e("SyncHandler", "Failed to insert/update page " + ID);
		            	ZLog.e("SyncHandler", ex.getMessage());
		            }
		            catch(SQLException ex)
		            {
		            	ZLog.e("SyncHandler", "Failed to delete element for page " + ID);
		            	ZLog.e("SyncHandler", ex.getMessage());
		            }
		        }
		        
		        // The element result replaces the page-level dynamic attribute result, so only it
		        // decides the final version and status when elements are present.
		        if (pageNodes.length >= 2)
		        {
		            Object[] elements = (Object[])pageNodes[1];

		            processDynamicAttr = processElementDynamicAttributes(_sp.getUsername(), _sp.getServerName(), _sp.getUnencryptedPassword(), pageId);
		            
		            for (int nnodeEl = 0; nnodeEl < elements.length; nnodeEl++)
		            {
	            		HashMap<String, Object> elemTable = (HashMap<String, Object>)elements[nnodeEl];
	            		
	            		if (pageLabelIconsUrl != null)
	            		{
	            			if (pageLabelIconsUrl.length() > 0)
                            {
	            				try
	            				{
		            				InputStream inputStream;
	            					// Each element's label icon is fetched as
	            					// <LABEL_ICONS_URL>/<NAME>.png. Any failure leaves the element
	            					// without LABEL_ICON.
	            					String iurl = pageLabelIconsUrl + "/" + elemTable.get("NAME") + ".png";
	            					inputStream = ExternalMedia.downloadFile(_context, iurl);

		            				if (inputStream != null) {
			            				Bitmap pic = BitmapFactory.decodeStream(inputStream);
			            				if (pic != null)
			            					elemTable.put("LABEL_ICON", Util.getBitmapAsByteArray(pic));
		            				}
	            				} catch (Exception ex) {
	            					ex.printStackTrace();
	            				}
                            }
	            		}
		            
		            	String fileAccessKey = (String)elemTable.get("REFERENCE_ID_1");
		            	
		            	// Set the data type based on the server reference id; only attachments whose
		            	// reference id holds S3 credentials keep it as access key
		            	if (((Integer)elemTable.get("DATA_TYPE")) == 45)
	                	{
	                		if (fileAccessKey != null)
	                		{
	                			if (fileAccessKey.equals("3RD_PARTY_FILE_UPLOAD") &&
	                					_context.getResources().getBoolean(R.bool.widget_file_upload_enabled)) {
	                				elemTable.put("DATA_TYPE", 49);
	                			}
	                		}
	                		// Type 45 never keeps an access key. It becomes type 49 only for
	                		// 3RD_PARTY_FILE_UPLOAD with the upload widget enabled.
	                		fileAccessKey = null;
	                	}
		            	else if (((Integer)elemTable.get("DATA_TYPE")) != 32 || fileAccessKey == null
		            			|| !(fileAccessKey.contains("AWS_KEY") && fileAccessKey.contains("AWS_SECRET"))) 
	            		{
		            		// A reference id is kept as an S3 access key only for type 32 when it
		            		// contains both AWS_KEY and AWS_SECRET.
		            		fileAccessKey = null;
	            		}
		            	
		            	
		            	String attachLink = (String)elemTable.get("ATTACHMENT_LINK");
		            	
		            	if (attachLink != null)
		            	{
			            	// Without a dot the whole link is taken as the extension, so it
			            	// matches no known format and the link is kept.
			            	String extension = attachLink.substring(attachLink.lastIndexOf(".") + 1);
			            	extension = extension.toLowerCase();
			            	
			            	if (fileAccessKey != null)
			            	{
	            				MediaS3 mediaS3 = new MediaS3(_context, attachLink, fileAccessKey);
	            				String filePath = mediaS3.downloadMedia(false, null);
		            			// If a download returns null, the remote link stays in
		            			// ATTACHMENT_LINK.
		            			if (filePath != null) {
		            				elemTable.put("ATTACHMENT_LINK", filePath);
		            			}
			            	}
			            	else
			            	{
				            	//0 - pdf
				            	//1 - mov
				            	//2 - mp4
				            	//3 - jpeg
				            	//4 - jpg
				            	//5 - png
				            	//6 - html
				            	int formatValue = -1;
				            	switch(extension)
				            	{
				            		case "pdf":
				            			formatValue = 0;
				            			break;
				            		case "mov":
				            			formatValue = 1;
				            			break;
				            		case "mp4":
				            			formatValue = 2;
				            			break;
				            		case "jpeg":
				            			formatValue = 3;
				            			break;
				            		case "jpg":
				            			formatValue = 4;
				            			break;
				            		case "png":
				            			formatValue = 5;
				            			break;
				            		case "html":
				            			formatValue = 6;
				            			break;
				            	}
				            	
				            	switch (formatValue)
				            	{
				            		case 0: //pdf
					            	case 1: //mov
					            	case 2: //mp4
					            	case 3: //jpeg
					            	case 4: //jpg
					            	case 5: //png
					            		try
					            		{
					            			String filePath = ServerProxy.downloadAttachment(attachLink, _context, null);
											if (filePath != null) {
												elemTable.put("ATTACHMENT_LINK", filePath);
											}
					            		}
					            		catch(Exception ex)
					            		{
					            			Log.e("SyncHandler", ex.getMessage());
					            		}
					            		break;
					            	case 6: //html
					            		try
					            		{
						            		MediaHtml html = new MediaHtml(attachLink);
						            		String filePath = html.downloadHtml(null);
											if (filePath != null) {
												elemTable.put("ATTACHMENT_LINK", filePath);
											}
					            		}
					            		catch(Exception ex) {
					            			Log.e("SyncHandler", ex.getMessage());
					            		}
					            		break;
					            	default:
						        		//This is an invalid elements, keep as is.
					            		break;
				            	}
			            	}
		            	}
		            	

	            		long optionListId;
	            		Set<OptionCountData> dataSet = null;
	            		String dValue = (String) elemTable.get("DYNAMIC_VALUE");
	            		Integer elemId = (Integer) elemTable.get("ID");
	            		// Each matching element is added to the set for its option list, tagged
	            		// with the page NAME and id. Duplicates collapse in the set.
	            		if(elemId != null && dValue != null && dValue.contains("iformbuilder.option.count(")) {
	            			OptionCountOptionListIdHelper ocOptionListHelper = new OptionCountOptionListIdHelper();
	            			optionListId = ocOptionListHelper.getOptionListIdFromCountFunction(dValue);
	            			if(optionListId > -1) {
	            				dataSet = optionCount.get(optionListId) != null ? optionCount.get(optionListId) : new HashSet<OptionCountData>();
	            				HashMap<String, Object> hashMap = (HashMap<String, Object>) pageNodes[0];
	            				dataSet.add(new OptionCountData(elemId, hashMap.get("NAME").toString(), pageId));
	            				optionCount.put(optionListId, dataSet);
	            			}
	            		}


		            	try
		            	{
		            		executeInsertOrReplace("ZCElement", elemTable);
		            	}
		            	catch(SQLiteException ex)
		            	{
		            		// A failed element insert is only logged, and the loop continues with
		            		// the next element.
		            		Log.e("SyncHandler", "Failed to insert/update element " + ID);
		            		Log.e("SyncHandler", ex.getMessage());
		            	}
		            }
		        }
	            
		        if (pageNodes.length >= 3)
		        {
		            Object[] pageLabels = (Object[])pageNodes[2];
		            for (int nnodeEl = 0; nnodeEl < pageLabels.length; nnodeEl++)
		            {
	            		HashMap<String, Object> elemTable = (HashMap<String, Object>)pageLabels[nnodeEl];
	            		try
	            		{
		            		executeInsertOrReplace("ZCPageLabel", elemTable);
	            		}
	            		catch(SQLiteException ex)
	            		{
	            			ZLog.e("SyncHandler", "Failed to insert/update pageLabel " + ID);
	            			ZLog.e("SyncHandler", ex.getMessage());
	            		}
		            }
		        }
		        
		        if (pageNodes.length >= 4)
		        {
		            Object[] elementLabels = (Object[])pageNodes[3];
		            for (int nnodeEl = 0; nnodeEl < elementLabels.length; nnodeEl++)
		            {
	            		HashMap<String, Object> elemTable = (HashMap<String, Object>)elementLabels[nnodeEl];
	            		try
		            	{
		            		executeInsertOrReplace("ZCElementLabel", elemTable);
		            	}
	            		catch(SQLiteException ex)
	            		{
	            			ZLog.e("SyncHandler", "Failed to insert/update elementLabel " + ID);
	            			ZLog.e("SyncHandler", ex.getMessage());
	            		}
		            }
		        }
		        
		        
		        // Runs only when the page row was received. It restores the state that was
		        // overwritten with disabled, version 0 and status -2 above.
		        if (ID != -1)
		        {
		            ZCPage page = new ZCPage(ID);
		            page.load();
                    if (iconLink != null && !iconLink.isEmpty())
                    {
                    	Bitmap resized_pic;
                    	try {
    	            		// The stream is read twice, because decoding the bounds consumes it.
    	            		InputStream inputStream = ExternalMedia.downloadFile(_context, iconLink);
	
	        	            if (inputStream != null) {
		            			BitmapFactory.Options options = new BitmapFactory.Options();
		
		            	        // Icons larger than 300 pixels on both sides are scaled down
		                        int height = 300;
		                        int width = 300;
		            	
		                        //Decode only the bounds
		                        options.inJustDecodeBounds = true; 
		                        BitmapFactory.decodeStream(inputStream, null, options); 
		                        
		                        int orig_height = options.outHeight;
		                        int orig_width = options.outWidth;
		                        
		                        // Scaling happens only when both sides exceed 300. For example,
		                        // 600x400 gives ratio 2 and becomes 300x200, while 1000x200 is
		                        // kept as it is.
		                        if (orig_height > height && orig_width > width)
		                        {
		            	            double ratio = Math.max(orig_height, orig_width) / 300.0;
		            	            orig_width = (int)(orig_width / ratio);
		            	            orig_height = (int)(orig_height / ratio);               
		                        }
		                        
		                        // The same options are reused with bounds-only turned off, so the
		                        // second decode returns pixels.
		                        options.inJustDecodeBounds = false;
		                        inputStream.close();
		                        
	        	           	 	inputStream = ExternalMedia.downloadFile(_context, iconLink);
	        	           	 	if (inputStream != null) {
	        	           	 		resized_pic = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(inputStream, null, options), orig_width, orig_height, true);
	        	           	 		inputStream.close();
	        	           	 	} else {
	        	           	 		// A 1x1 placeholder is stored whenever the icon cannot be
	        	           	 		// fetched or decoded.
	        	           	 		resized_pic = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	        	           	 	}
	        	            } 
	        	            else 
	        	            {
	        	            	resized_pic = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	        	            }
                    	} 
                    	catch ( Exception ex ) {
                    		resized_pic = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    	}
                    	
                    	page.setIcon(resized_pic);
                	}
		            
	            	// The real version and status 0 are kept only when dynamic attributes were
	            	// processed. Otherwise version 0 and status -2 stay, as before.
	            	if (processDynamicAttr) {
            			page.setVersion(pageVersion);
            			page.setStructureStatus(0);
            		} else {
            			page.setVersion(0);
            			page.setStructureStatus(-2);
            		}
	                // The disabled flag from the server is restored last, after all elements and
	                // labels are stored.
	                page.setDisabled(wasDisabled);
		            page.save();
		        }

	            // Runs after the new elements are inserted. It removes every dependency whose
	            // parent element belongs to this page, using pageId rather than ID.
	            String sqlDeleteDependency = "DELETE from ZCElementDependency where PARENT_ELEMENT_ID in ("
	            		+ "select ZCElementDependency.PARENT_ELEMENT_ID from ZCElement, ZCElementDependency"
	            		+ " where ZCElement.ID = PARENT_ELEMENT_ID and ZCElement.PAGE_ID=" + pageId + ")";
	            dbw.execSQL(sqlDeleteDependency);
	            
	            Object[] elementDependencies = _sp.getPageElementDependencyFromServer(pageId);
	        	for(int nDependency = 0; nDependency < elementDependencies.length; nDependency++) {
	        		HashMap<String, Object> hMap = (HashMap<String, Object>) elementDependencies[nDependency];
	        		executeInsertOrReplace("ZCElementDependency", hMap);
	        	}
		        
		        // Only pages that finish without an XMLRPCException are counted. A page that fails
		        // after its row was written stays disabled with version 0.
		        nPages++;
			}
			catch(XMLRPCException ea)
			{
				ea.printStackTrace();
			}
			
			
		}

		// The summary is added even when no page succeeded. The "s" suffix is appended only for
		// more than one page, so 0 and 1 both read as singular.
		if (pages.size() > 0)
		{
			String sKey = _context.getString(R.string.downloaded);
			String strErrorLog = sKey + " " + nPages + " " + (IsSubform ? prefixSubForm : prefixForm) + (nPages > 1 ? "s" : "");
			_successList.add( strErrorLog );
		}
	}

}

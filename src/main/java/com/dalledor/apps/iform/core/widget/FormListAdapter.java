/*
 * Binds a cursor of forms to list tiles, each showing the form's icon, label, branding colours,
 * per-status record counts, disabled and missing-resource covers, and an info button. The filter
 * query provider set in the constructor builds the cursor. It selects the forms assigned to the
 * user or the user's groups, either directly or through a page group, adds five record-count
 * subqueries, filters by label and orders by sort order. newView inflates a tile and caches its
 * child views in a ViewHolder, and bindView fills them from the current row. Colours parsed from
 * each form's property string are cached per form id, and the cache is reset whenever the cursor
 * changes.
 */
package com.dalledor.apps.iform.core.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.activities.FormInfoActivity;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.data.ZCPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormListAdapter extends CursorAdapter {

	private LayoutInflater mInflater;
	/**
	 * Cache of resolved colours keyed by form id. Each value is a six-element list: border flag (1
	 * or 0), border colour, label colour, info-bar colour, info text colour and record-status
	 * colour, in that order. bindView stores and reads these by index, so both places must keep
	 * the same order.
	 */
	private HashMap<Long, ArrayList<Integer>> mFormCustomization;
	private Context mContext;
	/**
	 * Ids of forms that get the problem icon in bindView. setFormsWithApiErrors only swaps the
	 * list reference; tiles already on screen keep their icon until they are bound again.
	 */
	private List<Long> mFormsWithApiErrors;

	/**
	 * user_id is bound as a query parameter twice, while groupIdsString is pasted as text into
	 * both IN (...) lists, so it must already be a valid comma-separated id list. The provider
	 * only runs when a filter is applied; its result then replaces the cursor given here.
	 */
	public FormListAdapter(final Context context, Cursor cursor, final long user_id, final String groupIdsString, List<Long> formsWithApiErrors) {
		super(context, cursor, 0);

		mFormsWithApiErrors = formsWithApiErrors;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mFormCustomization = new HashMap<Long, ArrayList<Integer>>();

		// set the filter query provider which queries the available forms
		this.setFilterQueryProvider(new FilterQueryProvider() {

			@Override
			public Cursor runQuery(CharSequence constraint) {
				// Column positions matter: bindView reads _id at 0, Icon at 3, Reference_ID_5 at
				// 4, Is_Disabled at 5 and the five counts at 7 to 11. Adding or reordering columns
				// here must be mirrored there.
				String query = "select " +
						"ZCPage.ID as _id, " +
						"ZCPage.Label, " +
						"ZCPage.Modified_Date, " +
						"ZCPage.Icon, " +
						"ZCPage.Reference_ID_5, " +
						"ZCPage.Is_Disabled, " +
						"ZCPage.Structure_Status,\n" +
						"(SELECT COUNT(ID) FROM ZCDataRecord WHERE ZCDataRecord.PARENT_ID=0 AND ZCDataRecord.PAGE_ID=ZCPage.ID AND ZCDataRecord.IS_FROM_SERVER=1 AND (ZCDataRecord.IS_LOOKUP IS NULL OR ZCDataRecord.IS_LOOKUP = 0)) as Downloaded_Data_Records,\n" +
						"(SELECT count(ID) FROM ZCDataRecord WHERE PARENT_ID=0 AND PAGE_ID=ZCPage.ID AND IS_DRAFT=0 AND UPLOADSTATUS=200) as Partially_Uploaded_Records,\n" +
						"(SELECT COUNT(ID) FROM ZCDataRecord WHERE PARENT_ID=0 AND PAGE_ID=ZCPage.ID AND (UPLOADSTATUS < 100 OR UPLOADSTATUS IS NULL) AND IS_DRAFT=0) as Ready_Data_Record_Count,\n" +
						"(SELECT count(ID) FROM ZCDataRecord WHERE PARENT_ID=0 AND PAGE_ID=ZCPage.ID AND IS_DRAFT=1 AND IS_FROM_SERVER=0) as Draft_Record_Count,\n" +
						"(SELECT COUNT(ID) FROM ZCDataRecord WHERE PARENT_ID=0 AND PAGE_ID=ZCPage.ID AND UPLOADSTATUS=100 AND IS_DRAFT=0) as Uploaded_Record_Count\n" +
						"from ZCPage where ID in " +
						"(Select Distinct t2.ID from ZCUserPage as t1, ZCPage as t2 WHERE t2.ID = t1.PAGEID AND t1.IS_COLLECT = 1 AND (t1.USERID=? OR (t1.USERID IN (" +
						groupIdsString +
						"))) union " +
						"Select Distinct t3.PAGE_ID from ZCUserPage as t1, ZCPageGroup as t3 WHERE t3.GROUP_ID = t1.PAGEID AND t1.IS_COLLECT = 1 AND (t1.USERID=? OR (t1.USERID IN (" +
						groupIdsString + ")))) and ZCPage.IS_SUB = 0 AND LABEL LIKE ? ORDER BY ZCPage.SORT_ORDER;";

				// The three ? placeholders are filled in order: the user id for each union branch,
				// then the constraint wrapped in %, so it matches anywhere in the label. For
				// example, 'tax' matches 'Annual tax form'. A null constraint is concatenated as
				// the text 'null'.
				return EMApplication.getInstance().getDatabase().rawQuery(query,
						new String[] { String.valueOf(user_id), String.valueOf(user_id), "%" + constraint + "%" });
			}
		});
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each position, and isEnabled answers
		// true for every one.
		return false;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Column 0 is the form id. It keys the colour cache, the API-error lookup and the info
		// intent.
		long formId = cursor.getLong(0);

		// The page is loaded on every bind, and only its label is used below.
		ZCPage form = new ZCPage(formId);
		form.load();

		ZCCompanyInfo companyInfo = ZCCompanyInfo.getSharedCompanyInfo();

		ViewHolder holder = (ViewHolder) view.getTag();

		// Column 3 holds the icon bytes. A row without an icon hides the image view, so a recycled
		// tile never keeps the previous form's bitmap.
		byte[] imageByteArray = cursor.getBlob(3);

		if (imageByteArray != null) {
			holder.iconImage.setVisibility(View.VISIBLE);
			holder.iconImage.setImageBitmap(BitmapFactory
					.decodeByteArray(imageByteArray, 0, imageByteArray.length));
		} else {
			holder.iconImage.setVisibility(View.GONE);
		}

		int baseColor = companyInfo.getBaseColorInt();
		int textColor = companyInfo.getTopTextColorInt();

		int textColorFeature;
		int baseColorFeature;
		int textColorLabel;
		int textColorRecordStatus;
		boolean isBorderVisible;
		int borderColor;

		// A cached form skips parsing, and the indexes read here match the order used when the
		// entry is stored below.
		if (mFormCustomization.containsKey(formId)) {
			ArrayList<Integer> list = mFormCustomization.get(formId);

			isBorderVisible = (list.get(0) != 0);
			borderColor = list.get(1);
			textColorLabel = list.get(2);
			baseColorFeature = list.get(3);
			textColorFeature = list.get(4);
			textColorRecordStatus = list.get(5);
		} else {
			// Defaults are black label and status text, the company base colour for the info bar,
			// the company top text colour for info text, and no border.
			textColorLabel = textColorRecordStatus = Color.BLACK;
			baseColorFeature = baseColor;
			textColorFeature = textColor;
			borderColor = 0;
			isBorderVisible = false;

			// Column 4 is a semicolon-separated property string. Each trimmed entry is tested
			// against all five patterns, and a later matching entry overrides an earlier one. For
			// example, 'FORMBRANDING_BORDERCOLOR=#FF0000; FORMBRANDING_FORMLABELCOLOR=00FF00'
			// gives a visible red border and a green label.
			String featureString = cursor.getString(4);
			if (featureString != null) {
				String[] propArray = featureString.split(";");

				for (String prop : propArray) {
					prop = prop.trim();

					// The hex group accepts only upper-case digits, with the # optional, and
					// find() matches the key anywhere in the entry. A value such as #ff0000 does
					// not match, so the default stays. The border becomes visible only when a
					// colour parses.
					Pattern borderColorPattern = Pattern.compile("FORMBRANDING_BORDERCOLOR=#?([A-F0-9]{6})");
					Matcher borderColorMatcher = borderColorPattern.matcher(prop);
					if (borderColorMatcher.find()) {
						String colorStr = borderColorMatcher.group(1);

						// When parsing fails, the value already set is kept, as in each of the
						// catches below.
						try {
							borderColor = Color.parseColor("#" + colorStr);
							isBorderVisible = true;
						} catch (Exception e) {

						}
					}

					Pattern textPattern = Pattern.compile("FORMBRANDING_FORMLABELCOLOR=#?([A-F0-9]{6})");
					Matcher textMatcher = textPattern.matcher(prop);
					if (textMatcher.find()) {
						String colorStr = textMatcher.group(1);

						try {
							textColorLabel = Color.parseColor("#" + colorStr);
						} catch (Exception e) {

						}
					}

					Pattern basePattern = Pattern.compile("FORMBRANDING_INFOBARCOLOR=#?([A-F0-9]{6})");
					Matcher baseMatcher = basePattern.matcher(prop);
					if (baseMatcher.find()) {
						String colorStr = baseMatcher.group(1);

						try {
							baseColorFeature = Color.parseColor("#" + colorStr);
						} catch (Exception e) {

						}
					}

					Pattern textColorPattern = Pattern.compile("FORMBRANDING_INFOTEXTCOLOR=#?([A-F0-9]{6})");
					Matcher textColorMatcher = textColorPattern.matcher(prop);
					if (textColorMatcher.find()) {
						String colorStr = textColorMatcher.group(1);

						try {
							textColorFeature = Color.parseColor("#" + colorStr);
						} catch (Exception e) {

						}
					}

					Pattern textColorRecordStatusPattern = Pattern.compile("FORMBRANDING_RECORDSTATUSCOLOR=#?([A-F0-9]{6})");
					Matcher textColorRecordStatusMatcher = textColorRecordStatusPattern.matcher(prop);
					if (textColorRecordStatusMatcher.find()) {
						String colorStr = textColorRecordStatusMatcher.group(1);

						try {
							textColorRecordStatus = Color.parseColor("#" + colorStr);
						} catch (Exception e) {

						}
					}
				}
			}

			// Stores the resolved values, with the border flag as 1 or 0 because the list holds
			// only Integers. The entry lasts until changeCursor replaces the map.
			ArrayList<Integer> list = new ArrayList<Integer>(
					Arrays.asList(((isBorderVisible) ? 1 : 0), borderColor, textColorLabel, baseColorFeature, textColorFeature, textColorRecordStatus));

			mFormCustomization.put(formId, list);
		}

		holder.labelText.setText(form.getLabel());
		holder.labelText.setTextColor(textColorLabel);
		holder.bottomBarView.setBackgroundColor(baseColorFeature);

		if (isBorderVisible) {
			holder.borderView.setVisibility(View.VISIBLE);
			// mutate() gives this tile its own drawable state, so the colour filter does not tint
			// other uses of the same resource. MULTIPLY scales the drawable's colours by the
			// border colour.
			Drawable borderDrawable = mContext.getResources().getDrawable(R.drawable.form_info_border).mutate();
			borderDrawable.setColorFilter(borderColor, PorterDuff.Mode.MULTIPLY);
			holder.borderView.setImageDrawable(borderDrawable);
		} else {
			holder.borderView.setVisibility(View.INVISIBLE);
		}

		// The corner triangle is tinted with the info-bar colour so it blends with the bottom bar.
		Drawable triangleDrawable = mContext.getResources().getDrawable(R.drawable.form_info_triangle).mutate();
		triangleDrawable.setColorFilter(baseColorFeature, PorterDuff.Mode.MULTIPLY);
		holder.infoView.setImageDrawable(triangleDrawable);

		Drawable infoDrawable;
		// Forms in the error list show the problem icon tinted black over a problem-icon
		// background. Other forms show the info icon in the info text colour on a transparent
		// background. Both branches set the background, so a recycled view never keeps the other
		// state.
		if (mFormsWithApiErrors.contains(formId)) // form with an API error
		{
			infoDrawable = mContext.getDrawable(R.drawable.ic_outline_report_problem_24).mutate();
			infoDrawable.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
			holder.infoImageView.setBackground(mContext.getDrawable(R.drawable.ic_baseline_report_problem_24));
		} else {
			infoDrawable = mContext.getResources().getDrawable(R.drawable.form_info).mutate();
			infoDrawable.setColorFilter(textColorFeature, PorterDuff.Mode.SRC_ATOP);
			holder.infoImageView.setBackgroundColor(Color.TRANSPARENT);
		}

		holder.infoImageView.setImageDrawable(infoDrawable);

		// Same value as formId, read again for the structure-status query below.
		long pageId = cursor.getLong(0);

		// Each entry pairs a count column (7 to 11) with its text view, image view and icon
		// resource, so the loop can handle all five statuses the same way.
		ArrayList<ArrayList<Object>> recordState = new ArrayList<>();
		recordState.add(new ArrayList<>(Arrays.asList(cursor.getInt(7), holder.recordDownloadTextView, holder.recordDownloadImageView, R.drawable.record_download)));
		recordState.add(new ArrayList<>(Arrays.asList(cursor.getInt(8), holder.recordPartialTextView, holder.recordPartialImageView, R.drawable.record_partial)));
		recordState.add(new ArrayList<>(Arrays.asList(cursor.getInt(9), holder.recordWaitTextView, holder.recordWaitImageView, R.drawable.record_wait)));
		recordState.add(new ArrayList<>(Arrays.asList(cursor.getInt(10), holder.recordDraftTextView, holder.recordDraftImageView, R.drawable.record_draft)));
		recordState.add(new ArrayList<>(Arrays.asList(cursor.getInt(11), holder.recordDoneTextView, holder.recordDoneImageView, R.drawable.record_done)));

		for (ArrayList<Object> state : recordState) {
			int recordCount = (int) state.get(0);
			TextView textView = (TextView) state.get(1);
			ImageView imageView = (ImageView) state.get(2);
			int imageResId = (int) state.get(3);

			// A zero count hides both views, so an empty status takes no space. Otherwise the
			// count is shown and the icon is recoloured with SRC_IN, which keeps the icon's shape
			// and replaces its colour with the record-status colour.
			if (recordCount == 0) {
				textView.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
			} else {
				textView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
				textView.setText(Integer.toString(recordCount));

				Drawable recordStatusDrawable = mContext.getResources().getDrawable(imageResId).mutate();
				recordStatusDrawable.setColorFilter(textColorRecordStatus, PorterDuff.Mode.SRC_IN);

				imageView.setImageDrawable(recordStatusDrawable);
				textView.setTextColor(textColorRecordStatus);
			}
		}

		// Column 5 is non-zero for a disabled form, which shows the disable cover.
		boolean isDisabled = cursor.getInt(5) != 0;
		holder.disableCoverView.setVisibility((isDisabled) ? View.VISIBLE : View.GONE);

		// display/hide the missing resources cover based on the form's structure status
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		Boolean pageStatusCheckOption = false;

		// The structure check needs both the user preference and the resource flag to be true.
		if (sharedPref.getBoolean("validateFormStructure", false) && context.getResources().getBoolean(R.bool.prefs_form_validation)) {
			pageStatusCheckOption = true;
		}

		if (pageStatusCheckOption) {
			int structureStatus = 0;
			// The status defaults to 0 (normal) when the cursor is null. The cursor is closed in
			// finally even if reading throws.
			Cursor cur = EMApplication.getInstance().getDatabase().rawQuery("SELECT STRUCTURE_STATUS FROM ZCPage WHERE ID= ?", new String[] { Long.toString(pageId) });
			try {
				if (cur != null) {
					cur.moveToFirst();
					structureStatus = cur.getInt(0);
				}
			} finally {
				if (cur != null)
					cur.close();
			}

			// A negative structure status marks a form with missing resources.
			boolean isFormNormal = structureStatus >= 0;

			holder.formMissingResources.setVisibility((isFormNormal) ? View.GONE : View.VISIBLE);
		} else {
			holder.formMissingResources.setVisibility(View.GONE);
		}

		// Final copies are captured by the click listener. A new listener is set on every bind, so
		// a recycled tile opens the form it currently shows.
		final long fPageId = formId;
		final boolean fPageStatusCheckOption = pageStatusCheckOption;

		holder.infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// FormInfoActivity receives the page id and whether structure validation was on
				// for this bind.
				Intent intent = new Intent(getAdapterContext(FormListAdapter.this), FormInfoActivity.class);
				intent.putExtra("PageId", fPageId);
				intent.putExtra("PageValidationCheck", fPageStatusCheckOption);

				getAdapterContext(FormListAdapter.this).startActivity(intent);
			}
		});
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// A fresh map after the swap makes the next binds re-parse colours from the new rows, so
		// changed branding is picked up.
		mFormCustomization = new HashMap<Long, ArrayList<Integer>>();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The tile is inflated without being attached to the parent. bindView casts the tag back
		// to ViewHolder, so every view it receives must come from here.
		View view = mInflater.inflate(R.layout.list_item_form, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.iconImage = (ImageView) view.findViewById(R.id.form_icon);
		holder.labelText = (TextView) view.findViewById(R.id.form_name);
		holder.borderView = (ImageView) view.findViewById(R.id.form_border_view);
		holder.formMissingResources = (RelativeLayout) view.findViewById(R.id.form_missing_cover);
		holder.disableCoverView = (RelativeLayout) view.findViewById(R.id.form_disable_cover);
		holder.bottomBarView = view.findViewById(R.id.form_bottom_bar);
		holder.infoView = (ImageView) view.findViewById(R.id.form_info_view);
		holder.infoImageView = (ImageView) view.findViewById(R.id.form_info_image_view);
		holder.recordDoneTextView = (TextView) view.findViewById(R.id.form_info_record_done_text_view);
		holder.recordDoneImageView = (ImageView) view.findViewById(R.id.form_info_record_done_image_view);
		holder.recordDraftTextView = (TextView) view.findViewById(R.id.form_info_record_draft_text_view);
		holder.recordDraftImageView = (ImageView) view.findViewById(R.id.form_info_record_draft_image_view);
		holder.recordWaitTextView = (TextView) view.findViewById(R.id.form_info_record_wait_text_view);
		holder.recordWaitImageView = (ImageView) view.findViewById(R.id.form_info_record_wait_image_view);
		holder.recordPartialTextView = (TextView) view.findViewById(R.id.form_info_record_partial_text_view);
		holder.recordPartialImageView = (ImageView) view.findViewById(R.id.form_info_record_partial_image_view);
		holder.recordDownloadTextView = (TextView) view.findViewById(R.id.form_info_record_download_text_view);
		holder.recordDownloadImageView = (ImageView) view.findViewById(R.id.form_info_record_download_image_view);
		holder.infoButton = (Button) view.findViewById(R.id.form_info_info_button);
		view.setTag(holder);
		return view;
	}

	/**
	 * Static accessor the click listener uses to reach the adapter's context.
	 */
	public static Context getAdapterContext(FormListAdapter adapter) {
		return adapter.mContext;
	}

	/**
	 * Holds the child views found once per inflated tile, so bindView avoids repeated findViewById
	 * lookups.
	 */
	public class ViewHolder {
		ImageView iconImage;
		TextView labelText;
		ImageView borderView;
		RelativeLayout formMissingResources;
		RelativeLayout disableCoverView;
		View bottomBarView;
		ImageView infoView;
		ImageView infoImageView;
		TextView recordDoneTextView;
		ImageView recordDoneImageView;
		TextView recordDraftTextView;
		ImageView recordDraftImageView;
		TextView recordWaitTextView;
		ImageView recordWaitImageView;
		TextView recordPartialTextView;
		ImageView recordPartialImageView;
		TextView recordDownloadTextView;
		ImageView recordDownloadImageView;
		Button infoButton;
	}

	public void setFormsWithApiErrors(List<Long> formsWithApiErrors) {
		mFormsWithApiErrors = formsWithApiErrors;
	}
}

/*
 * Runs a two-step free-trial signup screen. Step one collects company, email, phone and country;
 * background tasks check the company and email against the server, and their callbacks store error
 * text and "exists" flags that the Start Trial handler reads. When step one passes, its views are
 * hidden, the step-two views are shown, and the step-one fields are posted as JSON to the first
 * webhook. Step two needs every remaining field, adds them to the same JSON object, posts it to
 * the second webhook and opens the terms dialog. The TermsCallback method closeFreeTrialActivity
 * then builds the signup list and starts the signup task only if both agreements were accepted.
 */
package com.dalledor.apps.iform.core.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.dialogFragments.TermsDialogFragment;
import com.dalledor.apps.iform.core.server.ServerProxy;
import com.dalledor.apps.iform.core.util.IndustryListCallback;
import com.dalledor.apps.iform.core.util.TermsCallback;
import com.dalledor.apps.iform.core.util.VerifyUsernameOrCompanyCallback;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlrpc.android.XMLRPCException;

public class FreeTrialActivity extends AppCompatActivity implements
		TermsCallback,
		VerifyUsernameOrCompanyCallback,
		IndustryListCallback,
		TermsDialogFragment.FragmentClosed{

	private AutoCompleteTextView mCompanyName;
	
	private AutoCompleteTextView mEmail;
	
	private EditText mPhone;
	
	private AutoCompleteTextView mFirstName;
	
	private AutoCompleteTextView mLastName;
	
	private AutoCompleteTextView mWebsite;
	
	private Button mCompleteSignup;
	
	private AutoCompleteTextView mCountries;
	
	private Spinner mRole;
	
	private Spinner mIndustry;
	
	private Spinner mFieldUsers;
	
	private Spinner mDataType;
	
	private Button mStartTrial;
	
	private TextView mCountryCode;
	
	private FrameLayout mFrameLayout;
	
	public static final String TAG = "FreeTrialActivity";
	
	private ImageView mLogo;
	
	private TextView mMoreDetails;
	
	private Context mContext;
	
	public static final String EMAIL_EXTRA = "email_extra";
	
	/**
	 * Created fresh each time step one passes and then extended by step two, so step two relies on
	 * step one having run first in this instance.
	 */
	private JSONObject mDataToSendToWebhook;
	
	/**
	 * Saved in onSaveInstanceState and read in onCreate so a recreated activity shows step two
	 * again instead of step one.
	 */
	private boolean mIsFirstSectionCompleted;
	
	/**
	 * Set by onUsernameVerified; a true value blocks Start Trial even when the email field shows
	 * no error.
	 */
	private boolean mDoesEmailExist;
	
	/**
	 * Set by onCompanyNameVerified; a true value blocks Start Trial in the same way as the email
	 * flag.
	 */
	private boolean mDoesCompanyExist;
	
	private ServerProxy mServerProxy;
	
	/**
	 * Parallel to mCountryCodesList: setCountryCode reads the code at the same index as the
	 * matched country name.
	 */
	private List<String> mCountriesList;
	
	private List<String> mCountryCodesList;
	
	/**
	 * Built in closeFreeTrialActivity just before SignupUserForFreeTrialTask starts, and read by
	 * that task through getSignupData.
	 */
	private List<Object> mSignupData;
	
	/**
	 * Industry labels shown in mIndustry, with index 0 holding the "Select Industry" placeholder.
	 * The index of the chosen label is what gets sent and saved, not the label itself.
	 */
	private ArrayList<String> mIndustryList;
	
	private ProgressBar mProgressBar;
	
	/**
	 * These static accessors take the activity as a parameter and are how the listeners and inner
	 * task classes below reach its private fields.
	 */
	public static ServerProxy getServerProxy(FreeTrialActivity freeTrialActivity){
		return freeTrialActivity.mServerProxy;
	}
	
	@Override
	public void onFragmentClosed(){
		// Hides the progress bar that the Complete Signup handler shows before opening the terms
		// dialog.
		mProgressBar.setVisibility(View.INVISIBLE);
	}
	
	public static List getSignupData(FreeTrialActivity freeTrialActivity){
		return freeTrialActivity.mSignupData;
	}
	
	public static Button getStartTrialButton(FreeTrialActivity freeTrialActivity){
		return freeTrialActivity.mStartTrial;
	}
	
	public static AutoCompleteTextView getWebsite(FreeTrialActivity freeTrialActivity){
		return freeTrialActivity.mWebsite;
	}
	
	public static void setDataToSendToWebhook(FreeTrialActivity freeTrialActivity,
			JSONObject json){
		freeTrialActivity.mDataToSendToWebhook = json;
	}
	
	public static void setIsFirstSectionCompleted(FreeTrialActivity freeTrialActivity,
			boolean isCompleted){
		freeTrialActivity.mIsFirstSectionCompleted = isCompleted;
	}
	
	public static void openTermsFragment(FreeTrialActivity freeTrialActivity, 
			String url, boolean isPrivacyPolicy){
		freeTrialActivity.launchTermsFragment(url, isPrivacyPolicy);
	}
	
	public static void updateCountryCode(FreeTrialActivity freeTrialActivity){
		freeTrialActivity.setCountryCode();
	}
	
	public static void showSnackBarOn(FreeTrialActivity freeTrialActivity, View view, 
			String message){
		freeTrialActivity.showSnackBar(view, message);
	}
	
	public static boolean validateCountry2(FreeTrialActivity freeTrialActivity, 
			String country){
		return freeTrialActivity.validateCountry(country);
	}
	
	public static boolean validateEmail2(FreeTrialActivity freeTrialActivity, 
			String email){
		return freeTrialActivity.validateEmail(email);
	}
	
	public static AutoCompleteTextView getCompanyName(FreeTrialActivity freeTrialActivity){
		return freeTrialActivity.mCompanyName;
	}
	
	public static Button getCompleteSignupButton(FreeTrialActivity freeTrialActivity){
		return freeTrialActivity.mCompleteSignup;
	}
	
	public static AutoCompleteTextView getCountries(FreeTrialActivity freeTrialActivity){
		return freeTrialActivity.mCountries;
	}
	
	public static TextView getCountryCode(FreeTrialActivity freeTrialActivity){
		return freeTrialActivity.mCountryCode;
	}
	
	public static JSONObject getDataToSendToWebhook(FreeTrialActivity freeTrialActivity){
		return freeTrialActivity.mDataToSendToWebhook;
	}
	
	public static Spinner getDataType(FreeTrialActivity freeTrialActivity){
		return freeTrialActivity.mDataType;
	}
	
	public static boolean getDoesCompanyExist(FreeTrialActivity freeTrialActivity){
		return freeTrialActivity.mDoesCompanyExist;
	}
	
	public static boolean getDoesEmailExist(FreeTrialActivity freeTrialActivity){
		return freeTrialActivity.mDoesEmailExist;
	}
	
	public static AutoCompleteTextView getEmail(FreeTrialActivity freeTrialActivity){
		return freeTrialActivity.mEmail;
	}
	
	public static Spinner getFieldUsers(FreeTrialActivity freeTrialActivity){
		return freeTrialActivity.mFieldUsers;
	}
	
	public static AutoCompleteTextView getFirstName(FreeTrialActivity freeTrialActivity){
		return freeTrialActivity.mFirstName;
	}
	
	public static FrameLayout getFrameLayout(FreeTrialActivity freeTrialActivity){
		return freeTrialActivity.mFrameLayout;
	}
	
	public static Spinner getIndustry(FreeTrialActivity freeTrialActivity){
		return freeTrialActivity.mIndustry;
	}
	
	public static AutoCompleteTextView getLastName(FreeTrialActivity freeTrialActivity){
		return freeTrialActivity.mLastName;
	}
	
	public static ImageView getLogo(FreeTrialActivity freeTrialActivity){
		return freeTrialActivity.mLogo;
	}
	
	public static TextView getMoreDetails(FreeTrialActivity freeTrialActivity){
		return freeTrialActivity.mMoreDetails;
	}
	
	public static EditText getPhone(FreeTrialActivity freeTrialActivity){
		return freeTrialActivity.mPhone;
	}
	
	public static ProgressBar getProgressBar(FreeTrialActivity freeTrialActivity){
		return freeTrialActivity.mProgressBar;
	}
	
	public static Spinner getRole(FreeTrialActivity freeTrialActivity){
		return freeTrialActivity.mRole;
	}
	
	/**
	 * Shows a TermsDialogFragment for the given page, passing the page under "url" and the privacy
	 * flag under "isPrivacy" in its arguments bundle.
	 */
	private void launchTermsFragment(String url, boolean isPrivacyPolicy){
		TermsDialogFragment fragment = new TermsDialogFragment();
		FragmentManager fm = getSupportFragmentManager();
		
		Bundle bundle  = new Bundle();
		bundle.putString("url", url);
		
		bundle.putBoolean("isPrivacy", isPrivacyPolicy);
		
		fragment.setArguments(bundle);		
		fragment.show(fm, "tag_terms");
	}
	
	/**
	 * Fills the country-code label by matching the typed country case-insensitively against the
	 * resource list. For example, if the typed text equals the entry at index 3 ignoring case, the
	 * code at index 3 of mCountryCodesList is shown. A partial or unknown name clears the label.
	 */
	private void setCountryCode(){
		List<String> countryList = new ArrayList<String>();
		
		for(String str : mCountriesList){
			countryList.add(str.toLowerCase());
		}
		
		// The list is rebuilt in lower case on every call, so the lookup ignores case on both
		// sides.
		if(countryList.contains(mCountries.getText().toString().toLowerCase())){
			int pos = countryList.indexOf(mCountries.getText().toString().toLowerCase());
			mCountryCode.setText(mCountryCodesList.get(pos));
		}else{
			mCountryCode.setText("");
		}	
	}
	
	private void showSnackBar(View view, String message){
		// LENGTH_INDEFINITE keeps the message on screen until the user taps the Dismiss action
		// below.
		final Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
		 
		snackbar.setActionTextColor(Color.RED);
		snackbar.setAction(R.string.dismiss, new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	snackbar.dismiss();
		    }
		});
		
		snackbar.show();
	}
	
	/**
	 * Accepts only a full case-insensitive match with a resource country name, so a prefix such as
	 * "Ger" fails even though autocomplete may be offering a match.
	 */
	private boolean validateCountry(String country){
		List<String> countryList = new ArrayList<String>();
		
		for(String c : mCountriesList){
			countryList.add(c.toLowerCase());
		}
		
		if(countryList.contains(country.toLowerCase())){
			return true;
		}else{
			return false;
		}
	}
	
	private boolean validateEmail(String email){
		// Uses Android's built-in email pattern, so whether an address passes depends on that
		// pattern alone; the server check is a separate step.
		return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	/** {@inheritDoc} */
	@Override
	public void closeFreeTrialActivity(){
		String email 	= mEmail.getText().toString();
		String comName 	= mCompanyName.getText().toString();
		String firstName = mFirstName.getText().toString();
		String lastName	= mLastName.getText().toString();
		String industry = mIndustry.getSelectedItem().toString();
		// Position within mIndustryList, so index 0 is the placeholder. indexOf gives -1 if the
		// label is not in the list.
		int pos			= mIndustryList.indexOf(industry);
		
		
		Intent intent = new Intent();
		intent.putExtra(EMAIL_EXTRA, email);
		// Result code 32 with the entered email under EMAIL_EXTRA is what the calling activity
		// receives once finish() runs below.
		setResult(32, intent);   
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Both flags default to false when absent, so the signup task starts only after both keys
		// have been stored as true.
		boolean eulaAccepted = pref.getBoolean("eula", false);
		boolean privacyAccepted = pref.getBoolean("privacy", false);
			
		// The order here is a contract with SignupUserForFreeTrialTask, which reads by index: 0
		// email, 1 company name, 2 first name, 3 last name, 4 industry position as an Integer,
		// 5 website, 6 type of data capture.
		mSignupData = new ArrayList<Object>();
		mSignupData.add(email);
		mSignupData.add(comName);
		mSignupData.add(firstName);
		mSignupData.add(lastName);
		mSignupData.add(pos);
		mSignupData.add(mWebsite.getText().toString());
		mSignupData.add(mDataType.getSelectedItem().toString());
		
		if(eulaAccepted && privacyAccepted){
			// The task reads mSignupData through the activity reference it holds, so the list must
			// be built before this call. It keeps running in the background after finish().
			new SignupUserForFreeTrialTask().execute(new Void[0]);
		}
		
		// The activity finishes whether or not the signup task was started.
		finish();
	}
	
	/** {@inheritDoc} */
	@Override
	public void loadPrivacyAgreement(){
		String url = "https://app.vendor.example/wrapper-html/privacy.htm";
		// Opens the terms dialog in privacy mode; the EULA is opened by the Complete Signup
		// handler with the flag false.
		launchTermsFragment(url, true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_trial);
		
		// The proxy is configured and its XML-RPC client created before any task runs. The
		// industry download that follows is started only on a fresh start, because a recreated
		// activity restores that list from the saved bundle.
		mServerProxy = ServerProxy.getInstance();
		mServerProxy.setServerName(getResources().getString(R.string.signup_server_name));
		mServerProxy.newXmlRpcClient();
		
		//--- Get data from Server ---//
		if(savedInstanceState == null)new GetIndustryListFromServerTask(this).execute(new Void[0]);
		
		mContext 		= this;
		mFrameLayout 	= (FrameLayout)findViewById(R.id.free_trial_layout);
		mProgressBar = (ProgressBar)findViewById(R.id.progress_free_trial);
		mCompanyName 	= (AutoCompleteTextView)findViewById(R.id.signup_company_name);
		// Leaving the company field starts a server check whose result sets the field's error and
		// mDoesCompanyExist.
		mCompanyName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					new VerifyCompanyNameTask(FreeTrialActivity.this)
							.execute(getCompanyName(FreeTrialActivity.this)
							.getText()
							.toString());
				}
			}
		});
		mEmail 			= (AutoCompleteTextView)findViewById(R.id.signup_email);
		// Leaving the email field does the same check for the account name, setting the field's
		// error and mDoesEmailExist.
		mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					new VerifyUsernameTask(FreeTrialActivity.this)
					.execute(getEmail(FreeTrialActivity.this)
					.getText()
					.toString());
				}
			}
		});
		mPhone 			= (EditText)findViewById(R.id.signup_phone);
		mFirstName		= (AutoCompleteTextView)findViewById(R.id.signup_first_name);
		mLastName		= (AutoCompleteTextView)findViewById(R.id.signup_last_name);
		mWebsite		= (AutoCompleteTextView)findViewById(R.id.signup_website);
		mRole	 		= (Spinner)findViewById(R.id.signup_role);
		mIndustry 		= (Spinner)findViewById(R.id.signup_industry);
		mFieldUsers 	= (Spinner)findViewById(R.id.signup_field_users);
		mDataType 		= (Spinner)findViewById(R.id.signup_data_type);
		mCompleteSignup = (Button)findViewById(R.id.btn_complete_signup);
		mCountries		= (AutoCompleteTextView)findViewById(R.id.signup_country);
		mCountryCode 	= (TextView)findViewById(R.id.signup_country_code);
		mStartTrial 	= (Button)findViewById(R.id.btn_start_trial);
		mLogo			= (ImageView)findViewById(R.id.iv_free_trial_image);
		mMoreDetails	= (TextView)findViewById(R.id.tv_more_details);
		
		 if(savedInstanceState != null){
			mIsFirstSectionCompleted = savedInstanceState.getBoolean("first_step_complete_key");
			// The key must match the one written in onSaveInstanceState exactly, including its
			// spelling.
			mIndustryList		= savedInstanceState
								.getStringArrayList("inustry_list_key");
			ArrayAdapter<String> industryAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, mIndustryList);
			mIndustry.setAdapter(industryAdapter);
			
			 
			// Re-applies the step-two layout that the Start Trial handler produced before the
			// activity was recreated.
			if(mIsFirstSectionCompleted){
				
				// Saved as 0 when the industry spinner was hidden at save time, which selects the
				// placeholder.
				int pos = savedInstanceState.getInt("industry_key");
				mIndustryList = savedInstanceState.getStringArrayList("inustry_list_key");
				
				mCompanyName.setVisibility(View.GONE);
				mEmail.setVisibility(View.GONE);
				mCountryCode.setVisibility(View.GONE);
				mPhone.setVisibility(View.GONE);
				mStartTrial.setVisibility(View.GONE);
				mCountries.setVisibility(View.GONE);
				mLogo.setVisibility(View.GONE);
				
				mMoreDetails.setVisibility(View.VISIBLE);
				mFirstName.setVisibility(View.VISIBLE);
				mLastName.setVisibility(View.VISIBLE);
				mRole.setVisibility(View.VISIBLE);
				mWebsite.setVisibility(View.VISIBLE);
				mIndustry.setVisibility(View.VISIBLE);
				mFieldUsers.setVisibility(View.VISIBLE);
				mDataType.setVisibility(View.VISIBLE);
				mCompleteSignup.setVisibility(View.VISIBLE);
				
				mIndustry.setSelection(pos);
			}
		 }
		 
		 final FreeTrialActivity activity = this;
		 // Pressing Go on the phone keyboard acts as a Start Trial tap and then closes the soft
		 // keyboard.
		 mPhone.setOnEditorActionListener(new EditText.OnEditorActionListener() {		
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_GO){
					activity.getStartTrialButton(activity).performClick();
					InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(activity.getStartTrialButton(activity).getWindowToken(), 0);
					return true;
				}
				
				return false;
			}
		});
		 
		 // Done on the website field only closes the keyboard and does not submit step two.
		 mWebsite.setOnEditorActionListener(new EditText.OnEditorActionListener() {		
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if(actionId == EditorInfo.IME_ACTION_DONE){
						InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(activity.getStartTrialButton(activity).getWindowToken(), 0);
						return true;
					}
					
					return false;
				}
			});
		

		// The countries and country_codes arrays must have the same length and order, because
		// setCountryCode pairs them by index.
		mCountriesList = Arrays.asList(getResources().getStringArray(R.array.countries));
		mCountryCodesList = Arrays.asList(getResources().getStringArray(R.array.country_codes));
		

		//------ Set Adapters ------//
		final ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, mCountriesList);
		mCountries.setAdapter(countryAdapter);
		
		String[] stringArray = getResources().getStringArray(R.array.company_roles);
		ArrayAdapter<String> roleAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, stringArray);
		mRole.setAdapter(roleAdapter);
		
		stringArray = getResources().getStringArray(R.array.field_users);
		ArrayAdapter<String> fieldUsersAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, stringArray);
		mFieldUsers.setAdapter(fieldUsersAdapter);
		
		stringArray = getResources().getStringArray(R.array.data_types);
		ArrayAdapter<String> dataTypeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, stringArray);
		mDataType.setAdapter(dataTypeAdapter);
		//--------------------------//
		
		mStartTrial.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String comName 	= getCompanyName(activity).getText().toString();
				String username = getEmail(activity).getText().toString();
				String phone 	= getPhone(activity).getText().toString();
				String country  = getCountries(activity).getText().toString();
				
				// Refreshes the code label from the typed country before it is read into code.
				updateCountryCode(activity);
				
				String code		= getCountryCode(activity).getText().toString();
				
				(new VerifyCompanyNameTask(activity)).execute(comName);
				(new VerifyUsernameTask(activity)).execute(username);
				
				// These verification tasks report back later in onPostExecute. The checks below
				// therefore see the error text and flags left by earlier runs, such as the ones
				// started when focus left the fields.
				if(!comName.equals("") && !username.equals("") && 
						!phone.equals("") && !country.equals("")){	
					// Any error text on the company or email field, whether an "exists" message or
					// the failure message, stops step one here.
					if(!(getCompanyName(activity).getError() == null) || 
							!(getEmail(activity).getError() == null)){
						String str = getResources().getString(R.string.enter_valid_inputs);
						showSnackBarOn(activity, getFrameLayout(activity), str);
					}else if(!validateEmail2(activity, username)){
						String str = getResources().getString(R.string.invalid_email);
						showSnackBarOn(activity, getFrameLayout(activity), str);
					}else if(!validateCountry2(activity, country)){
						String str = getResources().getString(R.string.invalid_country);
						showSnackBarOn(activity, getFrameLayout(activity), str);
					}else if(getDoesCompanyExist(activity) || getDoesEmailExist(activity)){
						String str = getResources().getString(R.string.enter_valid_inputs);
						showSnackBarOn(activity, getFrameLayout(activity), str);
					}else{
						// Switches to step two by hiding the step-one views and showing the
						// step-two views; onCreate repeats the same switch when restoring.
						getCompanyName(activity).setVisibility(View.GONE);
						getEmail(activity).setVisibility(View.GONE);
						getCountryCode(activity).setVisibility(View.GONE);
						getPhone(activity).setVisibility(View.GONE);
						getStartTrialButton(activity).setVisibility(View.GONE);
						getCountries(activity).setVisibility(View.GONE);
						getLogo(activity).setVisibility(View.GONE);
						
						getMoreDetails(activity).setVisibility(View.VISIBLE);
						getFirstName(activity).setVisibility(View.VISIBLE);
						getLastName(activity).setVisibility(View.VISIBLE);
						getRole(activity).setVisibility(View.VISIBLE);
						getWebsite(activity).setVisibility(View.VISIBLE);
						getIndustry(activity).setVisibility(View.VISIBLE);
						getFieldUsers(activity).setVisibility(View.VISIBLE);
						getDataType(activity).setVisibility(View.VISIBLE);
						getCompleteSignupButton(activity).setVisibility(View.VISIBLE);

						InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(getStartTrialButton(activity).getWindowToken(), 0);
						// A new JSON object replaces any earlier one, so only the latest step-one
						// values are sent.
						setDataToSendToWebhook(activity, new JSONObject());
						
						try{
							getDataToSendToWebhook(activity).put("CompanyName", comName);
							getDataToSendToWebhook(activity).put("CountryCode", code);
							getDataToSendToWebhook(activity).put("PhoneNumber", phone);
							getDataToSendToWebhook(activity).put("Email", username);
							getDataToSendToWebhook(activity).put("DeviceType", "Android");
						}catch(JSONException e){}
						
						// true selects the first webhook; step two sends the extended object to
						// the second webhook.
						new SendToWebhookTask(true).execute(getDataToSendToWebhook(activity));
						
						// Set last, after the switch and the send, so a save before this point
						// still restores step one.
						setIsFirstSectionCompleted(activity, true);
						
					}
				}else{
					String str = getResources().getString(R.string.enter_username_pass);
					// Reached when any of company, email, phone or country is empty.
					showSnackBarOn(activity, getFrameLayout(activity), str);
				}
			}
		});

		/** -------- COMPLETE SIGNUP BUTTON --------*/
		mCompleteSignup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String firstName	= getFirstName(activity).getText().toString();
				String lastName		= getLastName(activity).getText().toString();
				String website		= getWebsite(activity).getText().toString();
				String role			= getRole(activity).getSelectedItem().toString();
				String industry		= getIndustry(activity).getSelectedItem().toString();
				String fieldUsers	= getFieldUsers(activity).getSelectedItem().toString();
				String dataType		= getDataType(activity).getSelectedItem().toString();
				
				
				// The placeholders are recognised by their literal English text. For industry this
				// is the value onIndustriesDownLoaded writes at index 0; the other three must
				// match the first entries of their resource arrays.
				if(firstName.equals("") || lastName.equals("") || website.equals("") ||
						role.equals("Select Company Role") || (industry.equals("Select Industry")) ||
						fieldUsers.equals("Number of Field Users") || dataType
						.equals("Primary Type of Data Capture")){
					String str = getResources().getString(R.string.all_fields_required);
					showSnackBarOn(activity, getFrameLayout(activity), str);
				}else{
					
					try{
						// Adds to the object created by step one. If step one did not run in this
						// instance, there is no object to add to.
						getDataToSendToWebhook(activity).put("FirstName", firstName);
						getDataToSendToWebhook(activity).put("LastName", lastName);
						getDataToSendToWebhook(activity).put("Role", role);
						getDataToSendToWebhook(activity).put("CompanyWebsite", website);
						getDataToSendToWebhook(activity).put("PrimaryIndustry", industry);
						getDataToSendToWebhook(activity).put("NumberFieldUsers", fieldUsers);
						getDataToSendToWebhook(activity).put("TypeDataCapture", dataType);
					}catch(JSONException e){}
					
					// false selects the second webhook. It receives the step-one keys again along
					// with these seven.
					new SendToWebhookTask(false).execute(getDataToSendToWebhook(activity));

					// Stays visible until onFragmentClosed hides it when the terms dialog closes.
					getProgressBar(activity).setVisibility(View.VISIBLE);
					
					String eulaUrl = "https://app.vendor.example/wrapper-html/eula.htm";
					openTermsFragment(activity, eulaUrl, false);
				}
			}
		});

		// Each spinner touch closes any keyboard left open by the step-two text fields.
		mRole.setOnTouchListener(new SpinnerTouchListener());
		mIndustry.setOnTouchListener(new SpinnerTouchListener());
		mFieldUsers.setOnTouchListener(new SpinnerTouchListener());
		mDataType.setOnTouchListener(new SpinnerTouchListener());

	}
	
	/**
	 * Returns false so that the spinner still handles the touch and opens its dropdown after the
	 * keyboard is hidden.
	 */
	public class SpinnerTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			InputMethodManager im = (InputMethodManager) 
					getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			
			im.hideSoftInputFromWindow(getFirstName(FreeTrialActivity.this).getWindowToken(), 0);
			im.hideSoftInputFromWindow(getLastName(FreeTrialActivity.this).getWindowToken(), 0);
			im.hideSoftInputFromWindow(getWebsite(FreeTrialActivity.this).getWindowToken(), 0);
			
			return false;
		}
		
	}
	
	/** Background thread to get Industry List from server*/
	@SuppressWarnings("unchecked")
	public class GetIndustryListFromServerTask extends 
					AsyncTask<Void, Void, ArrayList<String>>{
		/**
		 * Receives the downloaded list in onPostExecute; here it is the activity itself.
		 */
		public IndustryListCallback callBack;
		
		public GetIndustryListFromServerTask(IndustryListCallback cb){
			callBack = cb;
		}
		@Override
		public ArrayList<String> doInBackground(Void... params) {
			try {
				ArrayList<String> list = new ArrayList<String>();
				
				for(Object item : getServerProxy(FreeTrialActivity.this).getIndustryFieldsFromServer()){
					if(item instanceof HashMap){
						list.add((String) ((HashMap) item).get("LABEL"));
					}
				}
				
				return list;
			} catch (XMLRPCException e) {
				e.printStackTrace();
			}
				
			return null;
		}
		
		@Override
		public void onPostExecute(ArrayList<String> list){
			callBack.onIndustriesDownLoaded(list);
		}
	}
	
	/** Background thread to verify company name.*/
	public class VerifyCompanyNameTask extends AsyncTask<String, Void, Object[]> {
		VerifyUsernameOrCompanyCallback callback;
		
		public VerifyCompanyNameTask(VerifyUsernameOrCompanyCallback callback){
			this.callback = callback;
		}
		@Override
		public Object[] doInBackground(String... params) {
			try {
				return new Object[]{
						getServerProxy(FreeTrialActivity.this).checkTrialCompanyExists(params[0]), 
						null};
			}catch(XMLRPCException e){
				e.printStackTrace();
			}
			
			return new Object[]{
					false, 
					getResources().getString(R.string.invalid_email)};
		}
		
		@Override
		public void onPostExecute(Object[] obj){
			// The error message takes precedence. The callback receives the boolean in every case,
			// including false after a failure.
			Boolean doesCompanyExist	= (Boolean) obj[0];
			String errorMessage			= (String) obj[1];
			
			if(errorMessage != null){
				getCompanyName(FreeTrialActivity.this).setError(errorMessage);
			}else if(doesCompanyExist){
				getCompanyName(FreeTrialActivity.this).setError(getResources()
						.getString(R.string.company_exists));
			}
			
			callback.onCompanyNameVerified(doesCompanyExist);
		}
	}
	
	/** Background thread to verify username.*/
	public class VerifyUsernameTask extends AsyncTask<String, Void, Object[]> {
		VerifyUsernameOrCompanyCallback callback;
		
		public VerifyUsernameTask(VerifyUsernameOrCompanyCallback callback){
			this.callback = callback;
		}
		@Override
		public Object[] doInBackground(String... params) {
			try {
				return new Object[]{
						getServerProxy(FreeTrialActivity.this).checkUserAccountExists(params[0]), 
						null};
			}catch(XMLRPCException e){
				e.printStackTrace();
			}
			
			return new Object[]{
					false, 
					getResources().getString(R.string.invalid_email)};
		}
		
		@Override
		public void onPostExecute(Object[] obj){
			Boolean doesUsernameExist	= (Boolean) obj[0];
			String errorMessage			= (String) obj[1];
			
			if(errorMessage != null){
				getEmail(FreeTrialActivity.this).setError(errorMessage);
			}else if(doesUsernameExist){
				getEmail(FreeTrialActivity.this).setError(getResources()
						.getString(R.string.username_exists));
			}
			
			callback.onUsernameVerified(doesUsernameExist);
		}
	}
	
	/**
	 * Posts a JSON object to one of two fixed webhook endpoints, chosen by the constructor flag,
	 * and returns the response body, or null on failure.
	 */
	public class SendToWebhookTask extends AsyncTask<JSONObject, Void, String> {
		private String webhook1;
		private String webhook2;
		boolean isSendingToWebhook1; 
		
		public SendToWebhookTask(Boolean isWebhook1){
			webhook1= "https://webhooks.vendor.example/domain/demo/"			
					+ "services/webhooks/WEBHOOK_1_TOKEN";
			
			webhook2 = "https://webhooks.vendor.example/domain/demo/services/"
					+ "webhooks/WEBHOOK_2_TOKEN";
			
			isSendingToWebhook1 = isWebhook1;			
		}

		/**
		 * Writes the JSON as a UTF-8 POST body and then reads the whole response as a UTF-8
		 * string. getInputStream throws IOException for HTTP error statuses, and doInBackground
		 * catches that and returns null.
		 */
		public String sendData(URL url, JSONObject json) throws IOException{
        	HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			connection.setDoOutput(true);
			
			String jsonString = json.toString();
			OutputStream os = connection.getOutputStream();
	
			// The body must be written and closed before getInputStream, which completes the
			// request and waits for the response.
			os.write(jsonString.getBytes("UTF-8"));
			os.close();
			
			InputStream in = new BufferedInputStream(connection.getInputStream());
			String out = IOUtils.toString(in, "UTF-8");
			in.close();
			
			connection.disconnect();	
			return out;
        }
		
		@Override
		public String doInBackground(JSONObject... params) {
			
			if(isSendingToWebhook1){
				try{
					URL url = new URL(webhook1);
		
					return sendData(url, params[0]);
				}catch(IOException e){
					e.printStackTrace();
				}	
			}else{
				try{
					URL url = new URL(webhook2);
		
					return sendData(url, params[0]);
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		public void onPostExecute(String str){
			// The response body is not used once the post finishes.
			super.onPostExecute(str);
			
		}
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState){
    	// Only the industry position, the industry list and the step flag go into the bundle, and
    	// onCreate reads back exactly these three keys.
    	super.onSaveInstanceState(savedInstanceState);
    	
    	String comName 	= getCompanyName(this).getText().toString();
		String username = getEmail(this).getText().toString();
		String phone 	= getPhone(this).getText().toString();
		String country  = getCountries(this).getText().toString();
		
		String firstName	= getFirstName(this).getText().toString();
		String lastName		= getLastName(this).getText().toString();
		String website		= getWebsite(this).getText().toString();
		String role			= getRole(this).getSelectedItem().toString();
		String industry		= null;
		int pos				= 0;
		
		// Outside step two the industry spinner is hidden, so pos stays 0 and restores the
		// placeholder selection.
		if(getIndustry(this).getVisibility() == View.VISIBLE){
			industry	= getIndustry(this).getSelectedItem().toString();
			pos			= mIndustryList.indexOf(industry);
		}
		String fieldUsers	= getFieldUsers(this).getSelectedItem().toString();
		String dataType		= getDataType(this).getSelectedItem().toString();
		
		savedInstanceState.putInt("industry_key", pos);
		savedInstanceState.putStringArrayList("inustry_list_key", mIndustryList);
		savedInstanceState.putBoolean("first_step_complete_key", mIsFirstSectionCompleted);
    }

	public void onCompanyNameVerified(Boolean result) {
		// Called from VerifyCompanyNameTask.onPostExecute on the UI thread.
		mDoesCompanyExist = result;
	}	

	public void onUsernameVerified(Boolean result) {
		// Called from VerifyUsernameTask.onPostExecute on the UI thread.
		mDoesEmailExist = result;
	}
	
	/** Background thread to signup user for free trial account*/
	public class SignupUserForFreeTrialTask extends AsyncTask<Void, Void, Integer>{

		@Override
		public Integer doInBackground(Void... params) {
			// Reads by the fixed index order set in closeFreeTrialActivity.
			String username = (String) getSignupData(FreeTrialActivity.this).get(0);
			String company  = (String) getSignupData(FreeTrialActivity.this).get(1);
			String first    = (String) getSignupData(FreeTrialActivity.this).get(2);
			String last 	= (String) getSignupData(FreeTrialActivity.this).get(3);
			// Unboxes the position stored as an Integer at index 4; -1 means the label was not
			// found in mIndustryList.
			int industryPos = (Integer) getSignupData(FreeTrialActivity.this).get(4);
			
			try {
				String website = (String) getSignupData(FreeTrialActivity.this).get(5);
				String dataType = (String) getSignupData(FreeTrialActivity.this).get(6);
				// The server result is cast to Integer. Argument order here is username, website,
				// company, data type, industry position, which differs from the list order.
				return (Integer) getServerProxy(FreeTrialActivity.this)
						.signUpUserForFreeTrialAccount(username, website, company,
								dataType, industryPos);
			} catch (XMLRPCException e) {
				e.printStackTrace();
			}
			return null;
		}
			
		@Override
		public void onPostExecute(Integer result){
			// The returned value is not used.
			super.onPostExecute(result);
			
		}
	}
	
	/** Callback method for industry list*/
	public void onIndustriesDownLoaded(ArrayList<String> list) {
		// A failed download leaves only the placeholder, so Complete Signup refuses.
		if (list == null || list.isEmpty()) list = new ArrayList<String>(Arrays.asList(""));
		// Index 0 always becomes the placeholder. For example, ["A","B","C"] becomes ["Select
		// Industry","B","C"], and choosing "C" later gives position 2.
		list.set(0, "Select Industry");
		// Kept so that closeFreeTrialActivity and onSaveInstanceState can turn the selected label
		// back into its position.
		mIndustryList = list;
		ArrayAdapter<String> industryAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, list);
		mIndustry.setAdapter(industryAdapter);
	}

}

package lk.bhasha.sdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import lk.bhasha.util.EncryptJson;
import lk.bhasha.util.TextViewPlus;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is the license/registration engine of the SDK.
 */

public class RegistrationManager {
	
	private static final String TAG = RegistrationManager.class.getSimpleName();

	/**
	 * GCM sender ID (project number).
	 */
	private String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	private String REGISTRATION_URL = "http://www.vendor.example/ws/common/registration/index.php";
	public static int ic_launcher;

	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	public static Activity mActivity; // instance of the current activity
	
	private Context mContext;
	
	private GoogleCloudMessaging gcm;
	private String gcmId;
	
	//Following variables return states of the app in front end.
	private boolean isBannerAdsEnabled;
	private boolean isInterstitialAdsEnabled;
	
	public String urlResp = ""; // Keep the server response
    String msg; //Message in the message box
    String title; //Title of the message box
    String url; //URL the poped up window will lead to.
    String license = "free"; //Keep the operating user license type
    String button = ""; // button text in the callback window 
    private SettRenderingEngine settRenderingEngine;
    
	/**
     * Constructor
     * 
     * @param context
     */
    public RegistrationManager(Activity mactivity, Context context, int mic_launcher) {
        mContext = context;
        mActivity = mactivity;
        this.settRenderingEngine = new SettRenderingEngine(mContext);
        RegistrationManager.ic_launcher = mic_launcher;
    }
    
    public RegistrationManager(Activity mactivity, Context context, String sGCM_SENDER_ID, String sREGISTRATION_URL, int mic_launcher) {
        mContext = context;
        mActivity = mactivity;
        GCM_SENDER_ID = sGCM_SENDER_ID;
        REGISTRATION_URL = sREGISTRATION_URL;
        this.settRenderingEngine = new SettRenderingEngine(mContext);
        RegistrationManager.ic_launcher = mic_launcher;
    }
    
    public void registerOnGCM(){
    	if(checkPlayServices()){
    		gcm = GoogleCloudMessaging.getInstance(mContext);
			gcmId= getRegistrationId(mContext);

			if (gcmId.length() == 0) {
				registerGcmInBackground();
			}
    	} else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }
    
	public void registerOnserver() {
		registerOnServerInBackground();
	}

	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the current registration ID for application on GCM service.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.length() == 0) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerGcmInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String serverMsg;
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(mContext);
					}
					gcmId = gcm.register(GCM_SENDER_ID);
					msg = "Device registered, registration ID=" + gcmId;
					storeRegistrationId(mContext, gcmId);
					serverMsg = getServerMsg();
				} catch (Exception ex) {
					serverMsg = ex.getMessage();
				}
				return serverMsg; 
			}

			@Override
			protected void onPostExecute(final String serverMsg) {
				try{
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showServerMessages(serverMsg);
						}
					});
					
				} catch(Exception ex){
					Log.d(TAG, "registerGcmInBackground onPostExecute Error 203", ex);
				}
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Registers the application server asynchronously.
	 */
	private void registerOnServerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				 String serverMsg;
				try {
					serverMsg = getServerMsg();
				} catch (Exception ex) {
					Log.d(TAG, "registerInBackgroundRegiterOnly Error 223", ex);
					serverMsg = getServerMsg();
				}
				
				return serverMsg;
			}

			@Override
			protected void onPostExecute(final String serverMsg) {
				try{
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showServerMessages(serverMsg);
						}
					});
					
				} catch(Exception ex){
					 Log.d(TAG, "registerInBackgroundRegiterOnly  onPostExecute Error 243", ex);
				}
			}
		}.execute(null, null, null);
	}

	private void storeRegistrationId(Context context, String regId) {
		Log.d(TAG, "storeRegistrationId 241");
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}
	
	public String getServerMsg(){
		
		Log.d(TAG, "checkServer 253");
		String pkg = ""+mContext.getPackageName();
		String email = ""; //Users G account emails
		int appVsn = 0;
		String gcmid ="";
		
		//Get Google account emails
		try {
	        AccountManager manager = (AccountManager) mContext.getSystemService(Context.ACCOUNT_SERVICE);
	        Account[] accList = manager.getAccounts();
	        for (Account account : accList) {
	          if (account.type.equalsIgnoreCase("com.google")) {
	        	  if(email.equals("")){
	        		  email = account.name;
	        	  }else{
	        		  email = email + ","+account.name;
	        	  }
	            
	          }
	        }
	      } catch (Exception e) {
	    	  Log.d(TAG, "checkServer getAccounts error 277", e);
	      }
		
		TelephonyManager tm = (TelephonyManager) mActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId(); // unique id of the device
        String imsi = tm.getSubscriberId(); // unique id of the sim card
        String phoneModel = Build.MODEL;
        String androidVsn = Build.VERSION.RELEASE;
        String androidId = Settings.Secure.getString(mActivity.getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        
        //Get GCM ID
        SharedPreferences settings = getGCMPreferences(mContext);
        gcmid = settings.getString(PROPERTY_REG_ID,"");
        
        try {
        	appVsn = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e1) {
			Log.d(TAG, "checkServer getPackageName error 297", e1);
			e1.printStackTrace();
		}
        
        try {
        	 
            HttpPost httppost = new HttpPost(REGISTRATION_URL);
            HttpClient httpclient = new DefaultHttpClient();
            ArrayList<JSONObject> jsonArray = new ArrayList<JSONObject>(2);
            
            String output = writeJSON(pkg, imei, imsi, phoneModel, androidVsn, androidId, gcmid, appVsn, email);
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("json", output));
            
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
            // read response as string
            urlResp = new Scanner(content).useDelimiter("\\A").next();
            Log.d(TAG, "checkServer server response 325 :"+ urlResp);
            
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "checkServer Http error 329", e);
        }
		return urlResp;
	}
	
	/**
	 * preparing json data to post
	 */
    private String writeJSON(String pkg, String imei, String imsi, String phoneModel,
			String androidVsn, String androidId, String gcmid, int appVsn, String gmail) {
		JSONObject object = new JSONObject();
        String password = "SERVER_KEY_PLACEHOLDER"; //server password check
        Log.d(TAG, "writeJSON 341");
        String encrypted="";
        try {
        	object.put("pkg",pkg);
			object.put("imei",imei);
	        object.put("imsi", imsi);
	        object.put("pm", phoneModel);
	        object.put("av", androidVsn);
            object.put("apv", Integer.toString(appVsn));
	        object.put("aid", androidId);
	        object.put("gcmid", gcmid);
	        object.put("skey", password);
	        object.put("email", gmail);
	        
	        String jsonString = object.toString(); //this is the JSON data
	        EncryptJson json = new EncryptJson(); //this is the encryptor
	        encrypted=EncryptJson.bytesToHex(json.encrypt(jsonString)); //encode the data
		} catch (Exception e) {
 			e.printStackTrace();
			Log.d(TAG, "writeJSON Error 364 ", e);
		}
		return encrypted;
	}
	
	private void showServerMessages(String urlResp){
		Log.d(TAG, "showServerMessages 371");
		if(readJSON(urlResp)){
			if(msg.contains("null")){ //if no messages from server
			}else{
				Log.d(TAG,"showServerMessages  msg null 382");
				AlertDialog d2 = createUpdateAlert(mContext, title, msg, url, license);
	            d2.show();
			}
			
			if (license.equals("free")){
				isBannerAdsEnabled = true;
				isInterstitialAdsEnabled = true;
			}else if (license.equals("adfree")){
				isBannerAdsEnabled = false;
				isInterstitialAdsEnabled = false;
			}else if (license.equals("interstitial")){
				isBannerAdsEnabled = false;
				isInterstitialAdsEnabled = true;
			}else if (license.equals("banner")){
				isBannerAdsEnabled = true;
				isInterstitialAdsEnabled = false;
			}else if(license.equals("none")){
				Log.d(TAG,"showServerMessages  license none 401");
				AlertDialog d2 = createUpdateAlert(mContext, title, msg, url, license);
	            d2.show();
			} else {
				isInterstitialAdsEnabled = true;
				isBannerAdsEnabled = false;
				Log.d(TAG,"showServerMessages any other license none 410");
			}
		}else{ //no readable response from server
			isInterstitialAdsEnabled = true;
			isBannerAdsEnabled = true;
			Log.d(TAG,"showServerMessages no response from server 415");
		}
		
		
		
		Log.d(TAG, "showServerMessages 418");
	}

	 /**
     * createUpdateAlert() Create the alert to be shown to the user
     */
    private AlertDialog createUpdateAlert(Context context, String title, String msg, final String url, String license) {
    	System.out.println(license);
    	Log.d(TAG, "createUpdateAlert 425");
        TextViewPlus message = new TextViewPlus(context);
        message.setText(this.settRenderingEngine.getSettString(msg));
        message.setTextSize(16);
        message.setPadding(25, 30, 25, 30); 
        AlertDialog dialog = null;
        
        if(license.equals("none")){
        	Log.d(TAG, "createUpdateAlert 434");
        	AlertDialog dialog2 = new AlertDialog.Builder(context)
        	.setTitle(title)
            .setCancelable(false)
            .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	mActivity.finish();
                }
            })
            .setView(message)
            .create();
        	dialog = dialog2;
        }else if(button.equals("")){
        	Log.d(TAG, "createUpdateAlert 448");
        	AlertDialog dialog2 = new AlertDialog.Builder(context)
        	.setTitle(title)
            .setCancelable(true)
            .setPositiveButton("OK", null)
            .setView(message)
            .create();
        	dialog = dialog2;
        } else {
        	Log.d(TAG, "createUpdateAlert 448");
        	AlertDialog dialog2 = new AlertDialog.Builder(context)
        	.setTitle(title)
            .setCancelable(true)
            .setPositiveButton(button, new DialogInterface.OnClickListener() { 
                public void onClick(DialogInterface arg0, int arg1) { 
                    try{
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mContext.startActivity(i);
                    }catch(Exception e){
                    	Log.d(TAG, "createUpdateAlert Open Link Error 488");
                    }
                }
            })
            .setNegativeButton("Cancel", null)
            .setView(message)
            .create();
        	dialog = dialog2;
        }
        return dialog;
    }
    
    
    
    /**
	 * Decrypts the server reply and reads the license and message fields.
	 */
	private boolean readJSON(String jsonReply){
		boolean z = false;	
		Log.d(TAG, "readJSON 458");
		try {
			EncryptJson json = new EncryptJson();
        	String jsonOutput = new String(json.decrypt(jsonReply));
        	
        	JSONArray object = new JSONArray(jsonOutput.trim());
			license = object.getJSONObject(0).getString("license").toLowerCase();
			title = object.getJSONObject(0).getString("msg_title");
			msg = object.getJSONObject(0).getString("msg_description");
			url = object.getJSONObject(0).getString("msg_url");
			button = object.getJSONObject(0).getString("msg_button");
        	z = true; //set the boolean to true
        	
        } catch (Exception e){ 
			e.printStackTrace();
			Log.d(TAG, "readJSON 487 error", e);
        }
		return z;
	}
	
	public String getRegid(){
		return gcmId;
	}

	public boolean isShouldShowAds() {
		return isBannerAdsEnabled;
	}
	
	public boolean isShouldShowBigAds() {
		return isInterstitialAdsEnabled;
	}
    
}

/*
 * Bridges a Unity game and the Android platform inside one activity: it creates the UnityPlayer
 * view, forwards lifecycle, key and touch events to it, and answers requests from the game side by
 * sending string results back with UnityPlayer.UnitySendMessage to the "PlatformManager" object.
 * Results are usually delivered asynchronously as messages rather than return values, so each
 * public method pairs with a named callback such as "OnGetAppInfo" or "OnGetWriteStorage". Dialogs
 * and clipboard work are posted to a Handler built in onCreate, so they run on the main thread.
 * Permission requests go out with one of four request codes and come back through
 * onRequestPermissionsResult, which either starts the engine or reports grant status to the game.
 */
package com.tallenex.seresaga;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lenovo.banner_2;

/**
 * Activity hosting the Unity player; most public methods end by sending a UnitySendMessage
 * callback rather than returning a value.
 */
public class UnityPlayerActivity extends Activity
{
	/**
	 * Null until InitializeUnityEngine runs; the lifecycle and input handlers check it before
	 * forwarding.
	 */
	protected UnityPlayer mUnityPlayer;
	/**
	 * Application context, set in onCreate; package info, the advertising ID lookup and the Play
	 * Services check in getAppInfo use it.
	 */
	protected Context m_Context;
	/**
	 * Set to the running activity in onCreate so static callers can reach it.
	 */
	public static UnityPlayerActivity instance = null;
	
	/**
	 * Created in onCreate on the main thread, so runnables posted to it execute on the UI thread
	 * whatever thread posts them.
	 */
	protected Handler m_handler = null;          // Main Thread Handler
	protected boolean m_showExitDlg = false;								// Show exit dialog
	/**
	 * Request code passed to the Play Services error dialog in checkPlayServices.
	 */
	static private final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/* App Spec variables */
	String m_AppStoreType = null;
	/**
	 * Filled from PackageInfo in onCreate; if the package lookup fails they keep null and zero,
	 * and getAppInfo reports those values.
	 */
	String m_AppBundleID = null;
	String m_LanguageID = null;
	String m_AppVersionName = null;
	int m_AppVersionCode = 0;

	/**
	 * Gates every call to log; when false, log writes nothing.
	 */
	boolean bShowLog = true;
	
	/**
	 * Forwards a device token to the game unchanged; being static, it does not need the activity
	 * instance.
	 */
	public static void OnRegisterMobileToken(String token)
	{
		UnityPlayer.UnitySendMessage("PlatformManager", "RegisterMobileDeviceToken", token);
	}
	
	// for Marshmallow
	private List<String> m_permissionsList = new ArrayList<>();
	/**
	 * Request codes routed by onRequestPermissionsResult: the first covers the batch request from
	 * GetPermissions, the others the single-permission checks.
	 */
	private static final int MY_PERMISSIONS_MULTI = 103;
	private static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 104;
	private static final int MY_PERMISSIONS_CAMERA = 105;
	private static final int MY_PERMISSIONS_RECORD_AUDIO = 106;
	
	/**
	 * Requests every permission currently collected in m_permissionsList under the batch request
	 * code; the result arrives in onRequestPermissionsResult.
	 */
	private void RequestNeededPermissions()
	{
		ActivityCompat.requestPermissions(this, m_permissionsList.toArray(new String[m_permissionsList.size()]), MY_PERMISSIONS_MULTI);
	}

	/**
	 * Adds a missing permission to results and returns false when it is missing and the system
	 * says no rationale should be shown; it returns true when already granted, or when missing but
	 * a rationale is expected.
	 */
	private boolean addPermission(List<String> results, String permission) {
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			results.add(permission);
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
				return false;
		}
		return true;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Batch result: decides whether to start the engine or to ask again.
			case MY_PERMISSIONS_MULTI: {
				// Every entry starts as granted, so a permission absent from the result arrays
				// counts as granted; an empty result, as when the request is interrupted, leaves
				// all three defaults and starts the engine.
				Map<String, Integer> perms = new HashMap<String, Integer>();
				perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
				perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
				perms.put(android.Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);

				// Real outcomes overwrite the defaults by permission name, for example CAMERA
				// denied sets that entry to PERMISSION_DENIED.
				for (int i = 0; i < permissions.length; i++) {
					perms.put(permissions[i], grantResults[i]);
				}
				if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
						&& perms.get(android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
					// All Permissions Granted
					InitializeUnityEngine();
				} else {
					// Permission Denied
					String message = getString(R.string.missing_permissions);
					// Both dismissing and pressing OK request again, so the prompt repeats until
					// all three are granted.
					new AlertDialog.Builder (this)
							.setMessage(message)
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									RequestNeededPermissions();
								}
							})
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									RequestNeededPermissions();
								}
							}).show();
				}
			}
			break;
			// Reports the storage outcome as the strings "true" or "false"; an empty grant array
			// counts as denied.
			case MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
					UnityPlayer.UnitySendMessage("PlatformManager", "OnGetWriteStorage", "true");
				} else {
					UnityPlayer.UnitySendMessage("PlatformManager", "OnGetWriteStorage", "false");
				}
				break;
			// A granted camera continues the chain into the audio check; only a denial is reported
			// here.
			case MY_PERMISSIONS_CAMERA:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
					getAudioPermissionCheck();
				} else {
					UnityPlayer.UnitySendMessage("PlatformManager", "OnGetCamera", "false");
				}
				break;
			// Grant and denial go to different callbacks, "OnGetCameraAudio" and "OnGetAudio".
			case MY_PERMISSIONS_RECORD_AUDIO:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
					UnityPlayer.UnitySendMessage("PlatformManager", "OnGetCameraAudio", "true");
				} else {
					UnityPlayer.UnitySendMessage("PlatformManager", "OnGetAudio", "false");
				}
				break;
		}
	}

	/**
	 * Starts the batch permission flow: starts the engine at once when nothing is missing,
	 * otherwise requests the missing permissions, showing an explanation dialog first in some
	 * cases.
	 */
	public void GetPermissions()
	{
		m_permissionsList.clear();
		List<String> results = new ArrayList<>();
		// Collects missing permissions into m_permissionsList and, in results, those for which
		// addPermission returned false, that is, missing ones with no rationale expected.
		for (String permission : new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO})
			if (!addPermission(m_permissionsList, permission))
				results.add(permission);
		if (m_permissionsList.size() > 0) {
			// If any missing permission falls in that group, the need_permissions message is shown
			// first and both its OK and cancel lead to the request.
			if (results.size() > 0) {
				String message = getString(R.string.need_permissions);
				new AlertDialog.Builder(this)
						.setMessage(message)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								RequestNeededPermissions();
							}
						})
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								RequestNeededPermissions();
							}
						}).show();
			} else {
				RequestNeededPermissions();
			}
		} else {
			InitializeUnityEngine();
		}
	}
	
	/**
	 * Creates the player and makes it the whole content view. Once a player exists, a later call
	 * keeps it.
	 */
	void InitializeUnityEngine(){
		if(mUnityPlayer != null)
			return;
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Runs before the instance is recorded and before super.onCreate.
		banner_2.lenovo(this);
		instance = this;

		// Window features must be requested before any content view is set, which
		// InitializeUnityEngine does at the end of onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// create main thread handler
		m_handler = new Handler();
		m_Context = this.getApplicationContext();

		// get app info
		try{
		     // Reads the package name and version once; getAppInfo later reports them.
		     PackageInfo info = m_Context.getPackageManager().getPackageInfo(m_Context.getPackageName (), PackageManager.GET_META_DATA);
		     m_AppBundleID = info.packageName;
		     m_AppVersionName = info.versionName;
		     m_AppVersionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) { 
			log("Package find failed"); e.printStackTrace(); 
		}

		// get string resources
		m_AppStoreType = getResources ().getString(R.string.storetype);
		// The store type and language come from string resources, so they vary by build resources
		// rather than at runtime.
		m_LanguageID = getResources().getString (R.string.default_language);

		// set pixel format
		getWindow().setFormat (PixelFormat.RGBX_8888);

		// The engine starts here unconditionally, so later InitializeUnityEngine calls from the
		// permission flow return at its null check.
		InitializeUnityEngine();
	}

	// Quit Unity
	@Override protected void onDestroy ()
	{
		// Unity is shut down before the activity finishes destroying.
		if(mUnityPlayer != null)
			mUnityPlayer.quit();
		super.onDestroy();
	}

	// Pause Unity
	@Override protected void onPause()
	{
		super.onPause();
		if(mUnityPlayer != null)
			mUnityPlayer.pause();
	}

	// Resume Unity
	@Override protected void onResume()
	{
		super.onResume();
		if(mUnityPlayer != null)
			mUnityPlayer.resume();
	}

	// Low Memory Unity
	@Override public void onLowMemory()
	{
		UnityPlayer.UnitySendMessage("PlatformManager", "OnMemoryWarning", "");
	}

	// Notify Unity of the configuration change.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(mUnityPlayer != null)
			mUnityPlayer.configurationChanged(newConfig);
	}

	// Notify Unity of the focus change.
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(mUnityPlayer != null)
			mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Force injection of multiple key events by overriding dispatchKeyEvent().
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only multiple-key events are injected here; all others take the normal dispatch path and
		// reach onKeyDown and onKeyUp.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE && mUnityPlayer != null)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)     { return (mUnityPlayer != null) ? mUnityPlayer.injectEvent(event) : true; }
	/**
	 * Without a player, key events are reported as consumed.
	 */
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)       { return (mUnityPlayer != null) ? mUnityPlayer.injectEvent(event) : true; }
	@Override public boolean onTouchEvent(MotionEvent event)            { return mUnityPlayer.injectEvent(event); }
	/*API12*/ public boolean onGenericMotionEvent(MotionEvent event)    { return mUnityPlayer.injectEvent(event); }

	// update app
	public void showUpdateApp ()
	{
		try
		{
			final String msgText = getString (R.string.confirm_update_app);
			final Activity act = this;
			
			// show update dialog
			m_handler.post(new Runnable() {public void run() {
				// OK and cancel both send the same empty "OnShowUpdateApp" message, so the game
				// cannot tell them apart.
				new AlertDialog.Builder (act)
					.setMessage(msgText)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {public void onCancel(DialogInterface dialog) {
						UnityPlayer.UnitySendMessage("PlatformManager", "OnShowUpdateApp", "");
					}})
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
						UnityPlayer.UnitySendMessage("PlatformManager", "OnShowUpdateApp", "");
					}})
					.show();
			}});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// confirm download
	public void confirmDownload (final int size)
	{
		try
		{
			// The size argument is inserted through the ConfirmDownload format resource.
			final String msgText = String.format (getString (R.string.ConfirmDownload), size);
			final Activity act = this;
			
			// show download confirm dialog
			m_handler.post(new Runnable() {public void run() {
				new AlertDialog.Builder (act)
					.setMessage(msgText)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
						UnityPlayer.UnitySendMessage("PlatformManager", "OnConfirmDownload", "true");
					}})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
						// Cancel closes the activity; dismissing the dialog by back press sends
						// nothing, since no cancel listener is set.
						finish();
					}})
					.show();
			}});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// update free disk space
	public void updateFreeDiskSpace ()
	{
		// Measures free space on the data partition, not external storage.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs (path.getPath());
		long blockSize, availBlock;
		
		// get free disk space
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			// Before API 18 the int getters are used; the values widen to long, so the product
			// below is computed in long, for example 4096 bytes times 1,000,000 blocks gives
			// "4096000000".
			blockSize = stat.getBlockSize ();
			availBlock = stat.getAvailableBlocks ();
		}
		else
		{
			blockSize = stat.getBlockSizeLong ();
			availBlock = stat.getAvailableBlocksLong ();
		}
		
		// set free disk space to unity player
		UnityPlayer.UnitySendMessage("PlatformManager", "OnUpdateFreeDiskSpace", String.format ("%d", blockSize*availBlock));
	}
	
	public void registBroadcastReceiver () 
	{
	}
	
	public void refreshPhotoAlbum (String path)
	{
		// Broadcasts a media scan request for the file so it becomes visible to gallery apps.
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        scanIntent.setData(contentUri);
        sendBroadcast(scanIntent);
	}

	public void getPhotoAlbumPath () 
	{
		// Sends the absolute path of the public DCIM directory.
		UnityPlayer.UnitySendMessage("PlatformManager", "OnGetPhotoAlbumPath", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
	}

	// get app information
	@SuppressLint("NewApi")
	public void getAppInfo ()
	{
		// get google ad info
		AdvertisingIdClient.Info adInfo = null;
		// The advertising ID lookup blocks and the Play Services library refuses it on the main
		// thread, so getAppInfo must be called from another thread; on any caught failure the ID
		// is sent as an empty string.
		try { adInfo = AdvertisingIdClient.getAdvertisingIdInfo (m_Context); }
			catch (IOException e) { e.printStackTrace (); }
			catch (GooglePlayServicesRepairableException e) { e.printStackTrace (); }
			catch (GooglePlayServicesNotAvailableException e) { e.printStackTrace (); }
		String adid = (adInfo != null) ? adInfo.getId() : "";
		
		// get data directory
		File dataDir = Environment.getDataDirectory ();
		
		// get free storage
		StatFs stat = new StatFs(dataDir.getPath());
		long blockSize, availBlock;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			blockSize = stat.getBlockSize ();
			availBlock = stat.getAvailableBlocks ();
		}
		else
		{
			blockSize = stat.getBlockSizeLong ();
			availBlock = stat.getAvailableBlocksLong ();
		}
		// Free space in bytes, computed as in updateFreeDiskSpace.
		String freeSpace = String.format ("%d", blockSize*availBlock);

		// get mem size
		ActivityManager am = (ActivityManager) getSystemService (Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo ();
		am.getMemoryInfo (outInfo);
		
		// totalMem is total device RAM in bytes, unlike getFreeMemory which reads the Java heap.
		String totalMem = String.format ("%d", outInfo.totalMem);
		
		// get device model name
		String deviceName = getDeviceName ();
		
		// Only SUCCESS maps to "true" in the gpgs field; any other status, repairable or not, is
		// "false".
		int playServicesStatus = GoogleApiAvailability.getInstance ().isGooglePlayServicesAvailable (m_Context);
		
		// set app info to unity player
		try
		{
			JSONObject json = new JSONObject ();
			json.put ("store", m_AppStoreType);
			json.put ("bundleid", m_AppBundleID);
			// Fixed literal values, sent the same on every call.
			json.put ("appid", "Anna");
			json.put ("auth", "studio");
			json.put ("versionname", m_AppVersionName);
			json.put ("versioncode", String.valueOf (m_AppVersionCode));
			// idfv carries the Settings.Secure ANDROID_ID and idfa the advertising ID fetched
			// above.
			json.put ("idfv", Settings.Secure.getString (getContentResolver(), Settings.Secure.ANDROID_ID));
			json.put ("idfa", adid);
			json.put ("model", deviceName);
			json.put ("ram", totalMem);
			json.put ("freespace", freeSpace);
			json.put("gpgs", (playServicesStatus == ConnectionResult.SUCCESS) ? "true" : "false");
			
			// A JSONException skips only this message; the steps after the catch still run.
			UnityPlayer.UnitySendMessage("PlatformManager", "OnGetAppInfo", json.toString ());
		}
		catch (JSONException ex) { ex.printStackTrace (); }		
				

		// request instance id token
		getInstanceIdToken();

		// set google play public key to unity player
		UnityPlayer.UnitySendMessage("PlatformManager", "OnGetGooglePlayKey", getResources().getString (R.string.google_play_pkey));
		
		//  enable finish animation
		UnityPlayer.UnitySendMessage("PlatformManager", "EnableFinish", "");
	}

	// get skey
	public void getSKey ()
	{
		// A fresh random UUID each call, so repeated calls return different keys.
		String skey = UUID.randomUUID ().toString ();
		UnityPlayer.UnitySendMessage("PlatformManager", "OnGetSKey", skey);
		
		log ("get skey");
	}
	
	public void getAudioPermissionCheck () {
		// Reports "true" when audio is already granted; otherwise the outcome arrives through
		// onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
			// All Permissions Granted
			UnityPlayer.UnitySendMessage("PlatformManager", "OnGetCameraAudio", "true");
		} else {
			ActivityCompat.requestPermissions(this,
						new String[]{android.Manifest.permission.RECORD_AUDIO},
						MY_PERMISSIONS_RECORD_AUDIO);
		}
	}
	
	public void getCameraPermissionCheck () {
		// Camera comes first; audio is checked only once camera is granted, here or in the result
		// handler.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			// All Permissions Granted
			getAudioPermissionCheck();
		} else {
			ActivityCompat.requestPermissions(this,
						new String[]{android.Manifest.permission.CAMERA},
						MY_PERMISSIONS_CAMERA);
		}
	}

	/**
	 * With forceRequest zero a missing permission is reported as "false" without prompting; any
	 * nonzero value prompts.
	 */
	public void getStoragePermissionCheck (int forceRequest) {
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			// All Permissions Granted
			UnityPlayer.UnitySendMessage("PlatformManager", "OnGetWriteStorage", "true");
		} else {
		// if forced, ask permission
			if (forceRequest != 0) {
				// The outcome is delivered later through the storage case of
				// onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this,
						new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
							MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
			} else {
				UnityPlayer.UnitySendMessage("PlatformManager", "OnGetWriteStorage", "false");
			}
		}
	}

	// open URL
	public void openURL (String link)
	{
		// startActivity throws if no app can handle the URI, and nothing here catches it.
		Intent intentUrl = new Intent(Intent.ACTION_VIEW);
		intentUrl.setData (Uri.parse(link));
		startActivity (intentUrl);
	}

	// get device model name
	public String getDeviceName ()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The prefix test is case-sensitive, for example manufacturer "LG" and model "LG-H870"
		// yields "LG-H870", while "samsung" with "SM-G991B" yields "Samsung SM-G991B".
		if (model.startsWith (manufacturer))
			return capitalize (model);
		else
			return capitalize (manufacturer) + " " + model;
	}
	// make first character uppercase
	private String capitalize (String s)
	{
		// Null or empty input yields an empty string rather than an exception.
		if (s == null || s.length () == 0)
			return "";
		
		char first = s.charAt (0);
		// Only the first character changes, for example "google" becomes "Google"; the rest is
		// kept as given.
		if (Character.isUpperCase (first))
			return s;
		else
			return Character.toUpperCase (first) + s.substring (1);
	}
	
	// get free memory
	public void getFreeMemory ()
	{
		long freeSize = 0L;
		
		try
		{			
			Runtime rt = Runtime.getRuntime();
			// freeMemory is free space within the current Java heap, not device memory; the
			// message sends 0 if reading fails.
			freeSize = rt.freeMemory();
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		
		UnityPlayer.UnitySendMessage("PlatformManager", "OnGetFreeMemory", String.format ("%d", freeSize));
	}
	
	// get used memory
	public void getUsedMemory ()
	{
		long usedSize = 0L;
		
		try
		{			
			Runtime rt = Runtime.getRuntime();
			long freeSize = rt.freeMemory();
			long totalSize = rt.totalMemory();
			// Used heap is allocated minus free, for example 64 MiB total and 20 MiB free gives
			// 46137344 bytes.
			usedSize = totalSize - freeSize;
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		
		UnityPlayer.UnitySendMessage("PlatformManager", "OnGetUsedMemory", String.format ("%d", usedSize));
	}
	
	// check Play Services
	private boolean checkPlayServices ()
	{
		// Any non-SUCCESS result returns false, so callers skip Play Services work on that device.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable (this);
		if (resultCode != ConnectionResult.SUCCESS)
		{
			// A user-recoverable error shows the system dialog and keeps the activity running; any
			// other error logs and finishes the activity.
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
			{
				GooglePlayServicesUtil.getErrorDialog (resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show ();
			}
			else 
			{
				log ("This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}
	
	// get instance id token from instance id service
	public void getInstanceIdToken ()
	{
		try
		{
			final Activity act = this;
			
			// Posted to the main thread because checkPlayServices may show a dialog or finish the
			// activity.
			m_handler.post(new Runnable() {public void run() {
				if (checkPlayServices ())
				{
					// start service for register
					Intent intent = new Intent (act, RegistrationIntentService.class);
	                startService(intent);
				}
			}});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	// copy an asset file to the given path
	public void copyAssetFile(String sourceFile, String destinationFile) throws IOException  
	{
	    AssetManager assetManager = getApplicationContext().getAssets();  
	    // Try-with-resources closes both streams even when a read or write throws; the IOException
	    // then propagates, so the log line runs only after a full copy.
	    try (InputStream in = assetManager.open(sourceFile);
	         OutputStream out = new FileOutputStream(destinationFile)) {
	        int read;
	        byte buffer[] = new byte[1024];
	        // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
	        while ((read = in.read(buffer)) > 0) {
	            out.write(buffer, 0, read);
	        }
	    }

		// Logged only through log, so nothing is written when bShowLog is false.
		log ("extract done! " + destinationFile);
	}

	// copy to clipboard
	public void copyToClipboard (final String copyText)
	{
		try
		{
			// Clipboard access is posted to the main-thread handler, so the copy happens after
			// this method returns.
			m_handler.post(new Runnable() {public void run() {
				ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				// The label is metadata for the clip; pasting yields copyText alone.
				ClipData clip = ClipData.newPlainText("migration code", copyText);
				cm.setPrimaryClip(clip);
			}});
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
	}

	public void log (String value)
	{
		// All messages use the "Unity" tag at debug level.
		if (bShowLog)
			Log.d("Unity", value);
	}
}

/*
 * Hosts a Unity player inside a NativeActivity and forwards lifecycle, configuration, focus and
 * input events to it, calling PlatformHelper's static hooks on create, pause, resume, stop and
 * destroy. onCreate stores the activity in the static instance field before anything else, then
 * builds the UnityPlayer, may start an intro video and logs version and signing data. Runtime
 * permissions are requested from the map returned by PlatformHelper.GetPermissionInfo. Denied
 * results are reported back by setting the extra data key OpenDialogPermisionCode to 200; it
 * starts at 0 on each create.
 */
package com.renrotec.platform;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SiriusActivity extends NativeActivity {

	private static final String TAG = "Contacts";
	/**
	 * Lookup table for Byte2HexStr: index 0 to 15 gives the uppercase hex digit for one nibble.
	 */
	private static final char[] kHexChars = "0123456789ABCDEF".toCharArray();
	/**
	 * Request code used only by insertDummyContactWrapper; results with this code fall to the
	 * default branch of onRequestPermissionsResult and go to super.
	 */
	private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
	
	/**
	 * Filled in onCreate from PackageInfo, with versionCode holding the integer code as a string;
	 * both stay empty if the lookup throws. SohaGameHelper puts versionName into its session JSON.
	 */
	public String versionCode = "";
	public String versionName = "";
	
	/**
	 * Last map passed to requestPermissions: keys are permission names and values are the text
	 * PlatformHelper supplied for each.
	 */
	private HashMap<String, String> permission_info_;
	
	/**
	 * Set at the very start of onCreate and read statically by helpers and dialog callbacks; it
	 * holds only the most recently created activity.
	 */
	public static SiriusActivity instance = null;
	
	protected UnityPlayer mUnityPlayer;

	protected void onCreate(Bundle bundle)
	{
		Log.d("SiriusActivity", "versionName:");
		
		// Published before anything else in onCreate, so every later step here, including
		// UnityPlayer construction, runs with instance pointing at this activity.
		instance = this;
		PlatformHelper.ParsePlatformJson();
		
		// requestWindowFeature must run before the window content is created, hence before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		
		// Reset to 0 on every create; onRequestPermissionsResult raises it to 200 when any
		// requested permission is denied.
		PlatformHelper.SetExtraData("OpenDialogPermisionCode","0");
		// Detaches the NativeActivity's own surface callback so the UnityPlayer view set below
		// does the rendering.
		getWindow().takeSurface(null);
		getWindow().setFormat(PixelFormat.RGBX_8888);
		mUnityPlayer = new UnityPlayer(instance);
		// Fullscreen unless Unity's settings explicitly set hide_status_bar to false, since the
		// default passed here is true.
		if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
			getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		mUnityPlayer.resume();

		// A non-empty op value is handed to VideoActivity.PlayVideo; an empty string skips it.
		String custom_data = PlatformHelper.GetCustomData("op");
		if (custom_data.length()>0) {
			VideoActivity.PlayVideo(instance, custom_data, false);
		}

		
		try {
			// Version lookup for this app's own package; any exception leaves versionName and
			// versionCode at their empty defaults.
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionName = pinfo.versionName;
			versionCode = pinfo.versionCode+"";
			Log.d("PlatformHelper", "versionName:" + versionName);
			Log.d("PlatformHelper", "versionCode:" + versionCode);
		} catch (Exception e) {
		}
		
		// log the signing certificate as hex
		try
		{
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signs = pinfo.signatures;
     		// Only the first signature is used; an empty or missing array throws inside this try,
     		// the exception is swallowed and nothing is logged.
     		Signature sign = signs[0];
     		CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
     		X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(sign.toByteArray()));
     		// getEncoded returns the whole DER-encoded certificate, not only its public key, so
     		// the logged hex is the full certificate.
     		byte[] publicKey = cert.getEncoded();
     		String signHex = Byte2HexStr(publicKey, publicKey.length);
     		Log.d("PlatformHelper",signHex);
	    }
	    catch (Exception e)
	    {
	    }
	}

	/**
	 * The intent is restricted to this package by setPackage; a non-null Bundle is nested whole
	 * under the op extra rather than merged into the intent's extras.
	 */
	public void StartNotificationService(Bundle extras)
	{
		Intent intent = new Intent("com.renrotec.platform.NotificationService");
		intent.setPackage(getPackageName());
		if (extras != null) {
			intent.putExtra("op", extras);
		}
		startService(intent);
	}

	/**
	 * Modal, non-cancelable alert whose only button closes the activity.
	 */
	private void showMessageBox(String info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(info).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
		builder.show();
	}
	
	/**
	 * Each byte becomes two uppercase hex digits, high nibble first: 0x3F gives "3F" and 0x0A
	 * gives "0A". The & 0xff stops negative bytes from sign-extending, so -1 gives "FF". len must
	 * not exceed b.length.
	 */
	private static String Byte2HexStr(byte[] b, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append(kHexChars[(b[i] & 0xff) >> 4]);
			sb.append(kHexChars[b[i] & 0x0f]);
		}
		return sb.toString().trim();
	}
	
	/**
	 * Scans every installed package for the one whose name equals this app's and returns its first
	 * signature via Signature.toCharsString, or null if none matches. Needs instance to be set.
	 */
	private static String GetSign(Context context)
    {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
        Log.d("PlatformHelper","GetSign");
        for (PackageInfo packageInfo : packages) {
        	String packname = packageInfo.packageName;
        	Log.d("PlatformHelper",packname);
            if (packname.equals(instance.getPackageName())) {
            	Log.d("PlatformHelper",packageInfo.signatures[0].toCharsString());
            	return packageInfo.signatures[0].toCharsString();
            }
        }
        return null;
    }
	
	 /**
	  * Applies two inserts as one batch: a raw contact with no account, then a name row linked to
	  * it. Failures are logged, not thrown.
	  */
	 private void insertDummyContact() {
		    
		    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(2);
		    
		    ContentProviderOperation op1 = ContentProviderOperation.newInsert(
		            ContactsContract.RawContacts.CONTENT_URI)
		            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
		            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
		            .build();
		    operations.add(op1);
		    
		    // withValueBackReference with index 0 takes the raw contact id produced by op1, so op2
		    // must stay second in the list.
		    ContentProviderOperation op2 = ContentProviderOperation.newInsert(
		            ContactsContract.Data.CONTENT_URI)
		            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
		            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
		            .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "__DUMMY CONTACT from runtime permissions sample")
		            .build();
		    operations.add(op2);
		    
		    ContentResolver resolver = getContentResolver();
		    try {
		        resolver.applyBatch(ContactsContract.AUTHORITY, operations);
		    } catch (RemoteException e) {
		        Log.d(TAG, "Could not add a new contact: " + e.getMessage());
		    } catch (OperationApplicationException e) {
		        Log.d(TAG, "Could not add a new contact: " + e.getMessage());
		    }
		}
	    
	    /**
	     * Inserts directly when WRITE_CONTACTS is already granted. Otherwise it requests the
	     * permission with REQUEST_CODE_ASK_PERMISSIONS, first showing an OK/Cancel dialog when the
	     * system says no rationale is due. The insert runs only on the already-granted path.
	     * checkSelfPermission needs API 23, hence the lint suppression.
	     */
	    @SuppressLint("NewApi") private void insertDummyContactWrapper() {
		    int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.WRITE_CONTACTS);
		    if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
		        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {
		            showMessageOKCancel("You need to allow access to Contacts",
		                    new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	Log.d("SiriusActivity","insertDummyContactWrapper1");
		                    requestPermissions(new String[] {Manifest.permission.WRITE_CONTACTS},
		                            REQUEST_CODE_ASK_PERMISSIONS);
		                }
		            });
		            return;
		        }
		        Log.d("SiriusActivity","insertDummyContactWrapper2");
		        requestPermissions(new String[] {Manifest.permission.WRITE_CONTACTS},
		                REQUEST_CODE_ASK_PERMISSIONS);
		        return;
		    }
		    insertDummyContact();
		}
	    
	    /**
	     * Cancel gets a null listener, so it only dismisses the dialog.
	     */
	    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
	        new AlertDialog.Builder(this)
	                .setMessage(message)
	                .setPositiveButton("OK", okListener)
	                .setNegativeButton("Cancel", null)
	                .create()
	                .show();
	    }
	

	
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Unity is shut down after the framework teardown, then PlatformHelper releases its state.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		mUnityPlayer.quit();
		PlatformHelper.Destroy();
	}

	/**
	 * Each lifecycle override here calls super first, then Unity, then the matching PlatformHelper
	 * hook; subclasses wrap their own calls around this order.
	 */
	protected void onPause()
	{
		super.onPause();
		mUnityPlayer.pause();
		PlatformHelper.onPause();
	}

	protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
		PlatformHelper.onResume();
	}

	protected void onStop()
	{
		super.onStop();
		PlatformHelper.onStop();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// ACTION_MULTIPLE events carry repeated keys or text and do not reach onKeyDown/onKeyUp,
		// so they are injected into Unity directly. Other keys go through the framework, which
		// calls the overrides below.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}
	
	@Override public boolean dispatchTouchEvent(MotionEvent event)
	{
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Key, touch and generic motion events are all handed to UnityPlayer, and its return value
	 * decides whether the event counts as handled.
	 */
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)   { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onTouchEvent(MotionEvent event)		{ return mUnityPlayer.injectEvent(event); }
	@Override public boolean onGenericMotionEvent(MotionEvent event){ return mUnityPlayer.injectEvent(event); }
	
	/**
	 * Public entry point that requests every permission listed in PlatformHelper's permission map.
	 */
	public void requestPermissions(){
		
		HashMap<String, String> requeset_info = PlatformHelper.GetPermissionInfo();

		requestPermissions(requeset_info);
		
	}
	
	private void requestPermissions(
			HashMap<String, String> perm_info
	){
		
		// An empty map makes no request and leaves permission_info_ unchanged.
		if(perm_info.isEmpty()==true)return;
		Log.d("SiriusActivity","requestPermissions");

		permission_info_ = perm_info;

		// Only the keys are sent; the values stay in permission_info_. HashMap iteration order
		// decides the order of the request array.
		Iterator iter = permission_info_.entrySet().iterator();
		ArrayList<String> perms = new ArrayList();
		while (iter.hasNext()) {
			HashMap.Entry<String, String> entry = (HashMap.Entry) iter.next();
			perms.add(entry.getKey());
		}
		String[] array = new String[perms.size()];
		perms.toArray(array);
		
		
		// ActivityCompat covers older API levels; the result comes back to
		// onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
		ActivityCompat.requestPermissions(this, array, PERMISSION_REQUEST_CODE);
		
	}
	
	/**
	 * Separates this bulk request from REQUEST_CODE_ASK_PERMISSIONS; 200 is also the string
	 * written to OpenDialogPermisionCode on denial.
	 */
	private final static int PERMISSION_REQUEST_CODE = 200;
	
	/**
	 * Raw copy of the last permission result, kept for later readers before any filtering.
	 */
	public int requestCode_;
	public String[] permissions_;
	public int[] grantResults_;
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Stored before the switch, for every request code.
		requestCode_ = requestCode;
		permissions_ = permissions;
		grantResults_ = grantResults;
		
		Log.d("SiriusActivity","onRequestPermissionsResult requestCode="+requestCode);
		try{
		switch (requestCode) {
        case PERMISSION_REQUEST_CODE:
                // Empty grantResults means the request was interrupted, so nothing is recorded.
                // Example: permissions [A, B] with results [GRANTED, DENIED] gives deny_permission
                // [B] and sets the flag to 200.
                if (grantResults.length > 0) {
                        ArrayList<String> deny_permission = new ArrayList();
                        for(int i=0;i<permissions.length;++i){
                            if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                                deny_permission.add(permissions[i]);
                            }
                        }

                        if(deny_permission.size()>0){
                        	Log.d("SiriusActivity","onRequestPermissionsResult deny_permission.size()>0");
                        PlatformHelper.SetExtraData("OpenDialogPermisionCode","200");
                        }
                }
                break;
        default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } 
		}catch(Exception e){
			Log.d("SiriusActivity","onRequestPermissionsResult e="+e);
		}	
	}
	
	/**
	 * Does nothing below API 23. The first missing permission for which no rationale is due shows
	 * a finish dialog with its PlatformHelper text and stops the loop. If some were missing but
	 * each still allowed a rationale, the generic finish dialog is shown.
	 */
	private void doRequestPermission(String[] permissions) {
		Log.d("SiriusActivity","doRequestPermission");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean results = false;
                for (String per : permissions) {
                        int permissionCheck = checkSelfPermission(per);
                        results = (results || permissionCheck != PackageManager.PERMISSION_GRANTED);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        	
                        	  if (!shouldShowRequestPermissionRationale(per)){
                                // User said never ask again
                        		doFinishMessageBox("Please Allow These Permissions:\n"+PlatformHelper.GetPermissionInfo().get(per));
                                return;
                        	}
                        }
                }
                if (results) {
                	doFinishMessageBox();
                } 
        }
}
	
	/**
	 * Non-cancelable dialog whose OK finishes the activity held in instance, which need not be
	 * this object.
	 */
	private void doFinishMessageBox(String message) {
		Log.d("SiriusActivity","doFinishMessageBox(String reason) reason:"+message);
		new AlertDialog.Builder(this)
				.setMessage(
						message
	                        )
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										SiriusActivity.instance.finish();
									}
								}).setCancelable(false).create().show();
	}
	
	/**
	 * Same as the one-argument form but with a fixed message text.
	 */
	private void doFinishMessageBox() {
		Log.d("SiriusActivity","doFinishMessageBox");
		new AlertDialog.Builder(this)
				.setMessage(
                        "Bạn phải đồng ý các quyền sau đây mới được vào game:\n\nViết vào bộ nhớ bên ngoài;\nĐọc tình trạng điện thoại；\nNhấp OK để thoát!"
                        )
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								SiriusActivity.instance.finish();
							}
						}).setCancelable(false).create().show();
	}
}

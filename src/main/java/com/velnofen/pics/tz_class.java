/*
 * Reports device and app details to the runner: the Android ID, whether a package is installed,
 * the app's package name, the raw time zone offset and the locale language. It also saves or loads
 * one string in a file on external storage, and save_reg and get_reg share the same file path.
 * Most methods read RunnerActivity.CurrentActivity, so it must be set before they are called.
 */
package com.velnofen.pics;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class tz_class {
	public String tz_get_id(){
		Log.i("yoyo", "-----------------------------------------------------------------");
		String android_id = Settings.Secure.getString(RunnerActivity.CurrentActivity.getContentResolver(),Settings.Secure.ANDROID_ID); 
		Log.i("yoyo", "-----------------------------------------------------------------");
		return android_id;
	}
	/**
	 * Returns 1 or 0 as a double; a NameNotFoundException from the package lookup means the
	 * package is absent.
	 */
	public double check_pack(String packageName){
		PackageManager pm = RunnerActivity.CurrentActivity.getPackageManager();
	    boolean app_installed = false;
	    try {
	        pm.getPackageInfo(packageName , PackageManager.GET_ACTIVITIES); 
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
		if(app_installed)
			return 1;
		else
			return 0;
	}
	public String get_name(){
		return RunnerActivity.CurrentActivity.getPackageName();
	}
	/**
	 * The raw offset is in milliseconds and leaves out daylight saving; for example, a zone two
	 * hours ahead of UTC yields 7200000.
	 */
	public double get_tz(){
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		return tz.getRawOffset();	
	}
	public String get_loc(){
		Locale currentLocale = RunnerActivity.CurrentActivity.getResources().getConfiguration().locale;
        Log.i("yoyo", "-------+++++++++++++++++++++_____________________");
        // The returned ID is discarded; this call only produces its log lines.
        tz_get_id();
        Log.i("yoyo", "-------+++++++++++++++++++++_____________________");
		return currentLocale.getLanguage();
	}
	
	public void save_reg(String data){
		String path=Environment.getExternalStorageDirectory() + "/.gokids";
		File folder = new File(path);
		if(!folder.exists())
			folder.mkdir();
		String FILENAME = (Environment.getExternalStorageDirectory() + "/.gokids/dataenc.bin");  

		// Each call overwrites the whole file with data, using the platform default charset.
		try {
			FileOutputStream fos = new FileOutputStream(FILENAME);  
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
			outputStreamWriter.write(data);
			outputStreamWriter.close();

		}
		catch (IOException e) {
			Log.e("yoyo", "File write failed: " + e.toString());
		} 
	}
	
	public String get_reg(){
		String ret="";

		String FILENAME = (Environment.getExternalStorageDirectory() + "/.gokids/dataenc.bin");  

		try {
			InputStream inputStream = new FileInputStream(FILENAME);

			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();
				
				// Lines are joined without separators, so a file holding ab and cd on two lines
				// reads back as abcd; a missing or unreadable file yields an empty string.
				while ( (receiveString = bufferedReader.readLine()) != null ) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		}
		catch (FileNotFoundException e) {
			Log.e("yoyo", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("yoyo", "Can not read file: " + e.toString());
		}

		return ret;
	}
}

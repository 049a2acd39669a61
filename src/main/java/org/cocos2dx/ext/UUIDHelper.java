/*
 * Finds a device identifier string and keeps it in several places. getUUID first checks the
 * in-memory copy, then shared preferences, then a system settings entry, then a file on external
 * storage, and creates a random UUID if all are empty. The value it settles on is written back to
 * preferences and the external file through saveUUID, so later runs find it in an earlier source.
 * The static fields hold results for the life of the process.
 */
package org.cocos2dx.ext;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.dalvaria.util.EnvironmentUtil;

public class UUIDHelper {
	private static final String TAG = "UUIDHelper";
	/**
	 * An empty value means not yet resolved; getUUID and saveUUID set it.
	 */
	private static String s_UUID = "";

	private static final String KEY_UUID = "dalmelio_uuid";
	
	public static final String EXT_PACK = "ext";
	public static final String DEFAULT_PACK = "default";

	public static final String PREFS_NAME = "dalmelio_openudid_prefs";
	public static final String PREF_KEY = "dalmelio_openudid";

	public static final String PREFS_PACKNAME = "dalmelio_openpackudid_prefs";
	public static final String PREF_PACKKEY = "dalmelio_openpackudid";
	
	/**
	 * Holds the last file read. Only a non-empty value short-circuits getUUIDFromSDCard, so an
	 * empty result is read again on the next call.
	 */
	private static String s_UUIDFromSDCard = "";
	
	public static String getUUID() {
		String uuid = s_UUID;

		if (TextUtils.isEmpty(uuid)) {
			uuid = getUUIDFromLocalCache();
			if (TextUtils.isEmpty(uuid)) {
				uuid = getUUIDFromSystemSet();
				if (TextUtils.isEmpty(uuid)) {
					uuid = getUUIDFromSDCard(DEFAULT_PACK);
				}
			}
		}

		// Write-back happens only when nothing was in memory. A value found in settings or the
		// file is therefore copied into preferences and the file too.
		if (TextUtils.isEmpty(s_UUID) && !TextUtils.isEmpty(uuid)) {
			saveUUID(uuid, DEFAULT_PACK);
		}
		
		if (!TextUtils.isEmpty(uuid)) {
			s_UUID = uuid;
		} else {
			// With an empty prefix this is a bare random UUID of 36 characters. saveUUID also
			// stores it in s_UUID.
			uuid = createCustomUUID(Jni.getGameActivity(), "");
			// save then
			saveUUID(uuid, DEFAULT_PACK);
		}

		return uuid;
	}

	/* save by priority
	 * 1.local cache
	 * 2.sdcard
	 */
	public static void saveUUID(String uuid, String packName) {
		if (!TextUtils.isEmpty(uuid)) {
			saveUUIDToLocalCache(uuid);
			saveUUIDToSDCard(uuid, packName);

			s_UUID = uuid;
		}
	}

	////////////////////////////////////////////////////
	//System.Set
	public static String getUUIDFromSystemSet() {
		String uuid = "";
		try {
			uuid = Settings.System.getString(Jni
					.getGameActivity().getContentResolver(), KEY_UUID);
		}catch (Exception e){
			Log.d(TAG,"getUUIDFromSystemSet error");
		}
		return uuid;
	}

	public static void saveUUIDToSystemSet(String UUID) {
	}

	///////////////////////////////////////////////////////
	////local cache
	public static String getUUIDFromLocalCache() {
		String uuid = "";
		try{
			SharedPreferences pref = Jni.getGameActivity().getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);
			// A stored value that is blank after trimming counts as missing, and "" is returned.
			if (pref != null && pref.getString(PREF_KEY, "")!=null&&
					pref.getString(PREF_KEY, "").trim().length()>0) {
				uuid = pref.getString(PREF_KEY, "");
			}
		}catch(Exception e){
			Log.d(TAG,"getUUIDFromLocalCache error");
		}

		return uuid;
	}

	public static void saveUUIDToLocalCache(String UUID) {
		if(UUID==null||TextUtils.isEmpty(UUID)){
			return ;
		}

		try{
			SharedPreferences pref = Jni.getGameActivity().getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString(PREF_KEY, UUID);
			// A failed commit is tried once more.
			Boolean suc = edit.commit();// save here
			if(!suc){
				// try again
				edit.putString(PREF_KEY, UUID).commit();
			}else{
				Log.d(TAG, "saveUUIDToLocalCache ok");
			}
		}catch(Exception e){
			Log.d(TAG,"saveUUIDToLocalCache error");
		}
	}

	///////////////////////////////////////////////////////
	//SDCard

	public static String getUUIDFromSDCard(String packName) {
		if (!TextUtils.isEmpty(s_UUIDFromSDCard)) {
			return s_UUIDFromSDCard;
		}

		String uuid = "";
		boolean sdcardExist = EnvironmentUtil.isExternalStoreReadable();
		if(!sdcardExist){
			Log.d(TAG, "use1 SDCard no Permission");
			return uuid;
		}

		if (ContextCompat.checkSelfPermission(
				Jni.getGameActivity(), "android.permission.READ_EXTERNAL_STORAGE")
				!= PackageManager.PERMISSION_GRANTED) {
			Log.d(TAG, "use1 SDCard no Permission");
			return uuid;			
		}
		
		String identityDir = "/system/identity/";
		String path = Environment.getExternalStorageDirectory().getPath();
		// For package a.b and packName "default", the file is the external storage path plus
		// "/system/identity/a.bdefault". There is no separator between the package and packName,
		// and this must match the name built in saveUUIDToSDCard.
		String identity_file_name = identityDir + Jni.getGameActivity().getPackageName() + packName;
		FileInputStream fis = null;

		String sdcard_filename = path + identity_file_name;
		try {
			File file = new File(sdcard_filename);
			if(!file.exists()){
				return uuid;
			}
			fis = new FileInputStream(sdcard_filename);
			// available() is taken as the whole file size, and the content is read in one call.
			int length = fis.available();
			if (length > 0) {
				byte[] buffer = new byte[length];
				fis.read(buffer);
				// Decoded with the platform default charset, the same one getBytes uses when
				// saving.
				uuid = new String(buffer);
			}
		} catch (FileNotFoundException fnfExcep) {
			fnfExcep.printStackTrace();
		} catch (IOException ioExcept) {
			ioExcept.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Throwable t) {
			}
		}

		// Set on every path that reaches here, including when the file was empty.
		s_UUIDFromSDCard = uuid;
		return uuid;
	}

	/**
	 * @return false if uuid is empty, true otherwise
	 */
	public static boolean saveUUIDToSDCard(String uuid, String packName) {
		if(TextUtils.isEmpty(uuid)){
			return false;
		}

		boolean isExternalStoreWritable = EnvironmentUtil
				.isExternalStoreWritable();
		if(!isExternalStoreWritable){
			Log.d(TAG, "use2 SDCard no Permission");
			// Missing storage or permission still returns true. Only an empty uuid gives false.
			return true;
		}
		
		if (ContextCompat.checkSelfPermission(
				Jni.getGameActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")
				!= PackageManager.PERMISSION_GRANTED) {
			Log.d(TAG, "use2 SDCard no Permission");
			return true;
		}

		// write to sdcard
		packName = Jni.getGameActivity().getPackageName() + packName;
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();

		File sdcardPathDir = new File(sdcardPath + "/system/identity"); // 文件夹
		if (!sdcardPathDir.exists()) {
			sdcardPathDir.mkdirs(); // 创建文件夹
		}

		File filePath = new File(sdcardPathDir.getPath(), packName); // 要保存的文件

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			fos.write(uuid.getBytes());
		} catch (FileNotFoundException fnfExcept) {
			// Removes the file when writing fails, so a later read does not pick up a partial
			// value.
			filePath.delete();
			fnfExcept.printStackTrace();
		} catch (IOException ioError) {
			filePath.delete();
			ioError.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Throwable t) {
			}
		}
		
		return true;
	}

	public static String createCustomUUID(Context context, String packName) {
		// The prefix is joined directly to the UUID with no separator, e.g. "p" gives "p" followed
		// by the 36-character UUID.
		String id = UUID.randomUUID().toString();
		return packName + id;
	}

	private static String getDeviceInfo() {
		return Build.MODEL + Build.BOARD + Build.ID;
	}

	private static String getIMEI(Context context) {
		String imei = "";
		return imei;
	}
}

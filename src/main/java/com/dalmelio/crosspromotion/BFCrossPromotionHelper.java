/*
 * Shares the current player's app name and uid across apps through content providers.
 * saveCurrentPlayerData writes a row to this app's provider URI from BFContract.
 * loadCurrentPlayerData reads the first row from any provider URI given to it, such as the two
 * public constants here. The result is a map keyed by the column names that getColumnAppKey and
 * getColumnUidKey return.
 */
package com.dalmelio.crosspromotion;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class BFCrossPromotionHelper {
    private static final String TAG = "BFCrossPromotionHelper";

    /**
     * Provider URIs of two apps; each is built as the authority followed by the shared
     * "crosspromotion" path.
     */
    public static final Uri COM_TYPHOON_LASTSURVIVE_CONTENT_URI = Uri.parse("content://com.typhoon.lastsurvive.contentprovider/"+ BFContract.PATH);
    public static final Uri COM_DALMELIO_DTD_GP_CONTENT_URI = Uri.parse("content://" + BFContract.CONTENT_AUTHORITY+"/"+BFContract.PATH);

   /**
    * Always writes under the fixed _ID "CurPlayer"; any exception from the insert is printed and
    * swallowed, so the caller is not told about a failure.
    */
   public static void saveCurrentPlayerData(Context context,String strAppName, String strUid)
    {
        ContentValues cv = new ContentValues();
        cv.put(BFContract.TestEntry._ID,
                BFContract.TestEntry.DEFAULT_ID);
        cv.put(BFContract.TestEntry.COLUMN_APP,
                strAppName);
        cv.put(BFContract.TestEntry.COLUMN_UID,
                strUid);

        try {
            context.getContentResolver().insert(BFContract.TestEntry.CONTENT_URI,
                    cv);
        }
        catch (Exception e){
                e.printStackTrace();
        }

    }

    /**
     * Returns an empty map if the query throws, returns a null cursor or has no rows; otherwise
     * the map holds AppName and Uid from the first row only.
     */
    public static Map<String,Object> loadCurrentPlayerData(Context context,Uri contentUri)
    {
        Cursor cursor = null;
        Map<String,Object> rtnMap = new HashMap<String,Object>();
        try {
             cursor = context.getContentResolver().query(
                    //查询的uri地址
                     contentUri,
                    //columns to return
                    null,
                    // columns for the 'where' clause
                    null,
                    //values for the 'where' clause
                    null,
                    //sort order
                    null
            );
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        if(cursor!=null){
            try {
                if (cursor.getCount()>0){
                    cursor.moveToFirst();

                    // getColumnIndex returns -1 for a missing column, and the getString call that
                    // follows then throws into the catch, so the map can end up with only the
                    // values read before that point.
                    int columnAppIndex = cursor.getColumnIndex(BFContract.TestEntry.COLUMN_APP);
                    int columnUserIdIndex = cursor.getColumnIndex(BFContract.TestEntry.COLUMN_UID);
                    rtnMap.put(BFContract.TestEntry.COLUMN_APP,cursor.getString(columnAppIndex));
                    rtnMap.put(BFContract.TestEntry.COLUMN_UID,cursor.getString(columnUserIdIndex));
                }
                else
                {
                    Log.d(TAG,"loadCurrentPlayerData cursor empty");
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }
            finally {
                //close cursor
                cursor.close();
            }
        }
        else
        {
            Log.d(TAG,"loadCurrentPlayerData cursor null");
        }



        return rtnMap;
    }

    /**
     * Callers use this key to read the app name from the map that loadCurrentPlayerData returns.
     */
    public static String getColumnAppKey()
    {
        return BFContract.TestEntry.COLUMN_APP;
    }

    public static String getColumnUidKey()
    {
        return BFContract.TestEntry.COLUMN_UID;
    }
}

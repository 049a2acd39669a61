/*
 * Names the content provider authority, the base URI, the table and path name, and the column
 * names used to share the current player record between apps.
 */
package com.dalmelio.crosspromotion;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class BFContract {

    protected static final String CONTENT_AUTHORITY = "com.dalmelio.dtd.gp.contentprovider";
    protected static final Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);
    protected static final String PATH = "crosspromotion";

    public static final class TestEntry implements BaseColumns{
        protected static final String TABLE_NAME = PATH;

        public static final String COLUMN_APP = "AppName";
        public static final String COLUMN_UID = "Uid";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

        /**
         * Used as the _ID value on every save, so the player record is stored under this one key.
         */
        public static final String DEFAULT_ID = "CurPlayer";

        /**
         * Appends a numeric id, so id 5 gives the content URI followed by "/5".
         */
        protected static Uri buildUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

}

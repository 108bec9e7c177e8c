/*
 * Holds the cloud backup settings shared across the app: the Dropbox app credentials and access
 * type, the preference names under which session tokens are stored, the remote folder, and the
 * text of the overwrite prompt.
 */
package com.lannonia.stufforganizer;

import com.dropbox.client2.session.Session;

public class Constants {
	 public static final String DROPBOX_APP_KEY = "YOUR_DROPBOX_APP_KEY";
	 public static final String DROPBOX_APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	 public static final Session.AccessType ACCESS_TYPE = Session.AccessType.DROPBOX;
	 public static final String ACCESS_KEY_NAME = "ACCESS_KEY";
	 public static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
	 public static final String ACCOUNT_PREFS_NAME = "prefs";
	 public static final String DROP_BOX_DIR_NAME="/LannoNia/";
	 public static final String OVERRIDEMSG="File name with this name already exists.Do you want to replace this file?";
	 /**
	  * The only non-final member, so it is process-wide mutable state that any class can change.
	  */
	 public static boolean mLoggedIn=false;
}

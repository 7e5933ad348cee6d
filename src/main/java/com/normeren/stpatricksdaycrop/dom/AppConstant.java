/*
 * Holds the app's shared constant values: the editor API secret, the preferences file name and
 * keys, temporary and photo file names, and the request codes for the crop, editor and background
 * screens.
 */
package com.normeren.stpatricksdaycrop.dom;

public class AppConstant
{
	public static final String API_SECRET_AVIARY = "YOUR_AVIARY_API_SECRET";

	public static final String
	SHARED_PREF_NAME 					= "MyAwesomeSharedPreferences";

	public static final String
	TEMP_FOLDER_NAME					= "Temp",
	TEMP_CAMERA_PICTURE_NAME 			= "temp.png",
	TEMP_MODIFIED_PICTURE_NAME 			= "temp_modified.png";

	/**
	 * Not final, so code can set the photo folder name at runtime. It starts empty.
	 */
	public static String PHOTO_FOLDER_NAME				= "";
	public static final String PHOTO_FOLDER_PICTURE_PREFIX		= "Picture_";

	/**
	 * Each request code has its own value, so a returned result can be matched to the screen that
	 * was started.
	 */
	public static final int
	REQUEST_CODE_FREEHAND_CROP			= 10, 
	REQUEST_CODE_STANDARD_CROP			= 20,
	REQUEST_CODE_SHAPESHIFTING_CROP		= 30,
	REQUEST_CODE_EDITOR					= 40,
	REQUEST_CODE_BACKGROUND				= 50;

	public final static String
	MY_PREFERENCES_NOTIFICATION_SHOWED = "notifivcation_shown",
	MY_PREFERENCES_TIME					= "next_alarm_time",
	MY_PREFERENCES_FIRST_TIME			= "first_time_pref";

	public final static String
	NOTIFICATION_CONTENT				= "This ih just a prototype, nothing more...";
}

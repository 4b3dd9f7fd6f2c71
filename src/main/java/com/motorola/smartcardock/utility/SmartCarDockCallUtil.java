/*
 * Static helpers that read the call state, keep the current call's number in private shared
 * preferences, turn that number into a display name and open the dialer. getCurrentCallName reads
 * the number stored by setCurrentCallNumberPreference and returns null if none was stored. It then
 * looks the number up in contacts and returns the contact name with its phone-type label, a
 * restricted-number string, or the formatted number.
 */
package com.motorola.smartcardock.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.motorola.china.smartcardock.R;

public class SmartCarDockCallUtil {

	private final static String CALL_PREFERENCE = "call_state_preferences";
	private final static String CURRENT_CALL_NUMBER = "current_call_number";


	/**
	 * Only OFFHOOK, meaning any state that is neither idle nor ringing, counts as active, so a
	 * call that is still ringing returns false.
	 */
	public static boolean isCallActive(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int phone_state = manager.getCallState();
		boolean isCallActive = false;
		if (phone_state == TelephonyManager.CALL_STATE_IDLE) {
			Log.v(TAG, "isCallActive = false. State = IDLE");
		}
		else if (phone_state == TelephonyManager.CALL_STATE_RINGING) {
			Log.v(TAG, "isCallActive = false. State = RINGING");
		} else {
			Log.v(TAG, "isCallActive = true. State = OFFHOOK");
			isCallActive = true;
		}
		return isCallActive;
	}

	/**
	 * Returns true only in the RINGING state.
	 */
	public static boolean isCallRinging(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int phone_state = manager.getCallState();
		boolean isCallRinging = false;
		if (phone_state == TelephonyManager.CALL_STATE_RINGING) {
			Log.v(TAG, "isCallRinging = false. State = RINGING");
			isCallRinging = true;
		}
		return isCallRinging;

	}

	public static void setCurrentCallNumberPreference(Context cxt , String str) {

		SharedPreferences configPrefs = cxt.getSharedPreferences(CALL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = configPrefs.edit();
		editor.putString(CURRENT_CALL_NUMBER, str);
		// apply writes to disk in the background, but the new value is visible at once to
		// getCurrentCallNumberPreference in the same process.
		editor.apply();
	}

	public static String getCurrentCallNumberPreference(Context cxt) {
		SharedPreferences configPrefs = cxt.getSharedPreferences(CALL_PREFERENCE, Context.MODE_PRIVATE);
		return configPrefs.getString(CURRENT_CALL_NUMBER, null);
	}

	public static String getCurrentCallName(final Context cxt)
	{
		String[]contactCursorProjection ={
				ContactsContract.PhoneLookup.DISPLAY_NAME,  ContactsContract.PhoneLookup.TYPE, ContactsContract.PhoneLookup.LABEL};

		Cursor cur = null;
		String currentNumber = getCurrentCallNumberPreference(cxt);
		String currentName = null;
		if(currentNumber==null)
		{
			Log.d(TAG, "Current Call number in preferences files is null");
			return null;
		}
		else
		{
			// The number is URI-encoded so that characters such as '+' or '#' stay part of the
			// lookup path segment.
			Uri contactQueryUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(currentNumber));
			cur = cxt.getContentResolver().query(contactQueryUri,
					contactCursorProjection, null, null, null);
		}

		if(cur == null || cur.getCount()==0)
		{
			Log.d(TAG, "No matching contact found with number:" + currentNumber);
			// matches needs the whole string to match, so only a number stored exactly as
			// PRIVATENUMBER gets the restricted-number text.
			if (currentNumber.matches(PRIVATE_NUMBER)) {
				currentName = cxt.getApplicationContext().getResources().getString(R.string.restricted_number);
				Log.d(TAG, "name to be displayed for number:"+currentNumber +" is " + currentName);
			} else {
				currentName = PhoneNumberUtils.formatNumber(currentNumber);
			}
		}
		else if(cur.moveToFirst())
		{
			// Column indexes follow the projection order: 0 is the display name, 1 the phone type
			// and 2 the custom label.
			currentName = cur.getString(0);
			int phoneType = cur.getInt(1);
			CharSequence customLabel = cur.getString(2);
			CharSequence phoneLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(cxt.getApplicationContext().getResources(), phoneType, customLabel);
			if(phoneLabel!=null)
			{
				String vm = cxt.getString(R.string.Voicemail);
				// The type label is appended except for the voicemail entry, giving for example
				// "name - Mobile".
				if(!currentName.equals(vm))
				{
					currentName = currentName+" - "+phoneLabel;
				}
			}
		}
		// Closed on the matched path as well as the unmatched one, since a non-null cursor with
		// zero rows also reaches here.
		if(cur!=null)
			cur.close();
		return currentName;
	}

	public static void showCallScreen(Context cxt) {
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// NEW_TASK is needed because cxt may be a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.setComponent(new ComponentName("com.android.contacts", "com.android.contacts.DialtactsActivity"));
		cxt.startActivity(intent);
	}

	private static final boolean DEBUG = true;
	private static final String TAG = "SmartCarDockCallUtil";
	private static final String PRIVATE_NUMBER = "PRIVATENUMBER";
}

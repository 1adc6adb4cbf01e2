/*
 * Gathers app-wide static helpers: random and date arithmetic, view snapshots, font loading,
 * connectivity and package checks, photo-folder handling, alarm start and stop, and the ad pacing
 * rules. Almost all state lives in one private SharedPreferences file named after the app package,
 * reached mostly through the get/set preference helpers near the end, so every counter and setting
 * those methods touch is shared across calls and screens. Each of the three ad schemes pairs an
 * increment method, which bumps two counters, with a check method that compares them to a stored
 * position and a randomly drawn threshold, resetting them as it decides. Saving and listing photos
 * resolve the same studio_photo folder and report changes to the media store through the
 * application object.
 */
package com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galridex.camera.masksnap.Activity.MyApplication;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.alarmservice.AlarmReceiver;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.model.LocalFile;
import com.galridex.camera.masksnap.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommonUtils {

	public static String TAG = "Utils";

	/**
	 * Returns a whole number between min and max: min plus a random fraction of (max - min + 1) is
	 * rounded, and anything at or above max comes back as max. Example with min 3 and max 5: the
	 * raw value lies in [3, 6) and rounds to 3..6, and both 5 and 6 return 5, so max receives the
	 * largest share of draws. When max is below min the result is always max.
	 */
	public static int randomInRange(int min, int max) {
		int range = Math.round((float) (min + (Math.random() * ((max - min) + 1))));
		if (range < max) {
			return range;
		} else {
			return max;
		}
	}

	/**
	 * Parses both strings as yyyy-MM-dd and returns the whole days from start to end, negative
	 * when end comes first. Rounding the millisecond gap divided by one day absorbs a one-hour
	 * daylight-saving shift, so a 30-day span across such a change still yields 30. Either string
	 * failing to parse is logged and gives 0.
	 */
	public static int daysBetween(String startDate, String endDate) {
		int daysBetween = 0;
		SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		try {
			Date date1 = myFormat.parse(startDate);
			Date date2 = myFormat.parse(endDate);
			if(date1!=null&&date2!=null){
				daysBetween = (int) Math.round((date2.getTime() - date1.getTime()) / (1000d * 60 * 60 * 24));
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return daysBetween;
	}

	/**
	 * Picks a time freq days from now at a random hour from 6 to 18 and a random minute from 1 to
	 * 59, with seconds and milliseconds zeroed. Example: freq 2 gives the day after tomorrow,
	 * somewhere between 06:01 and 18:59 local time. If anything throws, the fallback of now plus
	 * DEFAULT_ALARM_TIME is returned.
	 */
	public static long getNextAlarmTimeMillis(int freq) {
		long alarmDate = System.currentTimeMillis() + AppConstants.DEFAULT_ALARM_TIME;
		try {
			LogUtils.log(TAG, "freq:" + freq);
			Calendar today = Calendar.getInstance();
			Date todayDate = today.getTime();
			today.add(Calendar.DAY_OF_YEAR, freq);
			today.set(Calendar.HOUR_OF_DAY, randomInRange(6, 18));
			today.set(Calendar.MINUTE, randomInRange(1, 59));
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			Date alarmSetTime = today.getTime();
			// The formatter is used only to log the current and chosen times; the returned value
			// comes from alarmSetTime.
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS aa", Locale.US);
			String todayTime = formatter.format(todayDate);
			String alarmSetTxt = formatter.format(alarmSetTime);
			LogUtils.log(TAG, todayTime);
			LogUtils.log(TAG, alarmSetTxt);
			alarmDate = alarmSetTime.getTime();
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return alarmDate;
	}

	/**
	 * Snapshots the layout through its drawing cache. createBitmap copies the cache, so the cache
	 * can be destroyed and disabled right afterwards without affecting the returned bitmap; any
	 * exception is logged and null comes back.
	 */
	public static Bitmap captureFrameLayout(FrameLayout frameLayout) {
		Bitmap bitmap = null;
		try {
			frameLayout.setDrawingCacheEnabled(true);
			frameLayout.buildDrawingCache();
			bitmap = Bitmap.createBitmap(frameLayout.getDrawingCache());
			frameLayout.destroyDrawingCache();
			frameLayout.setDrawingCacheEnabled(false);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return bitmap;
	}

	/**
	 * Same drawing-cache snapshot as captureFrameLayout, for an ImageView, with null returned on
	 * any exception.
	 */
	public static Bitmap captureImageView(ImageView imageView) {
		Bitmap bitmap = null;
		try {
			imageView.setDrawingCacheEnabled(true);
			imageView.buildDrawingCache();
			bitmap = Bitmap.createBitmap(imageView.getDrawingCache());
			imageView.destroyDrawingCache();
			imageView.setDrawingCacheEnabled(false);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return bitmap;
	}

	/**
	 * Same drawing-cache snapshot for a RelativeLayout, again returning null on any exception.
	 */
	public static Bitmap captureRelativeLayout(RelativeLayout relativeLayout) {
		Bitmap bitmap = null;
		try {
			relativeLayout.setDrawingCacheEnabled(true);
			relativeLayout.buildDrawingCache();
			bitmap = Bitmap.createBitmap(relativeLayout.getDrawingCache());
			relativeLayout.destroyDrawingCache();
			relativeLayout.setDrawingCacheEnabled(false);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return bitmap;
	}



	/**
	 * Loads the medium-weight font from the app assets on every call; a missing or unreadable
	 * asset is logged and null is returned, so callers must check for null before applying it.
	 */
	public static Typeface getRobotoMediumTypeface(Context context) {
		Typeface typeface = null;
		try {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return typeface;
	}

	/**
	 * Regular-weight counterpart of getRobotoMediumTypeface, with the same null-on-failure rule.
	 */
	public static Typeface getRobotoRegularTypeface(Context context) {
		Typeface typeface = null;
		try {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return typeface;
	}

	/**
	 * Formats the epoch millis with the caller's pattern in the device locale. An invalid pattern
	 * throws from the SimpleDateFormat constructor, which sits outside the try and so reaches the
	 * caller; formatting errors give an empty string.
	 */
	public static String formatDate(long timeInMills, String pattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
		String date = "";
		try {
			date = formatter.format(new Date(timeInMills));
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return date;
	}



	/**
	 * Reports true when either the mobile or the Wi-Fi network is connected or connecting, checked
	 * in that order; no other network type is consulted. A missing connectivity service or any
	 * exception gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean status = false;
		ConnectivityManager cm = null;
		NetworkInfo mobileNetworkInfo = null;
		NetworkInfo wifiNetworkInfo = null;
		try {
			cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (mobileNetworkInfo != null && mobileNetworkInfo.isConnectedOrConnecting()) {
					status = true;
				} else if (wifiNetworkInfo != null && wifiNetworkInfo.isConnectedOrConnecting()) {
					status = true;
				} else {
					status = false;
				}
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return status;
	}

	/**
	 * Reads this package's versionCode; 0 means the lookup failed.
	 */
	public static int getAppVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return versionCode;
	}



	/**
	 * Read-increment-write on notification_generate_count, starting from 0 when the key is absent.
	 */
	public static void incrementNotificationCount(Context context) {
		int notificationCount = getIntPreference(context, "notification_generate_count", 0);
		notificationCount++;
		setIntPreference(context, "notification_generate_count", notificationCount);
	}

	/*****************************************************
	 * Methods to show Ad at regular interval Progressbar Interstitial Ad
	 *****************************************************/
	public static void initProgressAdCount(Context context) {
		// Starts a progress-ad cycle: both counters go to 0 and the threshold progress_ad_count is
		// drawn from position - 2..position when position exceeds 3, else from 1..position. With
		// the default position 5 the threshold is 3, 4 or 5; with position 2 it is 1 or 2. The
		// stored value is read back only for logging.
		int position = getIntPreference(context, "interstitial_position", 5);
		setIntPreference(context, "progress_ad_counter", 0);
		setIntPreference(context, "ad_counter_progress", 0);
		if (position > 3) {
			setIntPreference(context, "progress_ad_count", randomInRange(position - 2, position));
		} else {
			setIntPreference(context, "progress_ad_count", randomInRange(1, position));
		}
		int ad_count = getIntPreference(context, "progress_ad_count", 0);
		LogUtils.log(TAG, "canShowAd set after progress_ad_count:" + ad_count);
	}

	/**
	 * Each counted event raises both progress_ad_counter and ad_counter_progress by one;
	 * canShowProgressAd resets them separately, so they drift apart after a threshold hit.
	 */
	public static void incrementProgressAdCounter(Context context) {
		int progress_ad_counter = getIntPreference(context, "progress_ad_counter", 0);
		progress_ad_counter++;
		setIntPreference(context, "progress_ad_counter", progress_ad_counter);
		progress_ad_counter = getIntPreference(context, "ad_counter_progress", 0);
		progress_ad_counter++;
		setIntPreference(context, "ad_counter_progress", progress_ad_counter);
	}

	/**
	 * Decides whether a progress ad may show, testing three cases in order. If ad_counter_progress
	 * equals the position, both counters reset, a new threshold is drawn and the answer is true.
	 * Otherwise, if progress_ad_counter has reached the position, the same reset happens but the
	 * answer is false. Otherwise, once ad_counter_progress reaches the threshold, only that
	 * counter resets, the threshold becomes position + 1 and the answer is true. Any exception
	 * yields false.
	 */
	public static boolean canShowProgressAd(Context context) {
		try {
			int interstitial_counter = getIntPreference(context, "progress_ad_counter", 0);
			int interstitial_position = getIntPreference(context, "interstitial_position", 5);
			int ad_counter_progress = getIntPreference(context, "ad_counter_progress", 0);
			// An unset progress_ad_count falls back to the position, so without a seeded cycle the
			// third case first fires when the position is reached.
			int progress_ad_count = getIntPreference(context, "progress_ad_count", interstitial_position);
			LogUtils.log(TAG, "canShowAd #######################################");
			LogUtils.log(TAG, "canShowAd progress_ad_counter:" + interstitial_counter);
			LogUtils.log(TAG, "canShowAd interstitial_position:" + interstitial_position);
			LogUtils.log(TAG, "canShowAd ad_counter_progress:" + ad_counter_progress);
			LogUtils.log(TAG, "canShowAd progress_ad_count:" + progress_ad_count);
			// Example with position 5 and threshold 3: after three increments both counters are 3,
			// the third case returns true and the threshold becomes 6; two more increments bring
			// progress_ad_counter to 5, so the second case resets everything and returns false.
			if (ad_counter_progress == interstitial_position) {
				setIntPreference(context, "progress_ad_counter", 0);
				setIntPreference(context, "ad_counter_progress", 0);
				if (interstitial_position > 3) {
					setIntPreference(context, "progress_ad_count", randomInRange(interstitial_position - 2, interstitial_position));
				} else {
					setIntPreference(context, "progress_ad_count", randomInRange(1, interstitial_position));
				}
				int ad_count = getIntPreference(context, "progress_ad_count", 0);
				LogUtils.log(TAG, "canShowAd set after progress_ad_count:" + ad_count);
				return true;
			} else if (interstitial_counter >= interstitial_position) {
				setIntPreference(context, "progress_ad_counter", 0);
				setIntPreference(context, "ad_counter_progress", 0);
				if (interstitial_position > 3) {
					setIntPreference(context, "progress_ad_count", randomInRange(interstitial_position - 2, interstitial_position));
				} else {
					setIntPreference(context, "progress_ad_count", randomInRange(1, interstitial_position));
				}
				int ad_count = getIntPreference(context, "progress_ad_count", 0);
				LogUtils.log(TAG, "canShowAd set without progress_ad_count:" + ad_count);
				return false;
			} else {
				ad_counter_progress = getIntPreference(context, "ad_counter_progress", 0);
				LogUtils.log(TAG, "canShowAd check ad_counter_progress:" + ad_counter_progress);
				if (ad_counter_progress >= progress_ad_count) {
					// Only the local copy grows; the stored interstitial_position is unchanged, so
					// position + 1 lands solely in the threshold.
					interstitial_position++;
					setIntPreference(context, "ad_counter_progress", 0);
					setIntPreference(context, "progress_ad_count", interstitial_position);
					int ad_count = getIntPreference(context, "progress_ad_count", 0);
					LogUtils.log(TAG, "canShowAd set rotate progress_ad_count:" + ad_count);
					return true;
				}
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return false;
	}

	/*****************************************************
	 * Methods to show Ad at regular interval DirectAd Interstitial Ad
	 *****************************************************/
	public static void incrementDirectAdCounter(Context context) {
		// Direct-ad twin of incrementProgressAdCounter, raising rotate_ad_direct_counter and
		// ad_direct_counter_rotate together.
		int direct_ad_counter = getIntPreference(context, "rotate_ad_direct_counter", 0);
		direct_ad_counter++;
		setIntPreference(context, "rotate_ad_direct_counter", direct_ad_counter);
		direct_ad_counter = getIntPreference(context, "ad_direct_counter_rotate", 0);
		direct_ad_counter++;
		setIntPreference(context, "ad_direct_counter_rotate", direct_ad_counter);
	}

	/**
	 * Same three-case rule as canShowProgressAd, on the direct-ad keys. ad_direct_counter_rotate
	 * equal to direct_position returns true after a full reset, rotate_ad_direct_counter reaching
	 * direct_position returns false after a full reset, and ad_direct_counter_rotate reaching
	 * direct_ad_count returns true with the threshold set to direct_position + 1. The default
	 * position is 5 here too.
	 */
	public static boolean canShowDirectAd(Context context) {
		try {
			int interstitial_counter = getIntPreference(context, "rotate_ad_direct_counter", 0);
			int interstitial_position = getIntPreference(context, "direct_position", 5);
			int ad_counter_progress = getIntPreference(context, "ad_direct_counter_rotate", 0);
			int progress_ad_count = getIntPreference(context, "direct_ad_count", interstitial_position);
			LogUtils.log(TAG, "canShowDirectAd #######################################");
			LogUtils.log(TAG, "canShowDirectAd rotate_ad_direct_counter:" + interstitial_counter);
			LogUtils.log(TAG, "canShowDirectAd direct_position:" + interstitial_position);
			LogUtils.log(TAG, "canShowDirectAd ad_direct_counter_rotate:" + ad_counter_progress);
			LogUtils.log(TAG, "canShowDirectAd direct_ad_count:" + progress_ad_count);
			if (ad_counter_progress == interstitial_position) {
				setIntPreference(context, "rotate_ad_direct_counter", 0);
				setIntPreference(context, "ad_direct_counter_rotate", 0);
				if (interstitial_position > 3) {
					setIntPreference(context, "direct_ad_count", randomInRange(interstitial_position - 2, interstitial_position));
				} else {
					setIntPreference(context, "direct_ad_count", randomInRange(1, interstitial_position));
				}
				int ad_count = getIntPreference(context, "direct_ad_count", 0);
				LogUtils.log(TAG, "canShowDirectAd set after direct_ad_count:" + ad_count);
				return true;
			} else if (interstitial_counter >= interstitial_position) {
				setIntPreference(context, "rotate_ad_direct_counter", 0);
				setIntPreference(context, "ad_direct_counter_rotate", 0);
				if (interstitial_position > 3) {
					setIntPreference(context, "direct_ad_count", randomInRange(interstitial_position - 2, interstitial_position));
				} else {
					setIntPreference(context, "direct_ad_count", randomInRange(1, interstitial_position));
				}
				int ad_count = getIntPreference(context, "direct_ad_count", 0);
				LogUtils.log(TAG, "canShowDirectAd set without direct_ad_count:" + ad_count);
				return false;
			} else {
				ad_counter_progress = getIntPreference(context, "ad_direct_counter_rotate", 0);
				LogUtils.log(TAG, "canShowDirectAd check ad_direct_counter_rotate:" + ad_counter_progress);
				if (ad_counter_progress >= progress_ad_count) {
					// As in the progress scheme, direct_position itself is never stored back.
					interstitial_position++;
					setIntPreference(context, "ad_direct_counter_rotate", 0);
					setIntPreference(context, "direct_ad_count", interstitial_position);
					int ad_count = getIntPreference(context, "direct_ad_count", 0);
					LogUtils.log(TAG, "canShowDirectAd set rotate direct_ad_count:" + ad_count);
					return true;
				}
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return false;
	}

	/*****************************************************
	 * Methods to show Ad at regular interval Next Interstitial Ad
	 *****************************************************/
	public static void incrementRotateAdCounter(Context context) {
		// Raises rotate_ad_counter and ad_counter_rotate together for the rotate scheme.
		int rotate_ad_counter = getIntPreference(context, "rotate_ad_counter", 0);
		rotate_ad_counter++;
		setIntPreference(context, "rotate_ad_counter", rotate_ad_counter);
		rotate_ad_counter = getIntPreference(context, "ad_counter_rotate", 0);
		rotate_ad_counter++;
		setIntPreference(context, "ad_counter_rotate", rotate_ad_counter);
	}

	/**
	 * Rotate version of the three-case rule, with a default position of 3; with that position each
	 * redraw picks a threshold from 1 to 3. Trace with threshold 2 and both counters stored at 0:
	 * two increments make ad_counter_rotate 2, which meets the threshold, so the answer is true
	 * and the threshold becomes 4. One more increment brings rotate_ad_counter to 3, and the
	 * second case resets both and answers false.
	 */
	public static boolean canShowRotateAd(Context context) {
		try {
			// An absent rotate_ad_counter reads as 1 here, whereas incrementRotateAdCounter starts
			// it from 0.
			int rotate_ad_counter = getIntPreference(context, "rotate_ad_counter", 1);
			int rotate_position = getIntPreference(context, "rotate_position", 3);
			int ad_counter = getIntPreference(context, "ad_counter_rotate", 0);
			int rotate_ad_count = getIntPreference(context, "rotate_ad_count", rotate_position);
			LogUtils.log(TAG, "canShowRotateAd #######################################");
			LogUtils.log(TAG, "canShowRotateAd rotate_ad_counter:" + rotate_ad_counter);
			LogUtils.log(TAG, "canShowRotateAd rotate_position:" + rotate_position);
			LogUtils.log(TAG, "canShowRotateAd ad_counter:" + ad_counter);
			LogUtils.log(TAG, "canShowRotateAd rotate_ad_count:" + rotate_ad_count);
			if (ad_counter == rotate_position) {
				setIntPreference(context, "rotate_ad_counter", 0);
				setIntPreference(context, "ad_counter_rotate", 0);
				if (rotate_position > 3) {
					setIntPreference(context, "rotate_ad_count", randomInRange(rotate_position - 2, rotate_position));
				} else {
					setIntPreference(context, "rotate_ad_count", randomInRange(1, rotate_position));
				}
				int ad_count = getIntPreference(context, "rotate_ad_count", 0);
				LogUtils.log(TAG, "canShowRotateAd set after rotate_ad_count:" + ad_count);
				return true;
			} else if (rotate_ad_counter >= rotate_position) {
				setIntPreference(context, "rotate_ad_counter", 0);
				setIntPreference(context, "ad_counter_rotate", 0);
				if (rotate_position > 3) {
					setIntPreference(context, "rotate_ad_count", randomInRange(rotate_position - 2, rotate_position));
				} else {
					setIntPreference(context, "rotate_ad_count", randomInRange(1, rotate_position));
				}
				int ad_count = getIntPreference(context, "rotate_ad_count", 0);
				LogUtils.log(TAG, "canShowRotateAd set without rotate_ad_count:" + ad_count);
				return false;
			} else {
				ad_counter = getIntPreference(context, "ad_counter_rotate", 0);
				LogUtils.log(TAG, "canShowRotateAd check ad_counter:" + ad_counter);
				if (ad_counter >= rotate_ad_count) {
					rotate_position++;
					setIntPreference(context, "ad_counter_rotate", 0);
					setIntPreference(context, "rotate_ad_count", rotate_position);
					rotate_ad_count = getIntPreference(context, "rotate_ad_count", 0);
					LogUtils.log(TAG, "canShowRotateAd set rotate rotate_ad_count:" + rotate_ad_count);
					return true;
				}
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return false;
	}

	/**
	 * Raises Common_Counter and broadcasts the new value under the extra some_msg with the custom
	 * action below. apply() updates the in-memory preferences at once, so the read-back sees the
	 * incremented value. A failed broadcast is printed, not rethrown, and the counter stays
	 * incremented.
	 */
	public static void incrementCommonCounter(final Activity activity) {

		int common_counter = getIntPreference(activity, "Common_Counter", 0);
		common_counter++;
		setIntPreference(activity, "Common_Counter", common_counter);
		try {
			common_counter = getIntPreference(activity, "Common_Counter", 0);
			Intent intent = new Intent("android.intent.action.SETCOMMONPREF");
			intent.putExtra("some_msg", common_counter);
			activity.sendBroadcast(intent);
		} catch (Exception e)

		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the absolute path of studio_photo under AppConstants.STORAGE_PATH, or an empty
	 * string when storage is not mounted, the write permission is missing, or the folder still
	 * cannot be created after two attempts. Only when the parent path exists and checkForScan is
	 * true does that failure also show a dialog offering a scan; show() does not block, so the
	 * empty string is returned before the user answers.
	 */
	public static String getPhotoFolderPath(Activity activity, boolean checkForScan) {
		LogUtils.log(TAG, "canReadWritePermission");
		String dirPath = "";
		if (isSdCardMounted() && hasWriteStoragePermission(activity)) {
			LogUtils.log(TAG, "isSDcardMounted && hasExternalStoragePermission");
			File fCamCard = new File(AppConstants.STORAGE_PATH, "studio_photo");
			LogUtils.log(TAG, "External Storage: " + fCamCard.getAbsolutePath());
			if (!fCamCard.exists()) {
				LogUtils.log(TAG, "!file.exists() try 1");
				if (!fCamCard.mkdirs()) {
					LogUtils.log(TAG, "Problem creating wallpaper folder");
				}
			}

			fCamCard = new File(AppConstants.STORAGE_PATH, "studio_photo");
			if (!fCamCard.exists()) {
				LogUtils.log(TAG, "!file.exists() try 2");
				if (!fCamCard.mkdirs()) {
					LogUtils.log(TAG, "Problem creating wallpaper folder");
				}
			}

			fCamCard = new File(AppConstants.STORAGE_PATH, "studio_photo");
			if (fCamCard.exists()) {
				dirPath = fCamCard.getAbsolutePath();
				LogUtils.log(TAG, "External Storage dirPath: " + dirPath);

			} else if (new File(AppConstants.STORAGE_PATH).exists() && checkForScan) {
				try {
					ContextThemeWrapper themeWrapper = createDialogThemeWrapper(activity);

					AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);
					builder.setMessage(R.string.sdcard_scan_message);

					builder.setCancelable(true);
					// The positive button dismisses the dialog and then starts the activity for
					// the intent below, with the confirm extra and the clear-task flag, expecting
					// a result under REQUEST_SDCARD_SCAN; if no activity handles it, the exception
					// is logged.
					builder.setPositiveButton(R.string.btn_sdcard_scan, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								if (dialog != null) {
									dialog.dismiss();
								}

								Intent intent = new Intent("android.intent.action.ACTION_REQUEST_SHUTDOWN");
								intent.putExtra("android.intent.extra.KEY_CONFIRM", true);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								activity.startActivityForResult(intent, AppConstants.REQUEST_SDCARD_SCAN);
							} catch (Exception e) {
								LogUtils.logError(activity, "CreateDir", e);
							}
						}
					});
					builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								if (dialog != null) {
									dialog.dismiss();
								}
							} catch (Exception e) {
								LogUtils.logException(e);
							}
						}
					});

					AlertDialog alertDialog = builder.create();
					// The dialog's buttons exist only after show(), so the tint has to follow it.
					// Both buttons take the colour stored in APP_COLOR_THEME, defaulting to
					// #424242; a value that Color.parseColor rejects throws into the outer catch
					// and leaves the shown dialog with its default button colours.
					alertDialog.show();
					int negButtonColor = Color.parseColor(getStringPreference(activity, "APP_COLOR_THEME", "#424242"));

					alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(negButtonColor);
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(negButtonColor);

				} catch (Exception e) {
					LogUtils.logException(e);
				}
			}
		}
		return dirPath;
	}

	/**
	 * Wraps the activity in the light Holo dialog theme without an action bar on API 11 and above,
	 * and in the plain light no-title theme below that.
	 */
	public static ContextThemeWrapper createDialogThemeWrapper(Activity activity) {
		ContextThemeWrapper themeWrapper = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			themeWrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			themeWrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Light_NoTitleBar);
		}
		return themeWrapper;
	}

	/**
	 * Checks WRITE_EXTERNAL_STORAGE for the calling process or this app; it only reports an
	 * existing grant and never requests one.
	 */
	public static boolean hasWriteStoragePermission(Context mContext) {
		return mContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Cancels any alarm through AlarmReceiver first and then sets it, so a restart always begins
	 * with a cancel; exceptions from either step are logged under TAG, not rethrown.
	 */
	public static void startNotificationService(Context context) {
		stopNotificationService(context);
		startAlarm(context);
	}

	/**
	 * A fresh AlarmReceiver instance is used only to call setAlarm; any failure is logged and
	 * swallowed.
	 */
	public static void startAlarm(Context context) {
		try {
			AlarmReceiver mAlarm = new AlarmReceiver();
			mAlarm.setAlarm(context);
		} catch (Exception e) {
			LogUtils.log(TAG, "In Stop Profile " + e.toString());
		}
	}

	public static void stopNotificationService(Context context) {

		try {
			AlarmReceiver mAlarm = new AlarmReceiver();
			mAlarm.cancelAlarm(context);
			LogUtils.log(TAG, "after stoping : Alarm is not active");
		} catch (Exception e) {
			LogUtils.log(TAG, "In Stop Profile " + e.toString());
		}
	}

	/**
	 * Points the intent at the first resolving activity whose package name, lowercased, starts
	 * with prefix, and stops at that match. The prefix itself is not lowercased, so it must
	 * already be lowercase to match; with no match the intent is left unchanged.
	 */
	public static void setIntentPackageByPrefix(Context context, Intent intent, String prefix) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);

		for (ResolveInfo info : resInfos) {
			LogUtils.log("packageName:", "" + info.activityInfo.packageName.toLowerCase());
			if (info.activityInfo.packageName.toLowerCase().startsWith(prefix)) {
				intent.setPackage(info.activityInfo.packageName);
				break;
			}
		}
	}

	/**
	 * Lists saved photos in Pictures/studio_photo, falling back to studio_photo at the external
	 * storage root when the Pictures folder is missing and cannot be made. Only files whose name
	 * starts with studio_photo are kept, each recorded with its path and modification time. If the
	 * fallback also cannot be made, or the chosen path is not a directory, the list is empty.
	 */
	public static ArrayList<LocalFile> getSavedPhotos() {
		ArrayList<LocalFile> fileList = new ArrayList<>();
		String ExternalStorageDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath();

		String targetPath = ExternalStorageDirectoryPath + "/studio_photo/";
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "studio_photo");
		boolean success = true;
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				LogUtils.log("savePicture", dir + " not success");
				dir = new File(targetPath);
				if (!dir.exists()) {
					success = dir.mkdirs();
				}
			}
		}

		if (success) {
			if (dir.isDirectory()) {
				File[] listFile = dir.listFiles();
				// listFiles returns null on an I/O error, which this loop condition treats as an
				// empty folder.
				for (int i = 0; listFile != null && i < listFile.length; i++) {
					LocalFile mLocalFile = new LocalFile();
					LogUtils.log(TAG, "path:" + listFile[i].getAbsolutePath());

					if (listFile[i].getAbsolutePath().contains("studio_photo") && listFile[i].getName().startsWith("studio_photo")) {
						mLocalFile.path = listFile[i].getAbsolutePath();
						mLocalFile.lastModified = listFile[i].lastModified();
						fileList.add(mLocalFile);
					}
				}

				// newest first
				Collections.sort(fileList, new Comparator() {
					// The raw Comparator type forces each element to be cast to LocalFile;
					// compareByDate returns 1 when the first is older, so larger lastModified
					// values come first. Example: times 100 and 200 sort as 200, 100.
					@Override
					public int compare(Object o1, Object o2) {
						LocalFile obj1 = (LocalFile) o1;
						LocalFile obj2 = (LocalFile) o2;
						return compareByDate(obj1, obj2);
					}

					public int compareByDate(LocalFile obj1, LocalFile obj2) {
						return obj1.lastModified < obj2.lastModified ? 1 : (obj1.lastModified == obj2.lastModified ? 0 : -1);
					}
				});
			}
		}
		return fileList;
	}

	/**
	 * Writes the bitmap to filename.extension in the same folder getSavedPhotos resolves,
	 * overwriting any file of that name, and returns its path or null on failure. Only png and
	 * jpg, in any case, are matched; every other extension also gets PNG data, and quality only
	 * affects JPEG output. To be listed by getSavedPhotos the filename must start with
	 * studio_photo. The file is reported to the media store only after the stream is closed.
	 */
	public static String savePicture(final Context context, Bitmap finalBitmap, String filename, int quality, String extension) {
		String savedPath = null;
		String ExternalStorageDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath();

		String targetPath = ExternalStorageDirectoryPath + "/studio_photo/";
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "studio_photo");
		boolean success = true;
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				LogUtils.log("savePicture", dir + " not success");
				dir = new File(targetPath);
				if (!dir.exists()) {
					success = dir.mkdirs();
				}
			}
		}

		if (success) {
			LogUtils.log("savePicture", dir + " is success");
			File imagePath = new File(dir, "" + filename + "." + extension);

			try {
				FileOutputStream out = null;
				if (!imagePath.exists()) {
					imagePath.createNewFile();
				}

				out = new FileOutputStream(imagePath);
				try {
					if (extension.equalsIgnoreCase("png")) {
						finalBitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
					} else if (extension.equalsIgnoreCase("jpg")) {
						finalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
					} else {
						finalBitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
					}
					out.close();
					addFileToMediaStore(context, imagePath);
					savedPath = imagePath.toString();
				} catch (Exception e) {
					LogUtils.log("savePicture", "cannot save picture");
					LogUtils.logError(context, "savePicture", e);
					out.close();
				}
			} catch (IOException e) {
				LogUtils.log("savePicture", "cannot save picture");
				LogUtils.logError(context, "savePicture", e);
			}

		} else {
			LogUtils.log("savePicture", dir + " not success");
		}
		return savedPath;
	}

	/**
	 * Parses srcDate with srcFormat and reprints it with DstFormat, both in the device locale; for
	 * example dd-MM-yyyy to yyyy-MM-dd moves the year to the front. An unparseable date yields an
	 * empty string.
	 */
	public static String convertDateFormat(String srcDate, String srcFormat, String DstFormat) {
		SimpleDateFormat simpleDateFormat;
		String formattedDate = "";
		simpleDateFormat = new SimpleDateFormat(srcFormat, Locale.getDefault());
		try {
			Date date = simpleDateFormat.parse(srcDate);
			simpleDateFormat = new SimpleDateFormat(DstFormat, Locale.getDefault());
			formattedDate = simpleDateFormat.format(date);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return formattedDate;
	}

	/**
	 * Delegates to the application object's removeFromGallery; an application context that is not
	 * MyApplication throws ClassCastException, which is logged like any other failure.
	 */
	public static void removeFromMediaStore(Context context, File file) {
		try {
			((MyApplication) context.getApplicationContext()).removeFromGallery(file);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Same delegation to the application object's scanFileQuietly, called by savePicture after a
	 * file is written.
	 */
	public static void addFileToMediaStore(Context context, File file) {
		try {
			((MyApplication) context.getApplicationContext()).scanFileQuietly(file);
		} catch (Exception e) {
			LogUtils.logException(e);
		}

	}

	/**
	 * Both ad flags default to false, so ads stay off until these preference keys are written.
	 */
	public static boolean isDisplayAdEnabled(Context context) {
		return getBooleanPreference(context, AppConstants.AD_NETWORK_DISPLAY, false);
	}

	public static boolean isNativeAdEnabled(Context context) {
		return getBooleanPreference(context, AppConstants.AD_NETWORK_NATIVE, false);
	}

	/**
	 * Returns true when show_ad_after_days is 0, its default, or when more whole days than that
	 * setting have passed since last_user_ad_update_date. Both dates travel as dd-MM-yyyy and are
	 * converted to yyyy-MM-dd for daysBetween. Example: a setting of 3 with the last update 4 days
	 * back gives true; exactly 3 days back gives false. A stored date that fails to parse counts
	 * as 0 days, so a positive setting then returns false.
	 */
	public static boolean shouldReloadAd(Context context) {
		boolean loadAd = false;
		String last_user_ad_update_date = getStringPreference(context, "last_user_ad_update_date", "01-01-2016");
		String current_user_ad_update_date = formatDate(new Date().getTime(), "dd-MM-yyyy");
		int numOfDays = CommonUtils.daysBetween(CommonUtils.convertDateFormat(last_user_ad_update_date, "dd-MM-yyyy", "yyyy-MM-dd"), CommonUtils.convertDateFormat(current_user_ad_update_date, "dd-MM-yyyy", "yyyy-MM-dd"));

		LogUtils.log("checkForAdLoad", "last_update:" + last_user_ad_update_date);
		LogUtils.log("checkForAdLoad", "current_update:" + current_user_ad_update_date);
		LogUtils.log("checkForAdLoad", "day_different:" + numOfDays);

		if (getIntPreference(context, "show_ad_after_days", 0) == 0) {
			loadAd = true;
		} else if (numOfDays > getIntPreference(context, "show_ad_after_days", 0)) {
			loadAd = true;
		}
		return loadAd;
	}

	/**
	 * Returns 1 or 2 by weight: a number from 1 to the sum of the two stored ratios is drawn, and
	 * anything above the first ratio selects 2. Example: ratios 70 and 30 draw from 1..100, with
	 * 71..100 giving 2. With the defaults of 100 and 0 the answer is always 1, and both ratios at
	 * 0 also give 1.
	 */
	public static int pickAdNetwork(Context context) {
		int ad_type = 1;
		int google_ratio = getIntPreference(context, "google_ad_ratio", 100);
		int facebook_ratio = getIntPreference(context, "facebook_ad_ratio", 0);
		int numerator = google_ratio + facebook_ratio;
		int random = CommonUtils.randomInRange(1, numerator);

		LogUtils.log("GetRandomAd", "Google Ratio: " + google_ratio);
		LogUtils.log("GetRandomAd", "Facebook Ratio: " + facebook_ratio);
		LogUtils.log("GetRandomAd", "Random Number: " + random);
		if (random > google_ratio) {
			ad_type = 2;
		}
		return ad_type;
	}



	/**
	 * Ads count as enabled exactly when the display-ad flag is set; the native-ad flag is not
	 * considered.
	 */
	public static boolean isAdEnabled(Context context) {
		return isDisplayAdEnabled(context);
	}

	/**
	 * True once ADS_REMOVED has been stored as true; an absent key means ads are not removed.
	 */
	public static boolean isAdFree(Context context) {
		return getBooleanPreference(context, AppConstants.ADS_REMOVED, false);
	}

	// no ads while the service is down, nor before "show_ad_after_days" have passed
	public static boolean isAdSuppressed(Context context) {
		return getBooleanPreference(context, AppConstants.SERVICE_UNAVAILABLE, false) || !shouldReloadAd(context);
	}

	// after a direct ad, the progress ad counting starts over
	public static void onDirectAdShown(Context context) {
		initProgressAdCount(context);
	}

	/**
	 * Seeds the progress-ad cycle only when progress_ad_count has never been stored, so repeated
	 * calls keep counters already in progress. It opens the same package-named preferences file as
	 * the helpers below.
	 */
	public static void refreshAdSettings(Context context) {
		if (!context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).contains("progress_ad_count")) {
			initProgressAdCount(context);
		}
	}

	/**
	 * Forwards unchanged to isPackageInstalled; isOnline and the two getXPref methods below are
	 * likewise plain forwarders.
	 */
	public static boolean isAppInstalled(Context context, String packagename) {
		return isPackageInstalled(context, packagename);
	}

	public static boolean isOnline(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
		return getBooleanPreference(context, key, defaultValue);
	}

	public static int getIntPref(Context context, String key, int defaultValue) {
		return getIntPreference(context, key, defaultValue);
	}

	// Shared preference helpers
	public static String getStringPreference(Context context, String key, String defaultValue) {
		// Every preference helper opens the private SharedPreferences file named after the
		// package, the one store behind all counters and flags in this class. Getters return the
		// default when the key is absent; a key stored with another type makes the typed getter
		// throw ClassCastException, which is not caught here.
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return pref.getString(key, defaultValue);
	}

	/**
	 * defaultValue is unboxed for getBoolean, so it must not be null.
	 */
	public static boolean getBooleanPreference(Context context, String key, Boolean defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return pref.getBoolean(key, defaultValue);
	}

	public static int getIntPreference(Context context, String key, int defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return pref.getInt(key, defaultValue);
	}

	/**
	 * apply() updates memory at once and writes to disk in the background, so a following
	 * getIntPreference already sees the value, which the ad checks rely on when they read back
	 * what they wrote. Failures are printed and ignored.
	 */
	public static void setIntPreference(Context context, String key, int value) {
		try {
			SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(key, value);
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * REPEAT_TIME is read only for the log line; checkVal alone chooses between restarting and
	 * cancelling the alarm.
	 */
	public static void toggleAlarmService(boolean checkVal, Context mContext) {
		String repeated = CommonUtils.getStringPreference(mContext, "REPEAT_TIME", "N/A");
		LogUtils.log(TAG, "notification service previous repeated " + repeated);
		if (checkVal) {
			startNotificationService(mContext);
		} else {
			stopNotificationService(mContext);
		}
	}

	/**
	 * Same apply-based write as setIntPreference; a null value fails on unboxing and is caught and
	 * printed.
	 */
	public static void setBooleanPreference(Context context, String key, Boolean value) {
		try {
			SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(key, value);
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * String counterpart of setIntPreference, with the same in-memory-first apply and printed
	 * failures.
	 */
	public static void setStringPreference(Context context, String key, String value) {
		try {
			SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(key, value);
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only MEDIA_MOUNTED counts; read-only or absent media returns false.
	 */
	public static boolean isSdCardMounted() {
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Checks FEATURE_CAMERA, which refers to a back-facing camera, so a device with only a front
	 * camera reports false.
	 */
	public static boolean hasCameraFeature(Context mContext) {
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * NameNotFoundException is the only failure read as not installed; any other exception reaches
	 * the caller. GET_ACTIVITIES only widens the returned info, which is discarded.
	 */
	public static boolean isPackageInstalled(Context context, String packagename) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Builds, without creating on disk, a file named by the current epoch millis plus .jpg inside
	 * studio_photo at the external storage root, or under the system root directory when external
	 * storage is not mounted. Returns null when the folder neither exists nor can be made, or on
	 * any exception.
	 */
	public static File createImageFile() {
		File picFile = null;
		try {
			File dir;
			if (isSdCardMounted()) {
				dir = new File(Environment.getExternalStorageDirectory(), "studio_photo");
			} else {
				dir = new File(Environment.getRootDirectory(), "studio_photo");
			}
			if (dir.exists() || dir.mkdirs()) {
				picFile = new File(dir.getPath() + File.separator + new Date().getTime() + ".jpg");
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return picFile;
	}

	/**
	 * Passes the text to the application object's showToast; failures, including a context that is
	 * not MyApplication, are logged.
	 */
	public static void showMessage(Activity activity, String message) {
		try {
			MyApplication app = (MyApplication) activity.getApplicationContext();
			app.showToast(activity, message);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Deletes the file when present and then, whether or not it existed or the delete succeeded,
	 * hands it to removeFromMediaStore; any exception is logged.
	 */
	public static void removeFromDownloads(Context context, File file) {
		try {
			if (file.exists()) {
				LogUtils.log("removeFromDownload","exists");
				if (file.delete()) {
					LogUtils.log("removeFromDownload", " deleted from download folder");
				}
			} else {
				LogUtils.log("removeFromDownload", " file not exist to delete from download folder");
			}
			removeFromMediaStore(context, file);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
}

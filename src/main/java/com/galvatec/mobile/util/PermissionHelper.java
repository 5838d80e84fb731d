package com.galvatec.mobile.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks at run time for the permissions a PermissionInterface names, and reports success when
 * every one the platform can grant is granted, or failure. A permission the platform refuses
 * without asking is not counted: one the manifest does not request on this SDK (a maxSdkVersion
 * below it).
 */
public class PermissionHelper {
	private Activity mActivity;
	private PermissionInterface mPermissionInterface;

	public PermissionHelper(Activity activity, PermissionInterface permissionInterface) {
		mActivity = activity;
		mPermissionInterface = permissionInterface;
	}

	/** Asks for what is missing, or reports success at once when nothing is. */
	@SuppressLint("NewApi")
	public void requestPermissions() {
		String[] missing = getMissingPermissions();
		if (missing.length == 0) {
			mPermissionInterface.requestPermissionsSuccess();
		} else {
			mActivity.requestPermissions(missing, mPermissionInterface.getPermissionsRequestCode());
		}
	}

	/**
	 * @return true when the result is for this helper's request code (then success or failure has
	 *         been reported), false for any other request
	 */
	public boolean requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != mPermissionInterface.getPermissionsRequestCode()) {
			return false;
		}
		// The state itself is checked: an interrupted request returns empty arrays
		if (getMissingPermissions().length == 0) {
			mPermissionInterface.requestPermissionsSuccess();
		} else {
			mPermissionInterface.requestPermissionsFail();
		}
		return true;
	}

	/** The wanted permissions that the platform can grant and that are not granted yet. */
	private String[] getMissingPermissions() {
		List<String> missing = new ArrayList<String>();
		if (Build.VERSION.SDK_INT < 23) {
			return new String[0]; // granted at install
		}
		List<String> requested = getRequestedPermissions();
		for (String permission : mPermissionInterface.getPermissions()) {
			if (requested != null && !requested.contains(permission)) {
				continue;
			}
			if (mActivity.checkPermission(permission, Process.myPid(), Process.myUid())
					!= PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		return missing.toArray(new String[missing.size()]);
	}

	/** The permissions the manifest requests on this SDK, or null when unknown. */
	private List<String> getRequestedPermissions() {
		try {
			PackageInfo info = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions == null) {
				return new ArrayList<String>();
			}
			return Arrays.asList(info.requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}

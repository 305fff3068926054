/*
 * Reads the application's label and version from the package manager of the given Android context.
 */
package nodev.bundle;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class DroidVersionInfo {

	private DroidVersionInfo() {
	}
	
	public static String obtainName(Context context) {
		CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
		return name == null ? null : name.toString();
	}
	
	public static String obtainVersion(Context context) {
		String packageName = context.getPackageName();
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
		}
		// Joins the version name and code with a dot, so name 1.2 and code 7 give 1.2.7; the
		// result is null if the package lookup fails.
		return packageInfo == null ? null : String.format("%s.%d", packageInfo.versionName, packageInfo.versionCode);
	}
}

package at.lorvavik.dialog.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a mail to the support address, with the app's name and version in the subject.
 */
public class Support {

	public static void mail(Context ctx) {
		mail(ctx, ctx.getString(R.string.contact_3), DialogUtil.getApplicationName(ctx), DialogUtil.getApplicationVersion(ctx));
	}

	public static void mail(Context ctx, String address, String appName, String appVersion) {
		// ACTION_SENDTO with a mailto URI limits the chooser to mail apps. The address also goes
		// in EXTRA_EMAIL, and the subject reads like "Name v1.0".
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_SUBJECT, appName + " v" + appVersion);
		ctx.startActivity(Intent.createChooser(intent, ctx.getString(R.string.share_title)));
	}
}

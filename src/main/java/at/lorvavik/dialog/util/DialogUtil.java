/*
 * Shows the app's startup, EULA, legal, rating, upgrade, contact and memes dialogs, and launches
 * other activities or store pages. Most dialogs are gated by keys in the default SharedPreferences
 * that append the version name from getApplicationVersion, so each new version name starts with
 * fresh flags: for version "2.1" the keys are "2.1", "eula2.1", "accept2.1", "rate2.1",
 * "accept-memes2.1" and "memes2.1". Accepting the EULA writes the "accept" and "accept-memes"
 * timestamps that showRateDialog and showMemes wait on, so neither of those can appear before
 * acceptance. The static show flag limits the automatic startup dialog to one display per process.
 */
package at.lorvavik.dialog.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import at.lorvavik.dialog.context.IconMenuAdapter;

import java.lang.reflect.Method;

public class DialogUtil {

	/**
	 * Set to false at the end of every showStartup call and back to true when the EULA is refused,
	 * so the version-gated startup dialog appears at most once while the class stays loaded.
	 */
	private static boolean show = true;

	/**
	 * Prefix of the per-version acceptance key; with version "2.1" the key is "eula2.1".
	 */
	private static String EULA = "eula";

	/**
	 * returns the application version
	 * 
	 * @param ctx
	 * @return application version
	 */
	public static String getApplicationVersion(Context ctx) {
		// Falls back to "?" when the package manager does not know the package. Every
		// version-keyed preference then uses "?" in its key, for example "eula?".
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(DialogUtil.class.getName(), "No application version available!");
		}
		return "?";
	}

	/**
	 * Shows the startup dialog once per version, or always if showAgain is false
	 * 
	 * @param ctx
	 * @param showAgain
	 */
	public static void showStartup(final Context ctx, boolean showAgain) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

		// Shows the dialog when this is the first call in the process and the current version's
		// flag is not yet false, or always when showAgain is false. Example: after the box was
		// ticked for "2.1", a call with showAgain true reads false and shows nothing, while the
		// contact menu passes false to force the dialog.
		if ((show && prefs.getBoolean(getApplicationVersion(ctx), true)) || !showAgain) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_startup2, null);

			TextView tv = (TextView) layout.findViewById(R.id.content);
			// Swaps the Play Store details prefix in the text for the active store prefix in
			// Market.market, so the links point at the selected store; the rate and pro dialogs do
			// the same.
			tv.setText(Html.fromHtml(ctx.getString(R.string.startup_content).replace("market://details?id=", Market.market)));
			tv.setMovementMethod(LinkMovementMethod.getInstance());

			final CheckBox checkbox = (CheckBox) layout.findViewById(R.id.showagain);

			ImageView iv = (ImageView) layout.findViewById(R.id.imageDonate);
			// The donate image is optional in the layout; without it, no donate link is wired.
			if (iv != null) {
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse(ctx.getString(R.string.startup_donate));
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						ctx.startActivity(intent);
					}
				});
			}

			// A forced display hides the don't-show-again checkbox.
			if (!showAgain) {
				checkbox.setVisibility(View.GONE);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle(ctx.getString(R.string.app_name) + " v" + getApplicationVersion(ctx));
			builder.setView(layout);
			builder.setPositiveButton(ctx.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Only a ticked box writes false under the version key, which stops later
					// automatic displays for this version.
					if (checkbox.isChecked()) {
						SharedPreferences.Editor editor = prefs.edit();
		                editor.putBoolean(getApplicationVersion(ctx), false);
		                editor.commit();
					}
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}

		// Runs whether or not the dialog appeared, so later calls in this process show it only
		// when showAgain is false.
		show = false;
	}

	/**
	 * Show the eula dialog if not already accepted
	 * 
	 * @param ctx
	 */
	public static void showEULA(final Context ctx) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// The default of true means no answer is stored yet. Accepting writes false, so the dialog
		// returns for each new version name.
		if (prefs.getBoolean(EULA + getApplicationVersion(ctx), true)) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog, null);

			TextView tv = (TextView) layout.findViewById(R.id.content);
			// The EULA text is a format string whose placeholder receives the app label in upper
			// case.
			tv.setText(Html.fromHtml(String.format(ctx.getString(R.string.eula_content), getApplicationName(ctx).toUpperCase())));
			tv.setMovementMethod(LinkMovementMethod.getInstance());

			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle(ctx.getString(R.string.eula_title));
			builder.setView(layout);
			builder.setPositiveButton(ctx.getString(R.string.accept), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Besides clearing the EULA flag, stores the acceptance time under the
					// "accept" and "accept-memes" keys. These start the seven-day clock of
					// showRateDialog and the three-day clock of showMemes.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(EULA + getApplicationVersion(ctx), false);
					editor.commit();
					prefs.edit().putLong("accept" + DialogUtil.getApplicationVersion(ctx), System.currentTimeMillis()).commit();
					prefs.edit().putLong("accept-memes" + DialogUtil.getApplicationVersion(ctx), System.currentTimeMillis()).commit();
				}
			});
			builder.setNegativeButton(ctx.getString(R.string.refuse), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Refusing re-arms the startup dialog and finishes the host, so ctx must be an
					// Activity or the cast throws ClassCastException. The EULA flag stays true, so
					// the dialog shows again on the next call.
					show = true;
					((Activity) ctx).finish();
				}
			});

			AlertDialog alertDialog = builder.create();
			// Not cancelable, so back presses and outside taps cannot skip the choice.
			alertDialog.setCancelable(false);
			alertDialog.show();
		}
	}

	/**
	 * Builds one HTML notice from the legal text, a more-apps link from Market, the EULA and, when
	 * available, the Play services license text, then shows it with clickable links.
	 */
	public static void showLegalNotice(final Context ctx) {
		String title = null;
		String content = null;

		try {
			// Looked up by reflection, so there is no compile-time reference to the class. Any
			// failure, such as an absent class or method, leaves title and content null.
			Class<?> googlePlayServiceClass = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
			Method method = googlePlayServiceClass.getMethod("getOpenSourceSoftwareLicenseInfo", Context.class);
			Object licenseInfo = method.invoke(null, ctx);

			content = licenseInfo.toString();
			title = ctx.getString(R.string.legal_google_play_service);
		} catch (Exception e) {
			e.printStackTrace();
		}

		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog, null);

		TextView tv = (TextView) layout.findViewById(R.id.content);

		// The license section is appended only when both reflection results are set; otherwise an
		// empty string is added.
		String notice = (new StringBuilder()).append("<p>").append(ctx.getString(R.string.legal_notice_content)).append("</p>").append("<p>").append(String.format(ctx.getString(R.string.more_apps), Market.getMoreAppsLink(ctx))).append("</p>").append("<h1>").append(ctx.getString(R.string.eula_title)).append("</h1>").append("<p>").append(String.format(ctx.getString(R.string.eula_content), getApplicationName(ctx).toUpperCase())).append("</p>").append(title != null && content != null ? "<h1>" + title + "</h1><p>" + content + "</p>" : "").toString();

		tv.setText(Html.fromHtml(notice));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setLinksClickable(true);

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(ctx.getString(R.string.legal_notice_title));
		builder.setView(layout);
		builder.setPositiveButton(ctx.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * shows the rate dlg
	 * 
	 * @param ctx
	 */
	public static void showRateDialog(final Context ctx) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		final long now = System.currentTimeMillis();
		// Reads the timestamp written on EULA acceptance; both buttons later overwrite it with the
		// click time.
		final long accept = prefs.getLong("accept" + DialogUtil.getApplicationVersion(ctx), 0);
		final boolean rate = prefs.getBoolean("rate" + DialogUtil.getApplicationVersion(ctx), false);
		// Shows only once per version, and only when at least seven days have passed since EULA
		// acceptance.
		if (!rate && accept > 0 && now - accept > DateUtils.WEEK_IN_MILLIS) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog, null);

			TextView tv = (TextView) layout.findViewById(R.id.content);
			tv.setText(Html.fromHtml(ctx.getString(R.string.rate_content).replace("market://details?id=", Market.market)));
			tv.setMovementMethod(LinkMovementMethod.getInstance());

			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle(ctx.getString(R.string.rate_title) + " " + getApplicationName(ctx) + " v." + DialogUtil.getApplicationVersion(ctx));
			builder.setView(layout);
			builder.setPositiveButton(ctx.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Both answers reset the accept timestamp to the click time before any store
					// page opens.
					prefs.edit().putLong("accept" + DialogUtil.getApplicationVersion(ctx), System.currentTimeMillis()).commit();
					String url = Market.market + ctx.getPackageName();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					ctx.startActivity(intent);
				}
			});
			builder.setNegativeButton(ctx.getString(android.R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putLong("accept" + DialogUtil.getApplicationVersion(ctx), System.currentTimeMillis()).commit();
				}
			});

			AlertDialog alertDialog = builder.create();
			alertDialog.setCancelable(false);
			alertDialog.show();

			// Set as soon as the dialog is shown rather than on a button, so it appears once per
			// version whatever the answer.
			prefs.edit().putBoolean("rate" + DialogUtil.getApplicationVersion(ctx), true).commit();
		}
	}

	/**
	 * get application name
	 * 
	 * @param ctx
	 * @return application label, or "(unknown)"
	 */
	public static String getApplicationName(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
		}
		// The label is cast to String. When the package lookup fails, "(unknown)" is returned.
		return (String) (appInfo != null ? pm.getApplicationLabel(appInfo) : "(unknown)");
	}

	/**
	 * @param ctx
	 * @param proPackage
	 * @param extra
	 * @return true if the dialog was shown
	 */
	public static boolean showPRODialog(final Context ctx, final String proPackage, String extra) {
		boolean shown = false;

		// No offer is made when the running app already is proPackage. The return value tells the
		// caller whether a dialog appeared.
		if (!ctx.getPackageName().equals(proPackage)) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog, null);

			TextView tv = (TextView) layout.findViewById(R.id.content);
			// Optional extra text goes in its own paragraph ahead of the standard content; null
			// adds nothing.
			String extraHtml = (extra != null) ? ("<p>" + extra + "</p>") : "";
			tv.setText(Html.fromHtml(extraHtml + ctx.getString(R.string.pro_content).replace("market://details?id=", Market.market)));
			tv.setMovementMethod(LinkMovementMethod.getInstance());

			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle(ctx.getString(R.string.pro_title));
			builder.setView(layout);

			builder.setPositiveButton(ctx.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String url = Market.market + proPackage;
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					ctx.startActivity(intent);
				}
			});
			builder.setNegativeButton(ctx.getString(android.R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			AlertDialog alertDialog = builder.create();
			alertDialog.setCancelable(false);
			alertDialog.show();

			shown = true;
		}

		return shown;
	}

	/**
	 * Shows a list built from the parallel contact and contact_icons arrays. The chosen row index
	 * maps to a link, a support mail, a store page, the forced startup dialog or the legal notice.
	 */
	public static void showContact(final Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.prefs_contact);

		Resources res = ctx.getResources();
		String[] texts = res.getStringArray(R.array.contact);
		TypedArray ta = res.obtainTypedArray(R.array.contact_icons);
		// The icon array is sized from the typed array. Texts and icons reach the adapter as
		// separate arrays, so both resources are read in the same row order.
		int[] icons = new int[ta.length()];

		for (int i = 0; i < ta.length(); i++) {
			icons[i] = ta.getResourceId(i, 0);
		}
		// The resource ids are copied out before the TypedArray is recycled.
		ta.recycle();

		IconMenuAdapter adapter = new IconMenuAdapter(ctx, texts, icons);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// Row indices beyond 7 do nothing.
				if (which == 0) {
					intent.setData(Uri.parse(ctx.getString(R.string.contact_0)));
					ctx.startActivity(intent);
				} else if (which == 1) {
					intent.setData(Uri.parse(ctx.getString(R.string.contact_1)));
					ctx.startActivity(intent);
				} else if (which == 2) {
					intent.setData(Uri.parse(ctx.getString(R.string.contact_2)));
					ctx.startActivity(intent);
				}  else if (which == 3) {
					// Row 3 sends a support mail carrying the app name and version instead of
					// opening a URI.
					Support.mail(ctx, ctx.getString(R.string.contact_3), getApplicationName(ctx), getApplicationVersion(ctx));
				} else if (which == 4) {
					intent.setData(Uri.parse(ctx.getString(R.string.contact_4)));
					ctx.startActivity(intent);
				} else if (which == 5) {
					// Row 5 appends the contact_5 string to the active store prefix, which gives
					// that id's store page.
					intent.setData(Uri.parse(Market.market + ctx.getString(R.string.contact_5)));
					ctx.startActivity(intent);
				} else if (which == 6) {
					// Passing false forces the startup dialog even if it was suppressed for this
					// version.
					DialogUtil.showStartup(ctx, false);
				}  else if (which == 7) {
					DialogUtil.showLegalNotice(ctx);
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Tries each activity path in turn; if none starts, offers to install the
	 * package of the install path.
	 * 
	 * @param install
	 * @param context 
	 * @param path
	 */
	public static void startExternalActivity(final String install, Context context, String ... path) {
		// Each candidate is trimmed and tried in order; the first start that does not throw ends
		// the method.
		for (String name : path) {
			if (startExternalActivity(name.trim(), context)) {
				return;
			}
		}
		// Reached only when every path failed or none was given. The package to install is the
		// text before the last dot of install, so "a.b.Main" gives "a.b".
		showNotInstalledDialog(context, install.substring(0, install.lastIndexOf(".")));
	}

	/**
	 * Start an external Activity 
	 * 
	 * @param path
	 * @param context
	 * 
	 * @return true if start was successfully, false otherwise.
	 */
	public static boolean startExternalActivity(final String path, Context context) {
		// Takes the package from the fully qualified activity name: for "a.b.Main" it is "a.b". A
		// name without a dot makes lastIndexOf return -1, and substring then throws.
		final String packageName = path.substring(0, path.lastIndexOf("."));
		
		boolean started = false;
		
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// NEW_TASK allows the start from a Context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(new ComponentName(packageName, path));
		
		// Any exception, for example ActivityNotFoundException when the package is absent, is
		// printed and reported as false.
		try {
			context.startActivity(intent);
			started = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return started;
	}


	/**
	 * Shows that the activity is not installed
	 * 
	 * @param context
	 * @param packageName
	 */
	private static void showNotInstalledDialog(final Context context, final String packageName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(Market.getIcon());
		builder.setTitle(R.string.start_external_title);
		builder.setMessage(R.string.start_external_content);
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Tries market, then market2, then market3. An exception from the third attempt is
				// not caught here.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Market.market + packageName));
				try {
					context.startActivity(browserIntent);
				} catch (Exception e) {
					try {
						Intent browserIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(Market.market2 + packageName));
						context.startActivity(browserIntent2);
					} catch (Exception e1) {
						Intent browserIntent3 = new Intent(Intent.ACTION_VIEW, Uri.parse(Market.market3 + packageName));
						context.startActivity(browserIntent3);
					}
				}
			}
		});
		builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	} 
	
	 /**
	  * Shows a list of support options once more than three days have passed since the
	  * "accept-memes" timestamp. As in the rate dialog, the "memes" flag is written right after
	  * showing, so the list appears once per version.
	  */
	 public static void showMemes(final Context context) {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			final long now = System.currentTimeMillis();
			final long accept = prefs.getLong("accept-memes" + DialogUtil.getApplicationVersion(context), 0);
			final boolean rate = prefs.getBoolean("memes" + DialogUtil.getApplicationVersion(context), false);
			// An accept value of 0 means the EULA was not accepted for this version. The gap must
			// exceed 3 × 86,400,000 = 259,200,000 ms.
			if (!rate && accept > 0 && now - accept > 3 * DateUtils.DAY_IN_MILLIS) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setTitle(R.string.memes_title);
				builder.setCancelable(true);

				Resources res = context.getResources();
				String[] texts = res.getStringArray(R.array.memes);
				TypedArray ta = res.obtainTypedArray(R.array.memes_icons);
				int[] icons = new int[ta.length()];

				for (int i = 0; i < ta.length(); i++) {
					icons[i] = ta.getResourceId(i, 0);
				}
				ta.recycle();

				IconMenuAdapter adapter = new IconMenuAdapter(context, texts, icons);
				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Any row choice resets the memes timestamp before acting.
						prefs.edit().putLong("accept-memes" + DialogUtil.getApplicationVersion(context), System.currentTimeMillis()).commit();
						switch (which) {
						case 0: {
							// Row 0 opens the donate link in packages on ADder's pro list, and
							// otherwise this app's store page.
							if(ADder.isPro(context)) {
								String url = context.getString(R.string.startup_donate);
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								context.startActivity(intent);
							} else {
								Market.startMarket(context);
							}
							break;
						}
						case 1: {
							// Row 1 also sets the rate flag, so showRateDialog will not appear for
							// this version.
							prefs.edit().putBoolean("rate" + DialogUtil.getApplicationVersion(context), true).commit();
							Market.startMarket(context);
							break;
						}
						case 2: {
							String url = context.getString(R.string.gengo_link);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							context.startActivity(intent);						
							break;
						}					
						case 3: {
							Support.mail(context);
							break;
						}		
						}
					}
				});
				
				AlertDialog alert = builder.create();
		        alert.show();
		        
				prefs.edit().putBoolean("memes" + DialogUtil.getApplicationVersion(context), true).commit();

			}

		}

}

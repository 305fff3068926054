/*
 * Handles WebView events for a page. Load errors and certificate errors go into the shared recent
 * log. On a certificate error a dialog asks the user whether to go on or cancel. Every link the
 * page navigates to is handed to another app instead of loading in the view: tel: goes to the
 * dialer, anything else goes out as a view intent. The constructor looks up the "log/recent"
 * LogRecent from the application, which must be an NsStorage. loadJs builds a global external
 * object of small functions through javascript: URLs, using the port and page id given at
 * construction.
 */
package jaltanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.provider.Settings;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nodev.bundle.DroidVersionInfo;
import nodev.log.LogRecent;
import nodev.ns.NsStorage;

class FsletSensor extends WebViewClient
{
	/**
	 * The activity that owns the view; the certificate dialog is built on it and every outgoing
	 * intent is started from it.
	 */
	Activity m_ctx;

	LogRecent m_log;

	int m_localPort;

	/**
	 * Suffix of the bridge namespace; "00000000" gives 'workplace/mainpage-00000000'.
	 */
	String m_pageId;

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		m_log.addRecord(description + " @" + failingUrl);
	}

	@Override
	public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
	{
		m_log.addRecord(error.toString());
		// The load waits on the handler until one of the two buttons calls proceed or cancel, so
		// each button must end in exactly one of them.
		AlertDialog.Builder builder = new AlertDialog.Builder(m_ctx);
		builder.setTitle("Site in not secure");
		builder.setMessage("Site certificate is invalid.");
		builder.setPositiveButton("CONTINUE", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				handler.proceed();

			}
		});
		builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				handler.cancel();
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		if(url.startsWith("tel:"))
		{
			try
			{
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));
				m_ctx.startActivity(intent);
			} catch(ActivityNotFoundException e)
			{
				m_log.addRecord("Error dialing " + url + ". " + e.getMessage());
			}

			// True is returned even when no app could take the link, so the WebView never tries to
			// load a tel: URL itself.
			return true;
		}

		if(url.startsWith("mailto:"))
		{
			try
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				m_ctx.startActivity(intent);
			} catch(ActivityNotFoundException e)
			{
				m_log.addRecord("Error emailing " + url + ". " + e.getMessage());
			}

			return true;
		}

		// Every other scheme, http and https included, also leaves the view, so a link tap never
		// navigates the page in place.
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			m_ctx.startActivity(intent);
		} catch(ActivityNotFoundException e)
		{
			m_log.addRecord("Error opening " + url + ". " + e.getMessage());
		}

		return true;
	}

	public FsletSensor(Activity ctx, int localPort, String pageId)
	{
		m_ctx = ctx;
		// The cast throws if the application object is not an NsStorage; the log must be
		// obtainable before any error callback runs.
		m_log = ((NsStorage) m_ctx.getApplicationContext()).require("log/recent", LogRecent.class);
		m_localPort = localPort;
		m_pageId = pageId;
	}

	private void loadJs(WebView view)
	{
		// Resets external to an empty object, so this line must run before the lines that add
		// functions to it; the trailing void(0) keeps the view from replacing the page with the
		// script's result.
		view.loadUrl("javascript: external = {}; void(0);");

		// Jaltanex GUID
		view.loadUrl(String.format("javascript: external.jaltanexGuid = function() { return '%s'; }; void(0);", "18e26ff1-88ba-4f44-803c-766a8854b4f0"));

		String bundleVersion = DroidVersionInfo.obtainVersion(m_ctx.getApplicationContext());
		if(bundleVersion == null)
			bundleVersion = "0.0.0.0";

		view.loadUrl(String.format("javascript: external.jaltanexVersion = function() { return '%s'; }; void(0);", bundleVersion));
		view.loadUrl("javascript: external.devicePlatform = function() { return 'android'; }; void(0);");
		// The ANDROID_ID value is placed inside single quotes as it stands.
		view.loadUrl(String.format("javascript: external.installationId = function() { return '%s'; }; void(0);", Settings.Secure.getString(m_ctx.getContentResolver(), Settings.Secure.ANDROID_ID)));
		view.loadUrl("javascript: external.contCall = function() { }; void(0);");
		view.loadUrl(String.format("javascript: external.bridgeBase = function() { return 'http://localhost:%d/'; }; void(0);", m_localPort));
		view.loadUrl(String.format("javascript: external.bridgeNamespace = function() { return 'workplace/mainpage-%s'; }; void(0);", m_pageId));
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String requestUrl)
	{
		// Returning null lets the WebView fetch every resource itself.
		return null;
	}

	@Override
	public void onLoadResource(WebView view, String url)
	{
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
	}
}

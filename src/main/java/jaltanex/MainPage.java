/*
 * Hosts the main web page inside a frame with top and bottom command bars, and flips to extra
 * views that the workplace pushes over it. onCreate looks up the shared services from the
 * application by name, builds the frame and a WebView, and registers the page id with the
 * workplace. reloadPage repeats the page part with a fresh id. Results of asynchronous calls
 * return through contCall and reach the page as a script call. m_wpTop shows whether a pushed view
 * is up, which steers back handling and cancelTop.
 */
package jaltanex;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import jaltanex.workplace.SettingsPage;
import jaltanex.workplace.WorkplaceService;
import jaltanex.workplace.WorkplaceStack;

import nodev.fault.FaultCause;
import nodev.log.LogPage;
import nodev.log.LogRecent;
import nodev.mohro.model.MohroCenter;
import nodev.mps.fbm.FbmCenter;
import nodev.ns.NsStorage;
import nodev.widget.frame.CommandBarNs;
import nodev.widget.frame.FrameArbiter;
import nodev.widget.frame.FrameEdge;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPage extends Activity implements WorkplaceStack, NsStorage
{
	public FrameArbiter m_frame;

	/**
	 * Continuation for the view pushed by beginDisplay; it is non-null only while that view is
	 * shown.
	 */
	WorkplaceStack.End m_wpTop;

	public CommandBarNs m_head;

	public CommandBarNs m_foot;

	private WebView m_page;

	private WorkplaceService m_workplace;

	private ViewFlipper m_vf;

	private LogRecent m_log;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The application must implement NsStorage and return these services, since later code
		// uses them without null checks.
		m_workplace = ((NsStorage) getApplication()).require("workplace/control", WorkplaceService.class);
		m_log = ((NsStorage) getApplication()).require("log/recent", LogRecent.class);

		m_frame = new FrameArbiter();
		m_frame.openOnActivity(this);

		m_head = CommandBarNs.openNew(m_frame, m_workplace.m_respCenter, FrameEdge.TOP);
		m_foot = CommandBarNs.openNew(m_frame, m_workplace.m_respCenter, FrameEdge.BOTTOM);

		m_vf = new ViewFlipper(this);
		m_vf.setInAnimation(AnimationUtils.makeInAnimation(this, false));
		m_vf.setOutAnimation(AnimationUtils.makeOutAnimation(this, true));
		m_vf.addView(m_frame.m_group);
		setContentView(m_vf);

		// The same id goes to the page's bridge objects and to registerMainPage, which ties this
		// page to its workplace namespace.
		String pageId = m_workplace.nextId();
		m_page = makePage(pageId);
		m_workplace.registerMainPage(pageId, this);
		m_frame.setMiddle(m_page);

		// Runs the launching intent through the same delivery path as later intents.
		onNewIntent(getIntent());
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Marks this activity as the workplace top while visible; onStop undoes this and the
		// FbmCenter guard in reverse order.
		m_workplace.setTop(this);
		((NsStorage) getApplication()).require("mps/c2dm/control", FbmCenter.class).guard();
	}

	@Override
	public void onStop()
	{
		((NsStorage) getApplication()).require("mps/c2dm/control", FbmCenter.class).discard();
		m_workplace.clearTop();
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		if(intent == null)
			return;

		Log.w("PNS", String.format("INTENT %s", intent.toString()));
		// Intents that FbmCenter accepts stop here; all others are only logged.
		if(((NsStorage) getApplication()).require("mps/c2dm/control", FbmCenter.class).tryDeliverIntent(intent))
			return;

		Log.w("PNS", String.format("Unhandled intent %s", intent.toString()));
		return;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Returns null for every name; services are looked up through the application instead.
	 */
	@Override
	public <T> T require(String name, Class<T> clazz)
	{
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		m_frame.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, 42, Menu.NONE, "Settings");
		menu.add(Menu.NONE, 43, Menu.NONE, "Refresh");
		menu.add(Menu.NONE, 44, Menu.NONE, "Log");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == 42)
		{
			Intent i = new Intent().setClass(this, SettingsPage.class);
			startActivity(i);
			return true;
		}

		if(item.getItemId() == 43)
		{
			reloadPage();
			return true;
		}

		if(item.getItemId() == 44)
		{
			Intent i = new Intent().setClass(this, LogPage.class);
			startActivity(i);
			return true;
		}

		return m_frame.onOptionsItemSelected(item);
	}

	@Override
	public Object call(String path, Object data)
	{
		return null;
	}

	@Override
	public Object beginCall(String path, Object data, NsStorage.End end)
	{
		return null;
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes a pushed view, then walks web history, and only then sends the task to
		// the background instead of finishing it.
		if(m_wpTop != null)
		{
			cancelTop();
			return;
		}

		if(m_page.canGoBack())
			m_page.goBack();
		else
			moveTaskToBack(true);
	}

	@Override
	public void beginDisplay(View view, WorkplaceStack.End cont)
	{
		// Only one continuation is kept; a second call before cancelTop replaces it.
		m_wpTop = cont;
		getActionBar().hide();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		m_vf.addView(view);
		m_vf.showNext();
	}

	@Override
	public void cancelTop()
	{
		if(m_wpTop == null)
			return;

		// Steps back before removing the last child, so the flipper is never left showing a
		// removed view.
		m_vf.showPrevious();
		View application = m_vf.getChildAt(m_vf.getChildCount() - 1);
		m_vf.removeViewAt(m_vf.getChildCount() - 1);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(m_vf.getWindowToken(), 0);

		// Cleared before endDisplay runs, so a callback that calls beginDisplay again sets a fresh
		// continuation.
		WorkplaceStack.End cont = m_wpTop;
		m_wpTop = null;
		getActionBar().show();
		cont.endDisplay(null, application);
	}

	@Override
	public void contCall(String id, Exception error, Object data)
	{
		// data must be a non-null JSONObject; its text is passed to the page unquoted as the third
		// argument.
		String strResult = ((JSONObject) data).toString();

		String strError = null;
		if(error == null)
			strError = "null";
		else
		{
			// Kept if building the JSON throws, so the page still receives an error value.
			strError = "'Unknown error.'";

			try
			{
				JSONObject fail = new JSONObject();
				fail.put("sCause", FaultCause.toString(error));
				strError = fail.toString();
			} catch(JSONException e)
			{
			}
		}

		// For example, id 5 with no error and data {"a":1} gives javascript:
		// external_contCall('5',null,{"a":1}); void(0); which runs in the current page.
		String script = String.format("javascript: external_contCall('%s',%s,%s); void(0);", id, strError, strResult);

		m_page.loadUrl(script);
	}

	private WebView makePage(String pageId)
	{
		WebView webView = new WebView(this);
		webView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setVerticalScrollbarOverlay(true);

		// Before Ice Cream Sandwich a fixed 100% scale is set; later versions use 0, the WebView
		// default.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			webView.setInitialScale(100);
		else
			webView.setInitialScale(0);

		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setBlockNetworkImage(false);
		webSettings.setBlockNetworkLoads(false);

		// Caching and switching zoom style
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);

		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDatabaseEnabled(true);
		// Database storage goes to the app's private database directory, and FsletChrome raises
		// its quota.
		webSettings.setDatabasePath(getApplicationContext().getDir("database", MODE_PRIVATE).getPath());
		webSettings.setDomStorageEnabled(true);

		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setMediaPlaybackRequiresUserGesture(false);
		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

		webView.setWebChromeClient(new FsletChrome(m_log));
		MohroCenter server = ((NsStorage) getApplication()).require("mps/mohro/control", MohroCenter.class);
		webView.setWebViewClient(new FsletSensor(this, server.localPort(), pageId));
		// Both bridge objects get the same port and page id; scripts reach FsletExternal as
		// window.external.
		webView.addJavascriptInterface(new FsletExternal(this, server.localPort(), pageId), "external");

		// An empty or unset serviceUrl preference falls back to the bundled asset page.
		String loadUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("serviceUrl", "");
		if(loadUrl.length() == 0)
			loadUrl = "file:///android_asset/v3/default.htm";

		webView.loadUrl(loadUrl);

		return webView;
	}

	public void reloadPage()
	{
		String pageId = m_workplace.nextId();
		// The new page is built and shown before the old one is destroyed, then registered under
		// its new id.
		WebView newPage = makePage(pageId);

		m_frame.setMiddle(newPage);
		m_page.destroy();
		m_page = newPage;

		m_workplace.registerMainPage(pageId, this);
	}
}

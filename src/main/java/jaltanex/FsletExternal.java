/*
 * Exposes read-only values to page JavaScript, and each getter returns a string built from values
 * fixed at construction or a constant.
 */
package jaltanex;

import android.content.Context;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import nodev.bundle.DroidVersionInfo;

public class FsletExternal
{
	int m_localPort;

	String m_pageId;

	String m_bundleVersion;

	String m_androidId;

	public FsletExternal(Context ctx, int localPort, String pageId)
	{
		m_localPort = localPort;
		m_pageId = pageId;

		m_bundleVersion = DroidVersionInfo.obtainVersion(ctx.getApplicationContext());
		// Falls back to a placeholder version when the lookup gives null, so scripts never receive
		// null here.
		if(m_bundleVersion == null)
			m_bundleVersion = "0.0.0.0";

		m_androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@JavascriptInterface
	public String jaltanexVersion()
	{
		return m_bundleVersion;
	}

	@JavascriptInterface
	public String installationId()
	{
		return m_androidId;
	}

	@JavascriptInterface
	public String bridgeBase()
	{
		return String.format("http://localhost:%d/", m_localPort);
	}

	@JavascriptInterface
	public String bridgeNamespace()
	{
		// For example, page id 7 gives workplace/mainpage-7.
		return String.format("workplace/mainpage-%s", m_pageId);
	}

	@JavascriptInterface
	public String devicePlatform()
	{
		return "android";
	}

	@JavascriptInterface
	public String jaltanexGuid()
	{
		return "18e26ff1-88ba-4f44-803c-766a8854b4f0";
	}
}

/*
 * Handles WebView quota requests by granting a computed size, and copies JavaScript console
 * messages into the recent log.
 */
package jaltanex;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

import nodev.log.LogRecent;

final class FsletChrome extends WebChromeClient
{
	LogRecent m_log;

	public FsletChrome(LogRecent log)
	{
		m_log = log;
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
			long totalUsedQuota, WebStorage.QuotaUpdater ruler)
	{
		// For example, 1 MB current plus 2 MB estimated gives 6 MB, which the floor below lifts to
		// 15 MB.
		long deltaQuota = 2 * currentQuota + 2 * estimatedSize;
		if(deltaQuota < 15 * 1024 * 1024)
			deltaQuota = 15 * 1024 * 1024;

		ruler.updateQuota(deltaQuota);
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage)
	{
		m_log.addRecord(consoleMessage.message() + " " + consoleMessage.lineNumber() + "@" + consoleMessage.sourceId());
		return true;
	}
}

/*
 * Creates the app-wide services once in onCreate and hands them out by name through require,
 * serving as the NsStorage registry that activities reach through getApplication. Asynchronous
 * calls are routed by path. The two push paths go to FbmCenter, and "workplace/" paths go to the
 * workplace service with the prefix removed. Continuations are forwarded the same way.
 */
package jaltanex;

import android.app.Application;
import android.util.Log;

import jaltanex.workplace.WorkplaceService;

import nodev.fault.FaultMessage;
import nodev.log.LogLevel;
import nodev.log.LogRecent;
import nodev.mohro.model.MohroCenter;
import nodev.mps.fbm.FbmCenter;
import nodev.ns.NsStorage;

public class Realm extends Application implements NsStorage
{
	private FbmCenter m_fbm;

	private MohroCenter m_server;

	private LogRecent m_log;

	private WorkplaceService m_workplace;

	private final String WPC_NAME = "workplace/";

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Sets the class that the SAX XMLReaderFactory loads by default.
		System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

		m_log = new LogRecent(LogLevel.INFO);

		m_server = new MohroCenter();
		m_server.beginWork(this, null);

		m_fbm = new FbmCenter(this);
		m_fbm.setContext(this);
		m_fbm.setTargetPackage(getPackageName());
		m_fbm.setTargetClass(MainPage.class.getName());
		m_fbm.setTargetIcon(R.drawable.notf_holed);

		m_workplace = new WorkplaceService();
		m_workplace.beginWork(this, null);
	}

	@Override
	public void onTerminate()
	{
		m_workplace.terminate();
		m_server.terminate();

		super.onTerminate();
	}

	@Override
	public Object getSystemService(String name)
	{
		// Only the NsStorage service name returns this application; every other name, and null,
		// goes to the platform.
		if(name == null || !name.equals(NsStorage.SYSTEM_SERVICE))
			return super.getSystemService(name);

		return this;
	}

	@Override
	public <T> T require(String name, Class<T> clazz)
	{
		if(name == null)
			return null;

		// Two names resolve to the same FbmCenter. An unknown name returns null, and a mismatched
		// class makes cast throw ClassCastException.
		if(name.equals("mps/c2dm/control"))
			return clazz.cast(m_fbm);

		if(name.equals("mps/fbm/control"))
			return clazz.cast(m_fbm);

		if(name.equals("log/recent"))
			return clazz.cast(m_log);

		if(name.equals("mps/mohro/control"))
			return clazz.cast(m_server);

		if(name.equals("workplace/control"))
			return clazz.cast(m_workplace);

		return null;
	}

	@Override
	public Object call(String path, Object data)
	{
		return null;
	}

	@Override
	public Object beginCall(String path, Object data, End end)
	{
		if(path.equals("mps/c2dm/control"))
			return m_fbm.beginCall(path, data, end);

		if(path.equals("mps/fbm/control"))
			return m_fbm.beginCall(path, data, end);

		if(!path.startsWith(WPC_NAME))
			throw FaultMessage.joinFormat(null, IllegalArgumentException.class, "Path %s does not exist.", path);

		// For example, "workplace/foo" is passed on as "foo".
		return m_workplace.beginCall(path.substring(WPC_NAME.length()), data, end);
	}

	@Override
	public void contCall(String path, Exception error, Object data)
	{
		Log.d("ns", String.format("contCall: %s %s %s", path, error, data));
		// Continuations for other paths are only logged.
		if(path.startsWith(WPC_NAME))
			m_workplace.contCall(path.substring(WPC_NAME.length()), error, data);
	}
}

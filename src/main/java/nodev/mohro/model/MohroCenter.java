/*
 * Runs a small HTTP bridge on a loopback port: beginWork binds the listener and starts a daemon
 * thread whose accept loop serves one connection at a time. Each request answers OPTIONS
 * preflights, or has its body parsed by LsfParser into a JSONObject that is routed to the host
 * NsStorage by a boolean flag and sCallback. The client gets an immediate 200 or 500 and the
 * connection is closed, while results of started calls return through m_ns.contCall rather than
 * over HTTP. terminate closes the listener to end the loop, then joins the thread.
 */
package nodev.mohro.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import nodev.eas.EasService;
import nodev.fault.FaultCause;
import nodev.fault.ns.NsFault;
import nodev.ns.NsStorage;
import nodev.s11n.lsf.LsfJson;
import nodev.s11n.lsf.LsfParser;
import nodev.variant.JsonFault;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpServerConnection;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MohroCenter implements EasService {

	Handler m_handler;
	private NsStorage m_ns;
	List<Object> m_queue = new ArrayList<>(48);


	private ServerSocket m_listener;
	private Thread m_thread;

	public MohroCenter() {
		m_handler = new Handler(Looper.getMainLooper());
		
		try {
			m_listener = new ServerSocket();
		}
		catch (IOException e) {
		}
	}

	/**
	 * Returns 0 without a socket and -1 while it is unbound; after beginWork it is the port the
	 * system chose for the port-0 bind.
	 */
	public int localPort() {
		return m_listener == null ? 0 : m_listener.getLocalPort();
	}

	@Override
	public void beginWork(Object host, End end) {
		m_ns = (NsStorage) host;
		
		try {
			// The page reaches the bridge at http://localhost:<port>/, so it listens there alone.
			m_listener.bind(new InetSocketAddress(InetAddress.getByName("localhost"), 0));
		}
		catch (IOException e) {
		}
		// Bind failures are swallowed, so the thread still starts and its loop ends as soon as
		// accept fails on the unbound socket.
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				mainCycle();
			}
		});
		m_thread.setDaemon(true);
		m_thread.start();
	}

	@Override
	public void terminate() {
		// Closing the listener first makes the blocked accept throw, which ends mainCycle; joining
		// before the close would wait forever.
		try {
			m_listener.close();
			m_thread.join();
		}
		catch (IOException | InterruptedException e) {
			//or log it later
		}
	}

	private void mainCycle() {

		//method cycles until closing of listener socket.
		for (;;) {
			Socket socket;

			try {
				socket = m_listener.accept();
			}
			catch (IOException e) {
				//just quit, there is only two source of IOException:
				//terminate() and sudden error. In both cases we quit.
				break;
			}
			// Each connection is handled to completion on this thread before the next accept.
			try {
				BasicHttpParams params = new BasicHttpParams();
				DefaultHttpServerConnection connection = new DefaultHttpServerConnection();

				connection.bind(socket, params);
				beginDispatch(connection);
			}
			catch (Exception e) {
				//TODO: rewrite this log, it is to early for the log
				Log.e("small-server", "Capture error", e);
				// Reached only when nothing was answered, so the raw socket is closed here; the
				// response writers close the connection themselves.
				try {
					socket.close();
				}
				catch (IOException e1) {
				}
			}
		}
	}

	private void beginDispatch(HttpServerConnection connection)
			throws IOException, HttpException {
		// The body is read fully into packet before the method is examined; packet stays null for
		// requests without an entity.
		HttpRequest request = connection.receiveRequestHeader();
		byte[] packet = null;

		if (request instanceof HttpEntityEnclosingRequest) {
			HttpEntityEnclosingRequest entityRequest = (HttpEntityEnclosingRequest) request;

			connection.receiveRequestEntity(entityRequest);

			HttpEntity entity = entityRequest.getEntity();

			if (entity != null) {
				packet = EntityUtils.toByteArray(entity);

				if (entity.isStreaming()) {
					InputStream content = entity.getContent();

					if (content != null)
						content.close();
				}
			}
		}

		if (request.getRequestLine().getMethod().equals("OPTIONS")) {
			endOptions(connection);
			return;
		}

		// The leading slash is dropped, so a request to /mps/c2dm/control yields the path
		// mps/c2dm/control.
		String path = request.getRequestLine().getUri().substring(1);

		try {
			beginDispatchPacket(connection, path, packet);
		}
		catch (Exception e) {
			// Any parsing or routing failure becomes a 500 whose text comes from FaultCause.
			endDispatch(connection, e, (byte[]) null);
		}
	}

	/**
	 * Writes one response and always closes the connection: a 200 carrying packet if non-null, or
	 * a 500 with the error text, both allowing any origin.
	 */
	static void endDispatch(HttpServerConnection connection, Exception error,
			byte[] packet) {
		try {
			HttpResponse response;

			if (error == null) {
				response = new BasicHttpResponse(HttpVersion.HTTP_1_1,
						HttpStatus.SC_OK, "OK"); //i18n
				response.setHeader("Content-Type", "text/xml; charset=UTF-8");
				response.setHeader("Access-Control-Allow-Origin", "*");

				if (packet != null)
					response.setEntity(new ByteArrayEntity(packet));
			}
			else {
				response = new BasicHttpResponse(HttpVersion.HTTP_1_1,
						HttpStatus.SC_INTERNAL_SERVER_ERROR, "FAIL"); //i18n
				response.setHeader("Content-Type",
						"text/plain; charset=UTF-8");
				response.setHeader("Access-Control-Allow-Origin", "*");
				response.setEntity(new StringEntity(FaultCause.toString(error)));
			}
			connection.sendResponseHeader(response);
			connection.sendResponseEntity(response);
			connection.flush();
		}
		catch (IOException | HttpException e) {
			//TODO: log this
		}
		finally {
			try {
				connection.close();
			}
			catch (IOException e) {
			}
		}
	}

	/**
	 * Answers a preflight by letting any origin POST with a Content-Type header, caching the
	 * answer for 86400 seconds, one day.
	 */
	private static void endOptions(HttpServerConnection connection) {
		try {
			HttpResponse response = new BasicHttpResponse(
					HttpVersion.HTTP_1_1, HttpStatus.SC_OK, "OK"); //i18n //$NON-NLS-2$

			response.setHeader("Access-Control-Allow-Origin", "*");
			response.setHeader("Access-Control-Allow-Headers", "Content-Type");
			response.setHeader("Access-Control-Allow-Methods", "POST");
			response.setHeader("Access-Control-Max-Age", "86400");
			response.setHeader("Access-Control-Allow-Credentials", "true");

			connection.sendResponseHeader(response);
			connection.sendResponseEntity(response);
			connection.flush();
		}
		catch (IOException | HttpException e) {
			//TODO: log
		}
		finally {
			try {
				connection.close();
			}
			catch (IOException e) {
			}
		}
	}

	private void beginDispatchPacket(final HttpServerConnection connection,
			String path, byte[] packet) throws Exception {
		String sCallback = "(empty)";
		JSONObject message;

		if (packet == null)
			// empty messages are allowed
			message = new JSONObject();
		else {
			ByteArrayInputStream istream = new ByteArrayInputStream(packet);
			LsfParser parser = new LsfParser();
			LsfJson sink = new LsfJson();

			parser.pump(istream, sink);
			message = (JSONObject) sink.json();
			// sCallback stays "(empty)" when the key is absent, which throws unknownMethod below
			// whenever the flag is set.
			sCallback = message.optString("sCallback", "(empty)");
		}

		// Without the flag the whole message is the call and its fnAction names where the result
		// goes; with it, sCallback chooses between starting a call from oCallFrame, whose oResult
		// plays fnAction's role, and continuing one.
		if (!message.optBoolean("__f7g9hde5", false)) { // instant/signal message
			final JSONObject action = message.optJSONObject("fnAction");

			m_ns.beginCall(path, message, new NsStorage.End() {

				@Override
				public void endCall(Exception error, Object result) {
					endDispatchPacket(error, action, result);
				}
			});
		}
		else if (sCallback.equals("beginCall")) {
			JSONObject oCallFrame = message.optJSONObject("oCallFrame");

			if (oCallFrame == null)
				oCallFrame = new JSONObject();

			final JSONObject action = oCallFrame.optJSONObject("oResult");

			m_ns.beginCall(path, oCallFrame, new NsStorage.End() {

				@Override
				public void endCall(Exception error, Object result) {
					endDispatchPacket(error, action, result);
				}
			});
		}
		else if (sCallback.equals("contCall")) {
			JSONObject oResult = message.optJSONObject("oCallFrame");

			if (oResult == null)
				oResult = new JSONObject();
			
			// The message itself carries any error, which JsonFault.exception extracts; frame and
			// error go straight to the host.
			Exception error = JsonFault.exception(message);
			
			m_ns.contCall(path, error, oResult);
		}
		else
			throw NsFault.unknownMethod(getClass(), sCallback);

		// The 200 goes out once the call is started or continued, without waiting for its result.
		endDispatch(connection, null, (byte[]) null);
	}

	/**
	 * Routes a finished call to the host via contCall with sMyName as path. A JSONObject result is
	 * sent tagged with action's sMyName and its sCallback if present: action
	 * {sMyName:"a",sCallback:"b"} and result {x:1} give contCall("a", error,
	 * {x:1,sMyName:"a",sCallback:"b"}). With both null the path is empty and null is passed.
	 */
	private void endDispatchPacket(Exception error, JSONObject action, Object result) {
		String sMyName = "";
		JSONObject resultJson = (JSONObject) result;
		
		if (resultJson != null) {

			if (action != null)
				try {
					resultJson.put("sMyName", action.optString("sMyName"));
					String sCallback = action.optString("sCallback", null);

					if (sCallback != null)
						resultJson.put("sCallback", sCallback);
				}
				catch (JSONException e) {
					// checked exceptions are not expected at this point
				}
			action = resultJson;
		}

		// without a result the action itself is passed on
		if (action != null)
			sMyName = action.optString("sMyName");

		m_ns.contCall(sMyName, error, action);
	}

}

package nodev.bureau;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

import nodev.branch.ApcCode;

public final class ExecutorHost implements BureauEvent.Handler {
	private ExecutorService m_agency;
	private BureauEvent.Task m_op;
	private FutureTask<Object> m_future;
	// Each posted event keeps the tail of the call it ends, as a new call may begin before it arrives.
	private final Map<BureauEvent, ApcCode.Tail> m_tails = new ConcurrentHashMap<>();

	public static ExecutorHost create(ExecutorService service) {
		return new ExecutorHost(service);
	}

	private ExecutorHost(ExecutorService service) {
		m_agency = service;
	}

	public void setEventTask(BureauEvent.Task op) {
		m_op = op;
	}

	/**
	 * setEventTask must run first; completion is posted through m_op.
	 */
	public void beginCall(Callable<Object> command, final ApcCode.Tail tail) {
		// done() runs on the executor's thread after success, failure or cancellation, so the
		// outcome is reposted through m_op instead of calling the tail here.
		m_future = new FutureTask<Object>(command) {
			@Override
			protected void done() {
				endCall(this, tail);
			}
		};
		m_agency.execute(m_future);
	}

	private void endCall(FutureTask<Object> future, ApcCode.Tail tail) {
		Object payload = null;
		Exception exception = null;
		try {
			// get() does not block here, because done() runs only once the task has finished.
			payload = future.get();
		} catch (InterruptedException e) {
			exception = e;
		} catch (ExecutionException e) {
			exception = e;
			// report the task's own exception rather than the wrapper
			if (e.getCause() != null && e.getCause() instanceof Exception) {
				exception = (Exception) e.getCause();
			}
		} catch (CancellationException e) {
			exception = e;
		} catch (Exception e) {
			exception = e;
		}
		BureauEvent event = BureauEvent.create();
		event.setException(exception);
		event.setPayload(payload);
		m_tails.put(event, tail);
		m_op.post(event);
	}

	@Override
	public void handleEvent(BureauEvent event) {
		// Runs where m_op delivers; clearing a finished m_future makes a later cancel() do nothing,
		// while a call begun since this event was posted keeps its own.
		if (m_future != null && m_future.isDone()) {
			m_future = null;
		}
		m_tails.remove(event).contCall(event.exception(), event.payload());
	}
	
	
	public void cancel() {
		if (m_future != null) {
			m_future.cancel(true);
		}
	}
	
	public BureauEvent.Handler eventHandler() {
		return this;
	}
}

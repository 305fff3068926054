/*
 * Carries an exception and a payload from the code that posts it, through a Task, to the Handler
 * that the task delivers to.
 */
package nodev.bureau;

public final class BureauEvent {
	private Exception m_exception;
	private Object m_payload;

	public static BureauEvent create() {
		return new BureauEvent();
	}

	public interface Handler {
		public void handleEvent(BureauEvent event);
	}

	/**
	 * Passes every event it receives on to its task's post, so one task's handler can feed a
	 * second task.
	 */
	private static final class Reposter implements Handler {

		Task m_task;

		public Reposter(Task task) {
			m_task = task;
		}

		@Override
		public void handleEvent(BureauEvent event) {
			m_task.post(event);
		}

	}

	public interface Task {
		public void setHandler(Handler handler);

		public Handler handler();

		public void post(BureauEvent event);
	}

	public void setException(Exception exception) {
		this.m_exception = exception;
	}

	public Exception exception() {
		return m_exception;
	}

	public void setPayload(Object payload) {
		this.m_payload = payload;
	}

	public Object payload() {
		return m_payload;
	}

	public static Handler makeReposter(Task task) {
		return new Reposter(task);
	}
}

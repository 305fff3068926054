/*
 * Posts each event to its agency as a message; the agency then calls this task's handler with that
 * event.
 */
package nodev.bureau;

public final class DroidHandlerTask implements BureauEvent.Task {
	private DroidHandlerAgency m_agency;
	/**
	 * Package-visible because the agency reads it when the message is handled, not when the event
	 * is posted.
	 */
	BureauEvent.Handler m_handler;

	public static DroidHandlerTask create(DroidHandlerAgency agency) {
		DroidHandlerTask task = new DroidHandlerTask();
		task.m_agency = agency;
		return task;
	}

	@Override
	public void setHandler(BureauEvent.Handler handler) {
		m_handler = handler;
	}

	@Override
	public BureauEvent.Handler handler() {
		return m_handler;
	}

	@Override
	public void post(BureauEvent event) {
		m_agency.obtainTaskMessage(this, event).sendToTarget();
	}
}

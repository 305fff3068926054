package nodev.bureau;

import android.os.Handler;
import android.os.Message;

public final class DroidHandlerAgency extends Handler {
	private static final int MESSAGE_TASK = 1;

	public static DroidHandlerAgency create() {
		return new DroidHandlerAgency();
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages with any other what value are ignored.
		if (msg.what == MESSAGE_TASK) {
			DroidHandlerTask task = (DroidHandlerTask) msg.obj;
			task.m_handler.handleEvent(task.m_event);
		}
	}

	/**
	 * The event is stored on the task before the message is obtained, because handleMessage reads
	 * it back from the task.
	 */
	Message obtainTaskMessage(DroidHandlerTask task, BureauEvent event) {
		task.m_event = event;
		return obtainMessage(MESSAGE_TASK, task);
	}
}

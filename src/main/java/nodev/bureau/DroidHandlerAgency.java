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
			Object[] posted = (Object[]) msg.obj;
			((DroidHandlerTask) posted[0]).m_handler.handleEvent((BureauEvent) posted[1]);
		}
	}

	/**
	 * Each message carries its own event, so events posted before the first is handled all arrive.
	 */
	Message obtainTaskMessage(DroidHandlerTask task, BureauEvent event) {
		return obtainMessage(MESSAGE_TASK, new Object[] { task, event });
	}
}

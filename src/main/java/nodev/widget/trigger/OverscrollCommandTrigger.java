package nodev.widget.trigger;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;

import nodev.hid.selector.SelectorOperator;
import nodev.responder.ResponderCenter;
import nodev.responder.ResponderCommand;

/**
 * A widget for swipe-refresh-layout which works as commander.
 */
public final class OverscrollCommandTrigger implements SwipeRefreshLayout.OnRefreshListener {

  private ResponderCenter m_center;
  private SelectorOperator m_operator;
  private Handler m_uiAgency;
  private Runnable m_action;
  private SwipeRefreshLayout m_srl;
  private ResponderCommand m_topCommand;

  public OverscrollCommandTrigger(ResponderCenter center) {
    m_center = center;
    m_action = new Runnable() {
      @Override
      public void run() {
        if (m_srl != null) {
          m_srl.setRefreshing(false);
        }
      }
    };
  }

  /**
   * Sets the receiver of commands.
   * @param node target node.
   * @return self.
   */
  public OverscrollCommandTrigger responderNode(SelectorOperator node) {
    m_operator = node;
    return this;
  }

  /**
   * Gets the receiver of commands.
   * @return responder node.
   */
  public SelectorOperator getResponderNode() {
    return m_operator;
  }

  /**
   * Sets the command to send.
   * @param command target command.
   * @return self.
   */
  public OverscrollCommandTrigger topCommand(ResponderCommand command) {
    m_topCommand = command;
    return this;
  }

  /**
   * The method which should be called when handled scroll view pulled down.
   * @return false if failed.
   */
  public boolean triggerPullDown() {
    // The command goes to whatever node and command are set at the time of the call. Both must be
    // set beforehand.
    return m_center.handleCommand(m_operator, this, m_topCommand);
  }

  /**
   * Unbinds self from swipe refresh layout.
   * @param srl target layout.
   * @param trigger of layout.
   */
  public static void dismount(SwipeRefreshLayout srl, OverscrollCommandTrigger trigger) {
    // Only the layout this trigger is mounted on is unbound. A dismount with any other layout, or
    // a null trigger, does nothing.
    if (trigger != null && trigger.m_srl == srl) {
      trigger.m_srl = null;
      srl.setEnabled(false);
      srl.setRefreshing(false);
      srl.setOnRefreshListener(null);
    }
  }

  /**
   * Binds self to swipe refresh layout.
   * @param srl target layout.
   * @param trigger to be attached.
   * @param uiAgency of application.
   */
  public static void mount(SwipeRefreshLayout srl, OverscrollCommandTrigger trigger, Handler uiAgency) {
    // A trigger that is already mounted is not rebound; it must be dismounted first. The same
    // trigger cannot serve two layouts at once.
    if (trigger != null && trigger.m_srl == null) {
      srl.setOnRefreshListener(trigger);
      srl.setEnabled(true);
      trigger.m_srl = srl;
      // onRefresh posts to this handler, so a refresh can only come after mount has supplied it.
      trigger.m_uiAgency = uiAgency;
    }
  }

  @Override
  public void onRefresh() {
    // The indicator is cleared after 670 ms whatever the command returns. It is not tied to when
    // the command completes.
    triggerPullDown();
    /* stops the refresh indicator after a short delay, if still mounted. */
    m_uiAgency.postDelayed(new Runnable() {
      @Override
      public void run() {
        // m_srl is read again when the runnable runs, so a dismount during the delay leaves the
        // unbound layout alone.
        if (m_srl != null) {
          m_srl.setRefreshing(false);
        }
      }
    }, 670);
  }
}

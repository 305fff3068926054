/*
 * Exposes one AbarPagesArbiter as an RPC service whose commands are JSON objects. beginCall first
 * lets NsDroid move the call onto the handler's thread, then picks an operation by the "sCallback"
 * member. For "displayOver" and "displayInstead" it resolves the page at "sPagePath" through the
 * given NsStorage and hands it to the arbiter, with a tail that answers the caller when the page
 * leaves; "revertBack" answers at once. joinBack must be called before beginCall or clean, which
 * use the arbiter without a null check.
 */
package nodev.widget.frame;

import android.os.Handler;

import nodev.fault.GeneralFault;
import nodev.fault.ns.NsFault;
import nodev.ns.NsDroid;
import nodev.ns.NsStorage;
import nodev.widget.frame.decoration.DecorationSensor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A RPC interface for the pages stacker. One service object controls one
 * {@link AbarPagesArbiter}, i.e. one stack.
 * 
 * @see AbarPagesArbiter
 */
public final class AbarPagesArbiterNs implements NsStorage, DecorationSensor {

   public static final String FQN_CONTROL = "widget/frame/abar-pages/control";

   public static AbarPagesArbiterNs create(NsStorage ns) {
      return new AbarPagesArbiterNs(ns);
   }
   /**
    * Sets the arbiter controlled by this service.
    */
   public void joinBack(AbarPagesArbiter b) {
      this.m_back = b;
   }
   /**
    * Sets the handler on whose thread the calls are served.
    */
   public void setUiAgency(Handler uiAgency) {
      this.m_uiAgency = uiAgency;
   }
   @Override
   public void invalidateDecoration(Object invoker) {
      if (this.m_back != null) {
         this.m_back.invalidateDecoration(invoker);
      }
   }
   public void clean() {
      this.m_back.clean();
   }
   @Override
   public Object beginCall(String command, Object params, NsStorage.End callbackTail) {
      // When this returns true the call has been handed on to the handler thread and is served
      // there, so nothing more is done on this thread.
      if (NsDroid.beginCallInHandlerThread(this.m_uiAgency, this, command, params, callbackTail)) {
         return null;
      }
      try {
         JSONObject args = (JSONObject) params;
         String cbid = args.getString("sCallback");
         if (cbid.equals("displayOver")) {
            return beginDisplayOver(args, callbackTail);
         }
         if (cbid.equals("displayInstead")) {
            return beginDisplayInstead(args, callbackTail);
         }
         if (cbid.equals("revertBack")) {
            return revertBack(args, callbackTail);
         }
         // Any other "sCallback" value ends the call with an unknown-method fault instead of
         // throwing.
         callbackTail.endCall(NsFault.unknownMethod(getClass(), cbid), null);
      } catch (JSONException e) {
         callbackTail.endCall(e, null);
      } catch (GeneralFault.MisuseException e) {
         callbackTail.endCall(e, null);
      }
      return null;
   }
   @Override
   public Object call(String command, Object params) {
      return null;
   }
   @Override
   public void contCall(String command, Exception asyncError, Object asyncFeed) {
   }
   @Override
   public <T> T require(String path, Class<T> hint) {
      return null;
   }

   private AbarPagesArbiterNs(NsStorage ns) {
      this.m_ns = ns;
   }
   private Object beginDisplayOver(JSONObject params, final NsStorage.End returnTail)
         throws JSONException, GeneralFault.MisuseException {
      // interface definition
      String path = params.getString("sPagePath");
      // optJSONObject gives null when "oContext" is absent, so the page then gets a null context.
      final JSONObject context = params.optJSONObject("oContext");

      // instance cast
      PagesStack.Page page = this.m_ns.require(path, PagesStack.Page.class);
      // A path that does not resolve to a Page throws an incorrect-cast fault before the arbiter
      // is touched, so the stack stays unchanged.
      if(page == null) {
         throw NsFault.incorrectCast(getClass(), "sPagePath", path, PagesStack.Page.class);
      }
      
      this.m_back.beginDisplayOver(page, context, new PagesStack.End() {
         @Override
         public void endDisplay(Exception fault, boolean wholeStale, Object pageContext) {
            // Runs when the arbiter ends this page's display. The reply carries the page's last
            // context and whether the whole stay is over, and "fStatus" is set only when no fault
            // came in. A JSON failure while building the reply becomes the fault passed on.
            JSONObject reply = null;
            try {
               reply = new JSONObject();
               reply.put("oContext", pageContext);
               reply.put("fIsFinal", wholeStale);
               if(fault == null) {
                  reply.put("fStatus", true);
               }
            } catch (JSONException e) {
               fault = e;
            }
            returnTail.endCall(fault, reply);
         }
      });
      return null;
   }
   private Object beginDisplayInstead(JSONObject params, final NsStorage.End returnTail)
         throws JSONException, GeneralFault.MisuseException {
      // interface definition
      String path = params.getString("sPagePath");
      final JSONObject context = params.optJSONObject("oContext");

      // instance cast
      PagesStack.Page page = this.m_ns.require(path, PagesStack.Page.class);
      if(page == null) {
         throw NsFault.incorrectCast(getClass(), "sPagePath", path, PagesStack.Page.class);
      }
      
      // Builds the same reply shape as displayOver, but this tail fires when this page is itself
      // replaced or popped.
      this.m_back.beginDisplayInstead(page, context, new PagesStack.End() {
         @Override
         public void endDisplay(Exception fault, boolean wholeStale, Object pageContext) {
            JSONObject reply = null;
            try {
               reply = new JSONObject();
               reply.put("oContext", pageContext);
               reply.put("fIsFinal", wholeStale);
               if(fault == null) {
                  reply.put("fStatus", true);
               }
            } catch (JSONException e) {
               fault = e;
            }
            returnTail.endCall(fault, reply);
         }
      });
      return null;
   }
   private Object revertBack(JSONObject params, NsStorage.End callbackTail)
         throws JSONException {
      // The long is narrowed to int. A negative value counts back from the top, so -1 with three
      // pages reverts to position 2, removing only the top page.
      int move = (int) params.getLong("nPosOrDelta");
      this.m_back.revertBack(move);
      JSONObject remote = new JSONObject();
      remote.put("fStatus", true);
      // The reply is sent after the stack has changed; the tails of removed pages have already run
      // inside revertBack.
      callbackTail.endCall(null, remote);
      return null;
   }
   
   private NsStorage m_ns;
   private Handler m_uiAgency;
   private AbarPagesArbiter m_back;
}

package nodev.widget.frame;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import java.util.ArrayList;

import nodev.hid.selector.SelectorOperator;
import nodev.widget.frame.decoration.Decoration;
import nodev.widget.frame.decoration.DecorationComposer;
import nodev.widget.menu.MenuComposer;

/**
 * Attached to hosting activity and manages action bar and a stack of pages.
 *
 * The hosting activity is set via {@link #setActivity(Activity)} and forwards its back key,
 * options menu and activity result events to this arbiter.
 */
public final class AbarPagesArbiter implements PagesStack {
    /** See {@link AbarPagesArbiter#drainingBehaviour(DrainingBehaviour)}. */
   public enum DrainingBehaviour {
      /**
       * POP_PAGE behaves the same as leaving the behaviour null: the root page is popped like any
       * other.
       */
      POP_PAGE, KEEP_PAGE, KEEP_PAGE_AND_MOVE_TO_BACK
   }
   
   /**
    * Normal menu is optional. It is composed after the menu of the top page, if that page
    * implements MenuComposer.
    */
   public void setNormalMenu(MenuComposer normal) {
      this.m_normalMenu = normal;
   }
   /**
    * Operator consulted for selected options items before the top page.
    */
   public void setOperator(SelectorOperator operator) {
      this.m_operator = operator;
   }
   public void setActivity(Activity activity) {
      this.m_host = activity;
   }
   public Activity activity() {
      return this.m_host;
   }
   /**
    * Sets what happens when the stack is reverted down to its root.
    */
   public AbarPagesArbiter drainingBehaviour(DrainingBehaviour behaviour) {
      this.m_drainingBehaviour = behaviour;
      return this;
   }
   /**
    * Clean the stack. The tails of the dropped pages are not invoked.
    */
   public void clean() {
      // Child 0 is the placeholder and is kept. Every page view above it is dropped.
      this.m_back.setDisplayedChild(0);
      int n = this.m_back.getChildCount();
      if (n > 1) {
         this.m_back.removeViews(1, n - 1);
      }
      // Fresh slots are created and the old ones are dropped, so no tail runs.
      this.m_slots = new ArrayList<Slot>(32);
      this.m_depth = 0;
      invalidateDecoration(this);
   }
   public View currentView() {
      // Returns null on an empty stack, even though the placeholder is showing.
      if (this.m_depth == 0) {
         return null;
      }
      return this.m_back.getChildAt(this.m_back.getDisplayedChild());
   }
   public View constructView(ViewGroup parent) {
      // Must be called before any stack operation, because every method uses m_back.
      this.m_back = new ViewAnimator(parent.getContext());
      /* placeholder view shown while the stack is empty */
      this.m_back.addView(new View(parent.getContext()));
      return this.m_back;
   }
   public void onBackPressed() {
      if (this.m_depth == 0) {
         return;
      }
      revertBack(this.m_depth - 1); // draining handled by revertBack
   }
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Only results for the MODAL_ACTIVITY request code are handled, and only after a modal page
      // has been shown.
      if (this.m_atopActivity == null || requestCode != MODAL_ACTIVITY) {
         return;
      }
      this.m_atopActivity.acceptResult(resultCode, data);
      // set aside the old slot
      int pos = this.m_depth - 1;
      Slot s = this.m_slots.get(pos);
      // The modal page is taken to be the top slot. Only its over tail is told, with the final
      // context and wholeStale true.
      Object newContext = s.m_page.updateContext(s.m_context);
      End tail = s.m_overTail;
      s.clean();
      // The modal page added no view, so popping the slot needs no view switch.
      this.m_depth = pos;
      if (tail != null) {
         tail.endDisplay(null, true, newContext);
      }
   }

   public boolean onCreateOptionsMenu(Menu menu) {
      if (this.m_depth != 0) {
         // The top page composes its items first, and the normal menu is appended after them.
         Slot s = this.m_slots.get(this.m_depth - 1);
         if (s.m_page instanceof MenuComposer) {
            ((MenuComposer) s.m_page).constructMenu(this, menu);
         }
      }
      
      if (this.m_normalMenu != null) {
         this.m_normalMenu.constructMenu(this, menu);
      }
      return true;
   }
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == android.R.id.home) {
         // handle virtual 'Home' button behaviour for 'up navigation'
         onBackPressed();
         return true;
      }

      if (this.m_operator != null) {
         // the global operator takes precedence over the top page
         if (this.m_operator.choose(this, item)) {
            return true;
         }
      }

      // From here on, an item counts as handled whenever a page is shown, whatever the page does
      // with it.
      if (this.m_depth == 0) {
         return false;
      }
      Slot s = this.m_slots.get(this.m_depth - 1);
      if (s.m_page instanceof SelectorOperator) {
         // let the top page handle it
         ((SelectorOperator) s.m_page).choose(s.m_page, item);
      }
      return true;
   }
   public void invalidateDecoration(Object invoker) {
      // m_host must be set by this point, since it is used for the menu and the action bar.
      this.m_host.invalidateOptionsMenu();
      
      // hide the home button while at most one page is shown
      if (this.m_depth < 2) {
         this.m_host.getActionBar().setDisplayHomeAsUpEnabled(false);
         this.m_host.getActionBar().setHomeButtonEnabled(false);
      } else {
         this.m_host.getActionBar().setDisplayHomeAsUpEnabled(true);
      }
      
      if (this.m_depth == 0) {
         // A null title makes DecorationImpl fall back to the activity title.
         this.m_decoration.setTitle(null);
      } else {
         Slot s = this.m_slots.get(this.m_depth - 1);
         if (s.m_page instanceof DecorationComposer) {
            ((DecorationComposer) s.m_page).constructDecoration(this, this.m_decoration);
         }
      }
   }
   @Override
   public void beginDisplayOver(Page p, Object context, End overTail) {
      // re-use the (unused) slot left by previous trips
      Slot s;
      // Slots from m_depth upward are cleared leftovers. The list only grows, until clean()
      // replaces it.
      if (this.m_depth < this.m_slots.size()) {
         s = this.m_slots.get(this.m_depth);
      } else {
         s = new Slot();
         this.m_slots.add(s);
      }

      // store the current context of the page being covered
      if (this.m_depth > 0) {
         Slot prev = this.m_slots.get(this.m_depth - 1);
         // The covered page's context is saved so its view can be rebuilt with Direction.BACKWARD
         // later.
         prev.m_context = prev.m_page.updateContext(prev.m_context);
      }
      s.m_page = p;
      s.m_context = context;
      // m_overContext keeps the context the page was pushed with, and the over tail later receives
      // it.
      s.m_overContext = context;
      s.m_overTail = overTail;

      View v;

      if (p instanceof ModalActivity) {
         ModalActivity atop = (ModalActivity) p;
         
         // hand the context to the activity
         atop.navigate(context);
         
         // A modal page takes a slot but no view. The decoration is not refreshed on this path.
         this.m_host.startActivityForResult(atop.getIntent(), MODAL_ACTIVITY);
         
         this.m_atopActivity = atop;
         ++this.m_depth;
         // normally the activity does not yield any concrete view
         return;
      } else {
         v = p.constructView(this.m_back, Direction.FORWARD, context);
      }

      // The count is raised before the decoration refresh, so the new page is treated as the top.
      ++this.m_depth;
      displayView(v);

      // callback aware APIs
      invalidateDecoration(this);
   }
   @Override
   public void beginDisplayInstead(Page p, Object context, End insteadTail) {
      // Does nothing on an empty stack. The tail passed in is then never called.
      if (this.m_depth == 0) {
         return;
      }
      Slot s = this.m_slots.get(this.m_depth - 1);

      // take the final context of the replaced page
      Object oldContext = s.m_page.updateContext(s.m_context);
      // The slot keeps its over tail and over context, so the replacement still answers the
      // original displayOver caller.
      End tail = s.m_insteadTail;

      // The view is built before the slot is overwritten.
      View v = p.constructView(this.m_back, Direction.INSTEAD, context);
      s.m_page = p;
      s.m_context = context;
      s.m_insteadTail = insteadTail;

      displayView(v);

      if (tail != null) {
         tail.endDisplay(null, false, oldContext);
      }

      // callback aware APIs
      invalidateDecoration(this);
   }
   @Override
   public void revertBack(int pos) {
      if (pos < 0) {
         // A negative pos counts back from the top. With 5 pages, -2 gives 3, which keeps three
         // pages.
         pos += this.m_depth; // negative delta count
      }
      if (pos < 0) {
         // Clamped, so with 5 pages -9 means pop all.
         pos = 0; // at lowest
      }
      if (pos >= this.m_depth) {
         return; // outside range and self
      }

      boolean nodrain;

      // check if the draining to zero intended
      if (pos == 0 && shouldSimulateDraining()) {
         // With only the root left, a KEEP mode never pops it. Only the draining is simulated.
         if (1 >= this.m_depth) { // simulation no more than itself
            simulateDraining();
            return;
         }
         nodrain = true;
         // Reverting to zero in a KEEP mode stops at the root page.
         pos = 1; // keep the root page, draining is simulated at the end
      } else {
         nodrain = false;
      }

      // clean leftover
      int a = this.m_depth - 1;
      // Slots above pos are closed from the top down, and their tails fire before the view switch.
      // The instead tail gets wholeStale true and the over tail gets false.
      if (a > pos) {
         do {
            Slot leaf = this.m_slots.get(a);
            // update the context
            leaf.m_context = leaf.m_page.updateContext(leaf.m_context);
            // kill the object
            if (leaf.m_insteadTail != null) {
               leaf.m_insteadTail.endDisplay(null, true, leaf.m_context);
            }
            if (leaf.m_overTail != null) {
               leaf.m_overTail.endDisplay(null, false, leaf.m_overContext);
            }
            leaf.clean();
         } while (--a > pos);
      }

      /* handle the lowest removed slot, its tails are invoked after the view is switched */
      Slot s = this.m_slots.get(pos);
      Object oldContext = s.m_page.updateContext(s.m_context);
      End tail1 = s.m_insteadTail;
      Object oldOverContext = s.m_overContext;
      End tail2 = s.m_overTail;
      s.clean();
      // m_depth is updated and the view switched before the tails run, so they see the new
      // depth.
      this.m_depth = pos;
      if (this.m_depth == 0) {
         // show the placeholder view
         this.m_back.setDisplayedChild(0);
      } else {
         Slot prev = this.m_slots.get(this.m_depth - 1);
         displayView(prev.m_page.constructView(this.m_back, Direction.BACKWARD, prev.m_context));
      }

      if (tail1 != null) {
         tail1.endDisplay(null, true, oldContext);
      }
      if (tail2 != null) {
         tail2.endDisplay(null, true, oldOverContext);
      }

      // callback aware APIs
      invalidateDecoration(this);

      // Draining is simulated only after tails and decoration have settled.
      if (nodrain) {
         simulateDraining();
      }
   }

   /** Helper method to place and show the view. */
   private void displayView(View v) {
      // Views of covered, replaced and popped pages are dropped; a page builds its view again when
      // it is shown.
      for (int i = this.m_back.getChildCount() - 1; i > 0; i--) {
         if (this.m_back.getChildAt(i) != v) {
            this.m_back.removeViewAt(i);
         }
      }
      // A page may return a view that is already a child. Adding it again would throw, so it is
      // shown by index instead.
      if (v.getParent() == this.m_back) {
         this.m_back.setDisplayedChild(this.m_back.indexOfChild(v));
      } else {
         this.m_back.addView(v);
         this.m_back.setDisplayedChild(this.m_back.getChildCount() - 1);
      }
   }
   private boolean shouldSimulateDraining() {
      // A null behaviour is treated like POP_PAGE.
      return this.m_drainingBehaviour != null
            && this.m_drainingBehaviour != DrainingBehaviour.POP_PAGE; // nothing special for this
   }
   private void simulateDraining() {
      if (this.m_drainingBehaviour == DrainingBehaviour.KEEP_PAGE) {
         return;
      }

      if (this.m_drainingBehaviour == DrainingBehaviour.KEEP_PAGE_AND_MOVE_TO_BACK) {
         // moveTaskToBack(true) moves the task even when this activity is not its root.
         this.m_host.moveTaskToBack(true);
      }
   }

   private final int MODAL_ACTIVITY = 8301;
   private Activity m_host;
   private SelectorOperator m_operator;
   /**
    * MenuComposer callback
    */
   private MenuComposer m_normalMenu;
   private DrainingBehaviour m_drainingBehaviour;
   private Decoration m_decoration = new DecorationImpl();

   private ArrayList<Slot> m_slots = new ArrayList<Slot>(32);
   private int m_depth; // number of pages on the stack

   private ModalActivity m_atopActivity;

   /**
    * Animator holding the page views; child 0 is a placeholder.
    */
   private ViewAnimator m_back;

   private class DecorationImpl implements Decoration {
      @Override
      public void setTitle(String text) {
         if (text == null || text.length() == 0) {
            m_host.getActionBar().setTitle(m_host.getTitle());
         } else {
            m_host.getActionBar().setTitle(text);
         }
      }
   }
   private static class Slot {
      public void clean() {
         m_page = null;
         m_overContext = null;
         m_context = null;
         m_overTail = null;
         m_insteadTail = null;
      }
      public Page m_page;
      public End m_insteadTail;
      public End m_overTail;
      public Object m_overContext;
      public Object m_context;
   }
}

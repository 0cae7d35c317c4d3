package com.zalnoto.sis.client.dialogs;

import java.awt.Point;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * Scrolls the viewport of a JScrollPane down one pixel at a time, wrapping back to the top
 * when the end of the view is passed.
 */
class ScrollThread extends Thread {
   private JScrollPane mScrollPane = null;

   /** The delay in milliseconds between one-pixel scroll steps. */
   private int mSpeed = 0;

   /** True if the scroll action is queued, false if it isn't. */
   private boolean updateScheduled = false;

   public ScrollThread (JScrollPane pane, int speed) {
      mScrollPane = pane;
      mSpeed = speed;
   }

   public void run () {
      try {
         for ( ; ; ) {
            // Scroll the view down by one pixel.
            if (updateScheduled == false) {

               // The flag is set before queuing, so at most one scroll step waits on the event
               // thread. If that thread is slower than mSpeed, steps are skipped, not piled up.
               updateScheduled = true;

               SwingUtilities.invokeLater(new Runnable () {
                  public void run () {
                     JViewport viewport = mScrollPane.getViewport();
                     Point pos = viewport.getViewPosition();
                     pos.y++;
                     viewport.setViewPosition(pos);
                     // Wrap around
                     if (viewport.getViewSize().height < pos.y)
                        pos.y = 0;
                     viewport.setViewPosition(pos);
                     updateScheduled = false;
                  }
               });
            } else {
               System.err.println("skipped");
            }
            // Interrupting the thread ends the loop through the catch below; nothing else stops
            // it.
            sleep(mSpeed);
         }
      } catch (Exception e) {}
   }
}

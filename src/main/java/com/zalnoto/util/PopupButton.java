package com.zalnoto.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A toggle button that shows its popup menu below itself while it is pressed in.
 * Pressing it again, or the popup going away, lets the button out.
 */
public class PopupButton extends JToggleButton
{
    private JPopupMenu mPopup;

    public PopupButton(String pText, JPopupMenu pPopup)
    {
        super(pText);
        mPopup = pPopup;

        addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (isSelected())
                    mPopup.show(PopupButton.this, 0, getHeight());
                else
                    mPopup.setVisible(false);
            }
        });

        mPopup.addPopupMenuListener(new PopupMenuListener()
        {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
            {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
            {
                // a click on this button that closes the popup lets the button out itself
                if (getMousePosition() == null)
                    setSelected(false);
            }

            public void popupMenuCanceled(PopupMenuEvent e)
            {
            }
        });
    }
}

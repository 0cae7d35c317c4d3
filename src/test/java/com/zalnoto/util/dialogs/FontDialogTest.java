/*
 * Checks that FontDialog takes an action whose command is "Ok" as OK even when that string is a
 * different object from the literal.
 */
package com.zalnoto.util.dialogs;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.ActionEvent;

import org.junit.jupiter.api.Test;

/** Needs a display (Xvfb). */
class FontDialogTest
{
	@Test
	void okIsTakenWhicheverStringCarriesIt()
	{
		FontDialog dialog = new FontDialog(null, "Font", null);
		// new String makes a separate instance, so a comparison with == would not match it, while
		// equals would.
		dialog.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, new String("Ok")));
		assertFalse(dialog.wasCancelled());
		dialog.dispose();
	}
}

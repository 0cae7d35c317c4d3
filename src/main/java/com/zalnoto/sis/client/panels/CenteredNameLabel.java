package com.zalnoto.sis.client.panels;

import java.awt.Graphics;

import javax.swing.JLabel;

/**
 * A custom label that can split two parts (seperated by a comma)
 * and display each part on a seperate line.
 */
class CenteredNameLabel extends JLabel
{
  /**
   * This replaces the label's painting entirely. "Smith,John" draws "Smith" on the first line and
   * "John" on the second. Only the first comma splits, and nothing is trimmed.
   */
  public void paint(Graphics g)
  {
    String text = getText();

    if (text.length() == 0) return;

    String lastName = text;
    String firstName = "";

    int commaPlace = text.indexOf(',');

    if (commaPlace != -1) {
      lastName = text.substring(0, commaPlace);
      firstName = text.substring(commaPlace+1, text.length());
    }

    if (lastName.length() > 0) drawCenteredString(g, lastName, 0);
    if (firstName.length() > 0) drawCenteredString(g, firstName, 1);
  }

  private void drawCenteredString(Graphics g, String string, int line)
  {
    int stringWidth = g.getFontMetrics().stringWidth(string);
    int compWidth = getBounds().width;
    int lineHeight = g.getFontMetrics().getMaxAscent() + g.getFontMetrics().getMaxDescent();

    // The baseline of line n is (n+1) line heights down. An ascent of 12 and a descent of 4 give
    // baselines at 16 and 32.
    g.drawString(string, compWidth/2-stringWidth/2, (line+1)*lineHeight);
  }
}

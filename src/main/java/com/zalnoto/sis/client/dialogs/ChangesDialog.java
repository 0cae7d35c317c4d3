/*
 * Shows support/changes.txt in a read-only scrolling text area with an OK button. The constructor
 * builds everything itself, reading the file line by line, and then calls structure().
 */
package com.zalnoto.sis.client.dialogs;

import com.zalnoto.sis.client.SISClient;
import com.zalnoto.util.dialogs.GBDialog;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The ChangesDialog shows the recent changes read from the changes file.
 */
public class ChangesDialog extends GBDialog {

  private static final String cChangesLoc = "support/changes.txt";

  /**
   * Constructs a ChangesDialog with a parent frame.
   * The parent frame is set so the dialog may be centered over the SISClient.
   */
  public ChangesDialog(SISClient client) {
    super(client, "Recent Changes", true);
    JTextArea changes = new JTextArea(23, 55);
    changes.setEditable(false);
    changes.setBackground(super.getBackground());

    try {
      // The path is relative, so it resolves against the process's working directory.
      BufferedReader reader = new BufferedReader(new FileReader(cChangesLoc));

      new JScrollPane(changes).setPreferredSize(changes.getPreferredSize());
      setWeight(100, 100);
      setFill(GridBagConstraints.BOTH);
      setInsets(new Insets(3, 3, 3, 3));
      addLast(new JScrollPane(changes));

      // readLine strips line endings, so each line gets a newline added back.
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        changes.append(line + '\n');
      }
      
      // OK is placed under the text only after the whole file has been read.
      JButton ok = new JButton("OK");
      setWeight(100, 0);
      setFill(GridBagConstraints.NONE);
      addLast(ok);

      ok.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          dispose();
        }
      });
      getRootPane().setDefaultButton(ok);
      
    }
    catch (FileNotFoundException fnfe) {
      changes.setText("Cannot find changes.txt");
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
    }

    structure();
  }
}

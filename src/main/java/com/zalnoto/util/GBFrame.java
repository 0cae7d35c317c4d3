/*
 * Builds a frame whose content pane uses GridBagLayout, placing components with a moving grid
 * cursor kept in one shared GridBagConstraints. addNext puts a component at the cursor and moves
 * right by its width. addLast does the same, then starts a new row at column 0. The setters change
 * fill, weight, insets and similar values for every later add until changed again or cleared by
 * resetGBC.
 */
package com.zalnoto.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class GBFrame extends StructuredFrame {
  /**
   * Reused for every add; GridBagLayout stores its own copy at add time, so later edits here
   * affect only later components.
   */
  private GridBagConstraints mGbc;
  private Container mContent;

  public GBFrame() {
      super();
      mContent = getContentPane();
      mContent.setLayout(new GridBagLayout());
      mGbc = new GridBagConstraints();
      mGbc.gridx = 0;
      mGbc.gridy = 0;
    }
   
  public GBFrame(String pTitle) {
      super(pTitle);
      mContent = getContentPane();
      mContent.setLayout(new GridBagLayout());
      mGbc = new GridBagConstraints();
      mGbc.gridx = 0;
      mGbc.gridy = 0;
    }

  public void addNext(Component pComponent, 
                            int pWidth, 
                            int pHeight) {
      mGbc.gridwidth = pWidth;
      mGbc.gridheight = pHeight;
      mContent.add(pComponent, mGbc);
      mGbc.gridx = mGbc.gridx + pWidth;
    }
    
  public void addNext(Component pComponent) {
      addNext(pComponent, 1, 1);
    }
    
  public void addLast(Component pComponent) {
      addLast(pComponent, 1, 1);
    }
    
  public void addLast(Component pComponent, int pWidth, int pHeight) {
      addNext(pComponent, pWidth, pHeight);
      // The row advances by one whatever pHeight is, so a taller component overlaps the next row's
      // cells.
      mGbc.gridy = mGbc.gridy + 1;
      mGbc.gridx = 0;
    } 

  public void setWeight(int pWeightX, int pWeightY) {
      mGbc.weightx = pWeightX;
      mGbc.weighty = pWeightY;
    }

  public void setFill(int pFill) {
      mGbc.fill = pFill;
    }

  public void setIPad(int pIPadX, int pIPadY) {
      mGbc.ipadx = pIPadX;
      mGbc.ipady = pIPadY;
    }

  public void setInsets(Insets pInsets) {
      mGbc.insets = pInsets;
    }

  public void setAnchor(int pAnchor) {
      mGbc.anchor = pAnchor;
    }

  public void up() {
      mGbc.gridy = mGbc.gridy - 1;
    } 

  public void down() {
      mGbc.gridy = mGbc.gridy + 1;
    } 

  public void left() {
      // From column 0 this gives -1, the value of GridBagConstraints.RELATIVE.
      mGbc.gridx = mGbc.gridx - 1;
    } 

  public void right() {
      mGbc.gridx = mGbc.gridx + 1;
    } 

  /**
   * Also returns the cursor to 0,0, so the next add starts at the top-left cell again.
   */
  public void resetGBC() {
    mGbc.gridx = 0;
    mGbc.gridy = 0;
    mGbc.gridwidth = 1;
    mGbc.gridheight = 1;
    mGbc.weightx = 0;
    mGbc.weighty = 0;
    mGbc.anchor = GridBagConstraints.CENTER;
    mGbc.fill = GridBagConstraints.NONE;
    mGbc.ipadx = 0;
    mGbc.ipady = 0;
    mGbc.insets = new Insets( 0,0,0,0 );
    }
}

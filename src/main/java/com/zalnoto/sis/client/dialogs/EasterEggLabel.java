/*
 * Paints a black credits panel from a fixed array of strings, one row per entry. Each entry is
 * split on '|': a lone token is drawn as centred white text, while a type followed by a colour
 * field and optional text selects a rule, a full bar, a half bar or coloured centred text. paint
 * redraws every row on each call, and getPreferredSize sizes the label so all rows fit within the
 * width of the about image.
 */
package com.zalnoto.sis.client.dialogs;

import com.zalnoto.util.SimpleStringTokenizer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JLabel;

class EasterEggLabel extends JLabel {
   
   // author, line, fill, halffill, font, text, cline
   private final String[] mLines = new String[]{
         "",
         "",
         "",
         "",
         "",
         "",
         "",
         "",
         "",
         "",
         "",
         "",
         "line|0",
         "halffill|0",
         "fill|0",
         "text|0|Hello, World!",
         "",
         "",
         "SIS was written by...",
         "text|8|Alex Smith (devone)",
         "and",
         "text|12|Sam Taylor (devtwo)",
         "",
         "authors|0",
         "",
         "cline|0",
         "we probably had too much fun writing it...",
         "i should probably be working on bugs and such now, since i have to send",
         "an installer to the guys soon. oh well, this is fun",
         "/sigh/",
         "",
         "line|0",
         "",
         "thanks to all the musicians that kept us going, gosh it would have been",
         "so boring if it was quiet the whole time",
         "VAST, incubus, RHCP, daft punk",
         "chemical brothers, crystal method",
         "astral projection, disturbed, delerium",
         "all you 80s fools (all of you, seriously)",
         "kmfdm (mdfmk), underworld",
         "anything techno that doesn't sound bad",
         "staind, (hed)p.e., dmb, u2",
         "ah forget it, there's too many",
         "",
         "line|0",
         "",
         "maybe some shout outs are in order...",
         "",
         "",
         "yo robin, you're the voolest",
         "",
         "mom, look here's your shout out.",
         "and no. i will not turn down the music",
         "",
         "text|10|I Love you Pat!",
         "",
         "Buddy, thanks for everything...",
         "",
         "Lee, you still haven't called me!",
         "",
         "word up jrz.",
         "",
         "max, stop smilin'",
         "",
         "da brains da man",
         "",
         "mom... i'll clean the kitchen, chill",
         "",
         "all our other friends, peace.",
         "",
         "line|0",
         "",
         "screen resolution. . .  +1?!",
         "",
         "line|3",
         "",
         "what'd you think i did, sold em all?",
         "",
         "line|3",
         "",
         "ah man. i got my leg like, bent around and stuck",
         "under the armrest of my chair. one second.",
         "",
         "line|3",
         "",
         "there's something wrong with my video card.",
         "",
         "line|3",
         "",
         "wrud",
         "",
         "line|3",
         "",
         "it's broken",
         "do we need one?",
         "yes",
         "want me to write one?",
         "",
         "line|3",
         "",
         "our hot friends got off at scott road.",
         "",
         "line|3",
         "",
         "^...",
         "",
         "line|3",
         "",
         "everybody give KW a hug",
         "",
         "line|3",
         "",
         "stupid mac",
         "",
         "line|3",
         "",
         "we could do it in 1.2",
         "",
         "line|3",
         "",
         "come visit uglyville sometime",
         "",
         "line|3",
         "",
         "what's 50?!?!",
         "",
         "line|3",
         "",
         "i hate root beer but i'll drink it",
         "",
         "line|3",
         "",
         "unf! /root beer hits freeway/",
         "",
         "line|3",
         "",
         "text|r|burr burr",
         "",
         "line|3",
         "",
         "text|0|kl",
         "",
         "line|0",
         "",
         "stand by...",
         "...",
         "...",
         "...",
         "...",
         "...",
         "...",
         "...",
         "...",
         "...",
         "...",
         "...",
         "...",
         "9AM!?!?!?!",
         "line|0",
         "",
         "ssh, don't tell anyone",
         "line|0",
         "",
         "sam loves friendo",
         "line|0",
         "",
         "i'm a whiney little bitch"
      };
   
   /**
    * Used both for painting and for measuring row height in getPreferredSize, so the two agree on
    * the size of a row.
    */
   private final Font mFont = new Font("Arial", Font.BOLD, 11);
   /**
    * Cached after the first computation; the array and the font are final, so the size does not
    * change.
    */
   private Dimension mPreferredSize = null;
      
   private Vector parseLine(String line){
      Vector vec = new Vector();
      SimpleStringTokenizer st = new SimpleStringTokenizer(line, '|');
      while (st.hasMoreTokens()){
         vec.add(st.nextToken());
      }
      return vec;
   }
   
   public void paint(Graphics g){
      
      g.setFont(mFont);
      // Row height is the font's maximum ascent plus maximum descent with no leading, so rows sit
      // edge to edge.
      int lineHeight = g.getFontMetrics().getMaxAscent() + g.getFontMetrics().getMaxDescent();
      // Width of the last centred string, used by cline entries; before any text is drawn it
      // equals the full label width.
      int lastStrWidth = getSize().width;
      g.setColor(Color.black);
      g.fillRect(0, 0, getSize().width, getSize().height);
      
      for (int x=0; x<mLines.length; x++){
         Vector lineVec = parseLine(mLines[x]);
         // lineY is the text baseline of row x; with a row height of 14, entry 2 gets baseline 42.
         int lineY = lineHeight * (x+1);
         int yInterval = lineHeight;
         
         if (lineVec.size() >= 2){
            String type = lineVec.get(0).toString();
            String colorId = lineVec.get(1).toString();
            // A random colour is picked first and kept only when the colour field is "r". Any
            // other field must parse as an integer index into mColors, or parsing throws.
            Color color = mColors[(int)(Math.random() * (mColors.length-1))];
            if (!colorId.equals("r"))
               color = mColors[Integer.parseInt(colorId)];
            
            // A fill entry covers its whole row, from lineY minus the row height down to lineY,
            // and a halffill entry covers only the top half of the row; font and authors entries
            // draw nothing.
            g.setColor(color);
            // Rules sit 5 pixels above the baseline, so with baseline 42 the line runs across the
            // full width at y 37.
            if (type.equals("line"))                     
               g.drawLine(0, lineY-5, getSize().width, lineY-5);
               
            else if (type.equals("cline"))
            {
               // Centres a rule as wide as the previous text; for a 300-pixel label and a
               // 100-pixel string, w is 100 and the rule runs from x 100 to x 200.
               int w = (getSize().width / 2) - (lastStrWidth / 2);
               g.drawLine(w, lineY-5, w + lastStrWidth, lineY-5);
            }
            else if (type.equals("fill"))
               g.fillRect(0, lineY - lineHeight, getSize().width, lineHeight);
               
            else if (type.equals("halffill"))
               g.fillRect(0, lineY - lineHeight, getSize().width, lineHeight / 2);
               
            else if (type.equals("font")) {
            }
            else if (type.equals("text"))
               lastStrWidth = centerString(g, lineVec.get(2).toString(), lineY);
            
            else if (type.equals("authors")) {
            }
         } else if (lineVec.size() == 1){
            // A single token is plain text drawn in white; an empty token draws nothing and leaves
            // a blank row.
            String str = lineVec.get(0).toString();
            g.setColor(Color.white);
            if (str.length() > 0) {
               lastStrWidth = centerString(g, str, lineY);
            }
         }
      }
   }
   
   public Dimension getPreferredSize(){
      if (mPreferredSize == null){
         FontMetrics fm = getGraphics().getFontMetrics(mFont);
         int lineHeight = fm.getMaxAscent() + fm.getMaxDescent();
         // Height gives one row per entry, matching the baseline spacing in paint, so the last
         // entry's baseline falls on the bottom edge.
         mPreferredSize = new Dimension(AboutDialog.cImageWidth, mLines.length * lineHeight);
      } 
      return mPreferredSize;
   }

   /**
    * Returns the measured width so paint can store it for a later cline. The x position is half
    * the label width minus half the string width, e.g. 150 - 100 = 50 for a 200-pixel string on a
    * 300-pixel label.
    */
   public int centerString(Graphics g, String s, int y){
      int strWidth = g.getFontMetrics().stringWidth(s);
      g.drawString(s, (getSize().width / 2) - (strWidth/2), y);
      return strWidth;
   }
   
   /**
    * Indexed by the colour field of typed entries.
    */
   private static final Color[] mColors = new Color[]{
         Color.white,
         Color.blue,
         Color.cyan,
         Color.darkGray,
         Color.gray,
         Color.green,
         Color.lightGray,
         Color.magenta,
         Color.orange,
         Color.pink,
         Color.red, 
         Color.black,
         Color.yellow
      };
}

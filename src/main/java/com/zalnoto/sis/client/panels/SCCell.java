/*
 * Groups a picture label, a name label, a student and its photo into one plain record with public
 * fields.
 */
package com.zalnoto.sis.client.panels;

import com.zalnoto.sis.Student;

import java.awt.Image;

import javax.swing.JLabel;

class SCCell {
	public JLabel mPic = null;
	public CenteredNameLabel mName = null;
	public Student mStudent = null;
	public Image mPhoto = null;
}

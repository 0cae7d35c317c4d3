package com.zalnoto.sis;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;
import com.sun.jimi.core.filters.Gray;
import com.sun.jimi.core.util.GraphicsUtils;
import com.zalnoto.sis.client.GeneralManager;
import com.zalnoto.sis.client.SISClient;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * The options of an export of data (and images), as the Export Data and Images
 * dialog sets them; saved to and opened from a listings .dat file.
 * <br><br>
 * The data file is mExportDir/mFilename with the fields mFields (Field, index -1
 * for the classes) separated by mDelim. With mExportImages each student's photo
 * is written into mExportDir (or mSeparateImageDir when mSeparateImageDirEnabled)
 * in mImageFormat, scaled down to fit mResX x mResY, gray unless mColor. The
 * image keeps the photo's name unless mRenameImages; then it is named
 * mText1 + Field #1 + mText2 + Field #2 [+ sequence number] + mText3, where
 * mField1 / mField2 are indexes into the dialog's field list (0 for none, then
 * the field names that do not start with "Unknown:") and the sequence number
 * starts at mPadSeqStart, padded with zeros to mPadSeqDigits digits.
 */
public class ExportOptions {
	/**
	 * The data file and, unless mSeparateImageDirEnabled, the images are written here; validate
	 * rejects null or blank.
	 */
	public String mExportDir = "";
	public String mFilename = "export.txt";
	public char mDelim = ',';
	public Vector mFields = new Vector();
	public boolean mExportImages = false;
	public String mImageFormat = "JPG";
	public int mResX = 480;
	public int mResY = 640;
	public boolean mColor = true;
	public boolean mRenameImages = false;
	public String mText1 = "";
	public int mField1 = 0;
	public String mText2 = "";
	public int mField2 = 0;
	public String mText3 = "";
	public boolean mAddSequenceNum = false;
	public int mPadSeqDigits = 4;
	public int mPadSeqStart = 1;
	public boolean mSeparateImageDirEnabled = false;
	public String mSeparateImageDir = "";

	private SISClient mClient = null;
	/** gives the photos and the field names (the client's, set by setClient) */
	GeneralManager mGeneralManager = null;

public ExportOptions() {
}

/** options of a plain data export to the given file, all fields when pFields is null */
public ExportOptions(String pFilename, Vector pFields) {
	File file = new File(pFilename);
	// A bare file name has no parent, which leaves mExportDir null; validate then asks for the
	// directory.
	mExportDir = file.getParent();
	mFilename = file.getName();
	mFields = pFields;
}

public void setClient(SISClient pClient) {
	mClient = pClient;
	// Must be called before exportImage or getFieldValue, which use mGeneralManager without a null
	// check.
	mGeneralManager = pClient.getSession().getGeneralManager();
}

public Vector getFields() {
	return mFields;
}

public String getExportDataFilePath() {
	return new File(mExportDir, mFilename).getPath();
}

/** tells the user what is missing and returns false if the options cannot be exported */
public boolean validate() {
	String error = null;
	if (mExportDir == null || mExportDir.trim().equals("")) {
		error = "Please choose the export directory.";
	} else if (mFilename == null || mFilename.trim().equals("")) {
		error = "Please enter the data filename.";
	} else if (mFields.size() == 0) {
		error = "Please insert the fields to export.";
	} else if (mExportImages && (mResX <= 0 || mResY <= 0)) {
		error = "Please enter the maximum width and height of the images.";
	} else if (mExportImages && mSeparateImageDirEnabled && mSeparateImageDir.trim().equals("")) {
		error = "Please choose the separate image directory.";
	}
	if (error != null) {
		JOptionPane.showMessageDialog(mClient, error, "Export", JOptionPane.ERROR_MESSAGE);
		return false;
	}
	return true;
}

/**
 * Writes one student's photo into the export (image) directory.
 * @param pPhoto the photo's file name (the Photo field).
 * @param pIndex the student's number in the export, from 0.
 * @param pRS the student's row (Field index i in column i+1), or null.
 */
public void exportImage(String pPhoto, int pIndex, ResultSet pRS) {
	if (!mExportImages || pPhoto == null || pPhoto.equals("")) {
		return;
	}
	try {
		URL url = mGeneralManager.getPhotoURL(pPhoto);
		if (url == null) {
			return;
		}
		// a missing photo gives the "not found" picture: nothing to export
		File photo = new File(url.getPath());
		if (!photo.exists() || !photo.getName().equals(new File(pPhoto).getName())) {
			return;
		}

		String name;
		if (mRenameImages) {
			// A field number of 0 adds nothing, so with both fields 0 and empty texts the name is
			// only the sequence number, if any.
			name = mText1 + getFieldValue(mField1, pRS) + mText2 + getFieldValue(mField2, pRS);
			if (mAddSequenceNum) {
				// Numbers from mPadSeqStart in export order; with start 1, index 4 and 4 digits
				// this gives "0005".
				name += padNumber(mPadSeqStart + pIndex, mPadSeqDigits);
			}
			name += mText3;
		} else {
			name = photo.getName();
			// "> 0" leaves a name starting with its only dot whole; "a.b.jpg" loses just ".jpg"
			// and becomes "a.b".
			if (name.lastIndexOf('.') > 0) {
				name = name.substring(0, name.lastIndexOf('.'));
			}
		}
		// Every image gets the format as a lower-case extension, renamed or not, e.g. "JPG" gives
		// ".jpg".
		name += "." + mImageFormat.toLowerCase();

		String dir = mExportDir;
		if (mSeparateImageDirEnabled) {
			dir = mSeparateImageDir;
		}

		Image image = Jimi.getImage(photo.getPath());
		if (image == null) {
			return;
		}
		// The sizes below are -1 until the image has loaded.
		GraphicsUtils.waitForImage(image);
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		// Only shrinks, never enlarges, keeping the proportions: 1000x500 into 480x640 scales by
		// min(0.48, 1.28) to 480x240.
		if (width > mResX || height > mResY) {
			float scale = Math.min(mResX / (float)width, mResY / (float)height);
			// At least 1 pixel each way, so a very thin photo still scales.
			image = image.getScaledInstance(Math.max(1, Math.round(width * scale)),
					Math.max(1, Math.round(height * scale)), Image.SCALE_SMOOTH);
		}
		if (!mColor) {
			image = Toolkit.getDefaultToolkit().createImage(
					new FilteredImageSource(image.getSource(), new Gray()));
		}
		// The scaled or gray image is produced lazily and must be complete before it is written.
		GraphicsUtils.waitForImage(image);
		Jimi.putImage(image, new File(dir, name).getPath());
	} catch (RemoteException re) {
		re.printStackTrace();
	} catch (SQLException se) {
		se.printStackTrace();
	} catch (JimiException je) {
		je.printStackTrace();
	}
}

/** the value of the dialog's field number pField (0 for none) in the row */
private String getFieldValue(int pField, ResultSet pRS) throws RemoteException, SQLException {
	if (pField <= 0 || pRS == null) {
		return "";
	}
	String[] fieldNames = mGeneralManager.getFieldNames();
	int count = 0;
	// Name 0 is skipped and the "Unknown:" names are not counted; e.g. names [x, "Name",
	// "Unknown:3", "Grade"] with pField 2 read column 4.
	for (int i = 1; i < fieldNames.length; i++) {
		if (fieldNames[i].indexOf("Unknown:") != 0) {
			count++;
			if (count == pField) {
				String value = pRS.getString(i + 1);
				if (value == null) {
					return "";
				}
				// Slashes become '-' so the value stays one file name and cannot add a directory
				// level.
				return value.trim().replace('/', '-').replace('\\', '-');
			}
		}
	}
	// A field number past the last counted name gives no text.
	return "";
}

private static String padNumber(int pNumber, int pDigits) {
	// Pads the digits only, then adds the sign: (-7, 3) gives "-007"; a number already that long
	// is unchanged.
	String number = Integer.toString(Math.abs(pNumber));
	while (number.length() < pDigits) {
		number = "0" + number;
	}
	if (pNumber < 0) {
		number = "-" + number;
	}
	return number;
}

/**
 * The write order is the file format; open reads the same order, so both must change together.
 */
public void save(File file) throws FileNotFoundException {
	FileOutputStream fileOut = new FileOutputStream(file);
	try {
		DataOutputStream dataOut = new DataOutputStream(new BufferedOutputStream(fileOut));
		dataOut.writeUTF(mExportDir);
		dataOut.writeUTF(mFilename);
		dataOut.writeChar(mDelim);
		dataOut.writeBoolean(mExportImages);
		dataOut.writeUTF(mImageFormat);
		dataOut.writeInt(mResX);
		dataOut.writeInt(mResY);
		dataOut.writeBoolean(mColor);
		dataOut.writeBoolean(mRenameImages);
		dataOut.writeUTF(mText1);
		dataOut.writeInt(mField1);
		dataOut.writeUTF(mText2);
		dataOut.writeInt(mField2);
		dataOut.writeUTF(mText3);
		dataOut.writeBoolean(mAddSequenceNum);
		dataOut.writeInt(mPadSeqDigits);
		dataOut.writeInt(mPadSeqStart);
		dataOut.writeBoolean(mSeparateImageDirEnabled);
		dataOut.writeUTF(mSeparateImageDir);
		// The fields are kept only by index, -1 for the classes; open gets the names back from
		// pFieldNames.
		dataOut.writeInt(mFields.size());
		for (int i = 0; i < mFields.size(); i++) {
			dataOut.writeInt(((Field)mFields.elementAt(i)).getIndex());
		}
		dataOut.flush();
	} catch (IOException ex) {
		ex.printStackTrace();
	} finally {
		try {
			fileOut.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}

/**
 * Reads the options that save wrote.
 * @param pFieldNames the field names, to name the fields read.
 * @return these options.
 */
public ExportOptions open(File file, String[] pFieldNames) throws IOException {
	FileInputStream fileIn = new FileInputStream(file);
	try {
		DataInputStream dataIn = new DataInputStream(new BufferedInputStream(fileIn));
		mExportDir = dataIn.readUTF();
		mFilename = dataIn.readUTF();
		mDelim = dataIn.readChar();
		mExportImages = dataIn.readBoolean();
		mImageFormat = dataIn.readUTF();
		mResX = dataIn.readInt();
		mResY = dataIn.readInt();
		mColor = dataIn.readBoolean();
		mRenameImages = dataIn.readBoolean();
		mText1 = dataIn.readUTF();
		mField1 = dataIn.readInt();
		mText2 = dataIn.readUTF();
		mField2 = dataIn.readInt();
		mText3 = dataIn.readUTF();
		mAddSequenceNum = dataIn.readBoolean();
		mPadSeqDigits = dataIn.readInt();
		mPadSeqStart = dataIn.readInt();
		mSeparateImageDirEnabled = dataIn.readBoolean();
		mSeparateImageDir = dataIn.readUTF();
		int count = dataIn.readInt();
		mFields = new Vector();
		for (int i = 0; i < count; i++) {
			int index = dataIn.readInt();
			// -1 is the classes column, written by save.
			if (index == -1) {
				mFields.addElement(new Field("Classes", -1, -1, true, null));
			} else {
				// Each saved index must still be within pFieldNames, or the read fails with an
				// index exception.
				mFields.addElement(new Field(pFieldNames[index], index, index, true, null));
			}
		}
	} catch (IOException ioe) {
		ioe.printStackTrace();
		// Rethrown after printing; the fields read before the failure have already replaced the
		// current options.
		throw ioe;
	} finally {
		fileIn.close();
	}
	return this;
}
}

/*
 * Reads a text file line by line into a list of rows, where each row is a Vector of the tokens
 * SimpleStringTokenizer yields for the given delimiter.
 */
package com.zalnoto.io;

import com.zalnoto.util.SimpleStringTokenizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Create a delimited file parser that generates a vector of vectors. <p>
 */
public class DelimitedFile {
	/**
	 * Rows are never cleared, so a second open call appends that file's lines after the first
	 * file's rows.
	 */
	private Vector mRows = new Vector();
	
	public Vector getRows() {
		return mRows;
	}
	
	public Vector getRow(int index) {
		return (Vector) mRows.get(index);
	}
	
	public void open(String fileName, char delimiter) throws FileNotFoundException, IOException {
		BufferedReader reader = new BufferedReader(new FileReader(new File(fileName).toString()));
		while (reader.ready()) {
			Vector values = new Vector();

			String line = reader.readLine();
			SimpleStringTokenizer tok = new SimpleStringTokenizer(line, delimiter);
			while (tok.hasMoreTokens()) {
				values.add(tok.nextToken());
			}
			// Every line read is added as one row, even if it yields no tokens, so row indexes
			// follow the line order.
			mRows.add(values);
		}
		reader.close();
	}

}

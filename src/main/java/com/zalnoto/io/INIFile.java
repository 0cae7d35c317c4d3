/*
 * Holds INI data as a map from section name to Section, where each Section maps keys to values.
 * open parses [name] headers and key=value lines into this map, getSection and getKeyValue read
 * from it, and save writes it back. Because HashMaps are used, save writes sections and keys in no
 * guaranteed order, and comments or blank lines from the source file are not kept.
 */
package com.zalnoto.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A utility class to read and write INI files.
 */
public class INIFile {
	public class Section {
		public String mName = "";
		public HashMap mKeys = new HashMap();
		
		public Section(String sectionName) {
			mName = sectionName;			
		}
		
		public String getKeyValue(String key, String def) {
			Object value = mKeys.get(key);
			if (value != null)
				return value.toString();
			return def;		
		}
		
		public String getKeyValueSurrounded(String key, String def, String prefix, String suffix) {
			String s = getKeyValue(key, def);
			// Stripping is skipped whenever the result equals def, including when a stored value
			// happens to equal def.
			if (s.equals(def)) 
				return s;
			
			// For example, the value "\"abc\"" with prefix and suffix "\"" becomes abc; each affix
			// is removed only if present.
			if (s.startsWith(prefix)) {
				s = s.substring(prefix.length(), s.length());
			}
			if (s.endsWith(suffix)) {
				s = s.substring(0, s.length()-suffix.length());
			}
			return s;
		}
		
		public void setKey(String key, String value) {
			mKeys.put(key, value);			
		}

		public void add(HashMap keys) {
			mKeys.putAll(keys);
		}
	}

	private HashMap mSections = new HashMap();
	
	public void open(String fileName) throws FileNotFoundException, IOException {
		BufferedReader reader = new BufferedReader(new FileReader(new File(fileName).toString()));
		Section section = null;
		while (reader.ready()) {
			String line = reader.readLine();
			line = line.trim();
			// A trimmed line such as "[Paths]" starts a section; if the same name appears again, a
			// new empty Section replaces the earlier one and its keys.
			if (line.startsWith("[") && line.endsWith("]")) {
				String sectionName = line.substring(1, line.length()-1);
				section = new Section(sectionName);
				mSections.put(sectionName, section);
				continue;
			} else if(line.length() > 0 && section != null) {
				// The split is at the first '=', so "a=b=c" gives key a and value b=c; a repeated
				// key overwrites the earlier value.
				int pos = line.indexOf('=');
				if (pos == -1) {
					System.out.println("Syntax error in INI");
					continue;
				}
				String key = line.substring(0, pos);
				key = key.trim();
				String value = line.substring(pos + 1, line.length());
				value = value.trim();
				section.setKey(key, value);
			}
		}
		reader.close();
	}
	
	public void save(String fileName) throws IOException {
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));
		Section section = null;
		Iterator iterator = mSections.keySet().iterator();
		while (iterator.hasNext()) {
			section =  (Section) mSections.get(iterator.next());
			String temp = "[" + section.mName + "]";
			writer.write(temp, 0, temp.length());
			writer.newLine();
			Iterator iterator2 = section.mKeys.keySet().iterator();
			while (iterator2.hasNext()) {
				Object key = iterator2.next();
				String value = section.mKeys.get(key).toString();
	 			temp = key.toString() + "=" + value;
				writer.write(temp, 0, temp.length());
				writer.newLine();
			}
			// A blank line follows each section's keys, so sections in the output are separated by
			// one empty line.
			writer.newLine();
		}
		writer.close();				
	}
	
	/**
	 * A missing section is created and stored, so a lookup for an absent group adds an empty
	 * section that save will later write as a bare header.
	 */
	public Section getSection(String name) {
		Object o = mSections.get(name);
		if (o == null) {
			o = new Section(name);
			mSections.put(name, o);
		}
		return (Section) o;
	}
	
	public String getKeyValue(String group, String key, String def) {
		Section section = getSection(group);
		return section.getKeyValue(key, def);
	}
	
}

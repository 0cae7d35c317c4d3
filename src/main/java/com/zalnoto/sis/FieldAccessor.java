/*
 * Reads one value of a Student as text, or replaces it.
 */
package com.zalnoto.sis;

interface FieldAccessor {
  String get(Student st);
  void change(Student st, String newValue) throws NotCheckedOutException;
}

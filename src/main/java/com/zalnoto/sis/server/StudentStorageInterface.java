/*
 * Adapts the student calls of SISDatabase to the StorageInterface that ManagerImpl works through.
 * Each method casts its arguments and makes one database call, so an identity or criteria that is
 * not an Integer, or an item that is not a Student, fails with a ClassCastException.
 */
package com.zalnoto.sis.server;

import com.zalnoto.sis.AlreadyExistsException;
import com.zalnoto.sis.DoesNotExistException;
import com.zalnoto.sis.Field;
import com.zalnoto.sis.IdentityList;
import com.zalnoto.sis.Manageable;
import com.zalnoto.sis.Student;

/**
 * Reads and writes students through the <code>SISDatabase</code>.
 * A student's identity is its IDENT (an <code>Integer</code>); the criteria
 * of the ordered look-ups is the index of the field to sort by.
 */
public class StudentStorageInterface implements StorageInterface {

    SISDatabase mDatabase;

    public StudentStorageInterface(SISDatabase database) {
        mDatabase = database;
    }

    public IdentityList getIdentities() {
        // With no criteria the identities are sorted by last name, ascending.
        return new IdentityList(mDatabase.getStudentIdents(Field.cLAST_NAME.getIndex(), true));
    }

    public IdentityList getIdentities(Object criteria, boolean forward) {
        return new IdentityList(mDatabase.getStudentIdents(((Integer) criteria).intValue(), forward));
    }

    public IdentityList getIdentities(Manageable sample) {
        // With a sample but no sort field, -1 is passed as the field index.
        return new IdentityList(mDatabase.getStudentIdents((Student) sample, -1, true));
    }

    public IdentityList getIdentities(Manageable sample, Object criteria, boolean forward) {
        return new IdentityList(mDatabase.getStudentIdents((Student) sample, ((Integer) criteria).intValue(), forward));
    }

    public boolean exists(Object identity) {
        try {
            // Only whether this look-up throws matters; its result is dropped, and
            // DoesNotExistException becomes false.
            mDatabase.getStudentForQuery(((Integer) identity).intValue());
            return true;
        } catch (DoesNotExistException e) {
            return false;
        }
    }

    public Manageable retrieve(Object identity) throws DoesNotExistException {
        return mDatabase.getStudent(((Integer) identity).intValue());
    }

    public Manageable[] retrieveMultiple(IdentityList identities) throws DoesNotExistException {
        // The whole identity list goes to the database in a single call.
        return mDatabase.getStudents(identities);
    }

    public void replace(Manageable item) throws DoesNotExistException {
        mDatabase.modifyStudent((Student) item);
    }

    public Object add(Manageable item) throws AlreadyExistsException {
        // Whatever the database returns is handed back as the new student's identity.
        return mDatabase.addStudent((Student) item);
    }

    public void delete(Object identity) throws DoesNotExistException {
        mDatabase.deleteStudent(((Integer) identity).intValue());
    }
}

/*
 * Keeps User objects in a map from identity to user, filled from SISDatabase when the object is
 * built. Lookups are served from the map, while replace, add and delete change the database and
 * the map together. The owner-scoped getIdentities methods return null, and retrieveMultiple
 * always throws DoesNotExistException.
 */
package com.zalnoto.sis.server;

import com.zalnoto.sis.AlreadyExistsException;
import com.zalnoto.sis.DoesNotExistException;
import com.zalnoto.sis.IdentityList;
import com.zalnoto.sis.Manageable;
import com.zalnoto.sis.User;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UserStorageInterface implements StorageInterface {

    SISDatabase mDatabase;

    Map mUsers;

    public UserStorageInterface(SISDatabase database) {
        mDatabase = database;
        mUsers = new HashMap();

        // The map returned by getUsers becomes the cache and replaces the empty HashMap made just
        // above.
        mUsers = mDatabase.getUsers();
    }

    public IdentityList getIdentities(Object criteria, boolean forward) {
        // criteria and forward are ignored; the result holds every identity in the map's key
        // order.
        return new IdentityList(mUsers.keySet().toArray());
    }

    public IdentityList getIdentities() {
        return new IdentityList(mUsers.keySet().toArray());
    }

    public IdentityList getIdentities(Manageable owner) {
        return null;
    }

    public IdentityList getIdentities(Manageable owner, Object criteria, boolean forward) {
        return null;
    }

    public boolean exists(Object identity) {
        return mUsers.containsKey(identity);
    }

    public Manageable retrieve(Object identity) throws DoesNotExistException {
        if (exists(identity)) {
            return (Manageable) mUsers.get(identity);
        } else {
            throw new DoesNotExistException();
        }
    }

    public Manageable[] retrieveMultiple(IdentityList identities) throws DoesNotExistException {
        throw new DoesNotExistException();
    }

    public void replace(Manageable item) throws DoesNotExistException {
        Object identity = item.getIdentity();
        
        // Keyed on the item's own identity, so an unknown identity is rejected rather than added.
        if (exists(identity)) {
            mUsers.put(identity, item);
            mDatabase.modifyUser((User) item);
        } else {
            throw new DoesNotExistException();
        }
    }

    public Object add(Manageable item) throws AlreadyExistsException {
        // a user name is taken once (logins compare names ignoring case)
        Iterator users = mUsers.values().iterator();
        while (users.hasNext()) {
            if (((User) users.next()).getUsername().equalsIgnoreCase(((User) item).getUsername())) {
                throw new AlreadyExistsException();
            }
        }
        // The database assigns the identity, which is then set on the user and used as its map
        // key.
        Object identity = mDatabase.addUser((User) item);
        ((User) item).setIdentity(identity);
        
        mUsers.put(identity, item);
        return identity;
    }

    public void delete(Object identity) throws DoesNotExistException {
        if (exists(identity)) {
            // Removed from the database first, using the cached User, and then from the map.
            mDatabase.removeUser((User) mUsers.get(identity));
            mUsers.remove(identity);
        } else {
            throw new DoesNotExistException();
        }
    }
}

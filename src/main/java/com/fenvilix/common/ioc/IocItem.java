package com.fenvilix.common.ioc;

/**
 * Item class used to store objects in the IOC
 */
public class IocItem {

    public String name;
    public Object object;
    public Class itemClass;

    /**
     * Constructor
     * 
     * @param name
     *            alias name
     */
    public IocItem(String name, Object object, Class clas) {
        this.name = name;
        this.object = object;
        this.itemClass = clas;
    }

    /**
     * Checks wheter the objects equal
     * 
     * Only the names are compared
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (getClass() != obj.getClass())
            return false;
        final IocItem other = (IocItem) obj;
        // Identity is the name alone, so a probe built with a null object and class matches the
        // stored entry.
        if (getName() == null) {
            if (other.getName() != null)
                return false;
        } else if (!getName().equals(other.getName()))
            return false;
        return true;
    }

    /**
     * Checks wheter or the object has been instantiated in the IOC
     * 
     * @return boolean true if the object exists, otherwise false
     */
    public boolean exists() {
        // False for an entry registered by class until getObject runs, and again after
        // resetObject.
        return (object != null ? true : false);
    }

    /**
     * Returns the name of the IOC item
     * 
     * @return name name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the object assoicated with the IOC item
     * 
     * @return object if created, otherwise, it gets created
     * @throws IocException
     *             exception
     */
    public Object getObject() {
        // Creates the instance once through the class's no-argument constructor and keeps it.
        // Access and instantiation failures become IocException "CreationError". With no class, a
        // null object is returned as is.
        if (object == null && itemClass != null) {
            try {
                object = itemClass.newInstance();
            } catch (IllegalAccessException e) {
                throw new IocException("CreationError", e);
            } catch (InstantiationException e) {
                throw new IocException("CreationError", e);
            }
        }
        return object;
    }

    /**
     * Returns the hashcode for the name
     */
    @Override
    public int hashCode() {
        final int PRIME = 21;
        int result = 1;
        // Depends on the name only, matching equals; for a null name the result is 21.
        result = PRIME * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    /**
     * Resets the current object in the IOC, calling the object will reinitialize
     */
    public void resetObject() {
        object = null;
    }
}

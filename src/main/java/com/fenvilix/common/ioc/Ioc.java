package com.fenvilix.common.ioc;

import java.util.Vector;

/**
 * Holds obejcts for the life of the application - and returns them.
 */
public class Ioc {

    /**
     * Created lazily by getInstance and kept for the life of the process; the public constructor
     * still allows separate containers.
     */
    public static Ioc _instance = null;
    /**
     * Holds IocItem entries keyed by name only. add rejects a second entry with the same name and
     * set replaces it, so each name appears at most once. Lookups scan the whole list through
     * indexOf.
     */
    public Vector items = new Vector();

    /**
     * Constructs an IOC
     */
    public Ioc() {

    }

    /**
     * Returns an instance of the IOC
     * 
     * @return IOC
     */
    public synchronized static Ioc getInstance() {
        if (_instance == null)
            _instance = new Ioc();
        return _instance;
    }

    /**
     * Adds an instance to the IOC. Throws if an item with the same name
     * already exists.
     * 
     * @param obj
     *            obj to add, if null, nothing occurs
     */
    public void add(Object obj) {
        if (obj == null)
            return;
        // A Class is registered under its own name and instantiated on first get. Any other object
        // is registered under its runtime class name, so it is not found through an interface or
        // superclass.
        if (obj instanceof Class)
            add(((Class) obj), obj);
        else
            add(obj.getClass(), obj);
    }

    /**
     * Clears the IOC of all items
     */
    public synchronized void clear() {
        items.clear();
    }

    /**
     * Checks wheter or not an object exists in the IOC
     * 
     * @param clazz
     *            class whose name is the alias
     * @return true if exists, otherwise false
     */
    public boolean exists(Class clazz) {
        return exists(clazz.getName());
    }

    /**
     * Returns an object from the IOC
     * 
     * @param clazz
     *            class whose name is the alias
     * @return object if found, otherwise exception
     */
    public Object get(Class clazz) {
        return get(clazz.getName());
    }

    /**
     * Removes an item from the IOC
     * 
     * @param clazz
     *            clazz
     */
    public void remove(Class clazz) {
        remove(clazz.getName());
    }

    /**
     * Resets the object in the IOC
     * 
     * @param clazz
     *            clazz
     */
    public void reset(Class clazz) {
        reset(clazz.getName());
    }

    /**
     * Sets an object into the IOC
     * 
     * @param clazz
     *            class, if initialized, will be set, otherwise will create one
     *            on first use
     */
    public void set(Object clazz) {
        if (clazz == null)
            return;
        if (clazz instanceof Class)
            set(((Class) clazz), clazz);
        else
            set(clazz.getClass(), clazz);
    }

    /**
     * Checks wheter or not an object exists in the IOC
     * 
     * @param name
     *            alias name
     * @return true if exists, otherwise false
     */
    public synchronized boolean exists(String name) {
        // The probe carries only the name, which is all IocItem.equals compares. An entry added as
        // a Class reports false here until get has created its instance.
        int itemIdx = items.indexOf(new IocItem(name, null, null));
        if (itemIdx == -1)
            return false;
        else
            return ((IocItem) items.elementAt(itemIdx)).exists();
    }

    /**
     * Returns an object from the IOC
     * 
     * @param name
     *            alias name
     * @return object if found, otherwise exception
     * @throws IocException
     *             exception
     */
    public synchronized Object get(String name) {
        // Holding the container lock keeps two get calls from both creating a lazy instance.
        int itemIdx = items.indexOf(new IocItem(name, null, null));
        if (itemIdx == -1)
            throw new IocException("NotFound");
        else
            return ((IocItem) items.elementAt(itemIdx)).getObject();
    }

    /**
     * Removes an item from the IOC
     * 
     * @param name
     *            alias name
     */
    public synchronized void remove(String name) {
        IocItem item = new IocItem(name, null, null);
        int itemIdx = items.indexOf(item);
        if (itemIdx != -1)
            items.remove(itemIdx);
    }

    /**
     * Resets the object in the IOC
     * 
     * @param name
     *            alias name
     */
    public synchronized void reset(String name) {
        IocItem item = new IocItem(name, null, null);
        int itemIdx = items.indexOf(item);
        // The entry and its class stay. The next get builds a fresh instance through the
        // no-argument constructor, even for entries first added as an instance.
        if (itemIdx != -1)
            ((IocItem) items.get(itemIdx)).resetObject();
    }

    /**
     * Adds an instance to the IOC
     * 
     * @param alias
     *            alias
     * @param obj
     *            obj to add, if class then new instance will be created,
     *            otherwise actual object
     * @throws IocException
     *             exception
     */
    public void add(Class alias, Object obj) {
        // Only the alias name is the key, and the interface check applies to obj. An
        // implementation can therefore be registered under an interface's name.
        add(alias.getName(), obj);
    }

    /**
     * Sets an object into the IOC, replacing any existing one.
     * 
     * @param alias
     *            alias
     * @param obj
     *            obj to add, if class then new instance will be created,
     *            otherwise actual object
     * @throws IocException
     *             exception
     */
    public void set(Class alias, Object obj) {
        set(alias.getName(), obj);
    }

    /**
     * Adds an instance to the IOC. Throws if an item with the same name
     * already exists.
     * 
     * @param name
     *            name, not null, cannot be called twice
     * @param obj
     *            obj to add, if class then new instance will be created,
     *            otherwise actual object
     * @throws IocException
     *             exception
     */
    public synchronized void add(String name, Object obj) {
        Class objClas;
        Object objInst;
        // A null obj fails at obj.getClass() with NullPointerException; only the one-argument
        // overloads skip null.
        if (obj instanceof Class) {
            objClas = ((Class) obj);
            objInst = null;
        } else {
            objClas = obj.getClass();
            objInst = obj;
        }
        // Abstract classes pass this check and fail later, when get wraps the instantiation error
        // as IocException.
        if (objClas.isInterface())
            throw new IocException("Cannot be an interface");

        IocItem item = new IocItem(name, objInst, objClas);
        if (items.indexOf(item) != -1)
            throw new IocException("Already exists in container");
        else
            items.addElement(item);
    }

    /**
     * Sets an object into the IOC, replacing any existing one.
     * 
     * @param name
     *            name, not null
     * @param obj
     *            obj to add, if class then new instance will be created,
     *            otherwise actual object
     * @throws IocException
     *             exception
     */
    public synchronized void set(String name, Object obj) {
        Class objClas;
        Object objInst;
        if (obj instanceof Class) {
            objClas = ((Class) obj);
            objInst = null;
        } else {
            objClas = obj.getClass();
            objInst = obj;
        }
        if (objClas.isInterface())
            throw new IocException("Cannot be an interface");

        IocItem item = new IocItem(name, objInst, objClas);
        // Replacing the whole item discards any instance the old entry had created.
        int idx = items.indexOf(item);
        if (idx == -1)
            items.addElement(item);
        else
            items.set(idx, item);
    }
}

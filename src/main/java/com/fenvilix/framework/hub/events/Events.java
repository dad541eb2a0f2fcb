/*
 * Routes raised events to subscribed listener objects. subscribe files each listener under the
 * first IEventType-derived interface found on its class or superclasses. raise submits a task to a
 * cached thread pool; the task takes a snapshot of the matching listeners and passes each one to
 * dispatch. dispatch either runs notifyListener on that pool thread or posts it to the main
 * looper, and notifyListener unpacks the arguments into the callback shape of the listener's
 * category interface. Subscribe and unsubscribe calls are synchronized with each other, while
 * raise reads the map without taking that lock.
 */
package com.fenvilix.framework.hub.events;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.framework.hub.events.category.IDataEvent;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.category.ITypeCompleteEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent2;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Lightweight event bus. Listeners are grouped by the IEventType interface they implement;
 * raised events are processed on a background executor and delivered on the main thread,
 * unless the listener is an IBackgroundEvent.
 */
public class Events extends ContextWrapper implements IEvents {

    public static final String TAG = "Events";

    /**
     * Maps an event interface to its listeners. The copy-on-write lists let raise iterate over a
     * snapshot while listeners are added or removed.
     */
    public ConcurrentHashMap<Class, CopyOnWriteArrayList> subscriptions = new ConcurrentHashMap();

    public ExecutorService executor = Executors.newCachedThreadPool();
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public Events(Context base) {
        super(base);
    }

    public void clear() {
        subscriptions.clear();
    }

    @Override
    public boolean hasEvent(Class<? extends IEventType> event) {
        // For a concrete class, looks under its event interface for a listener whose class name
        // matches exactly, so a listener that is a subclass of it does not count. For an
        // interface, asks only whether the key is present.
        if (!event.isInterface()) {
            Class eventType = findEventInterface(event);
            if (subscriptions.containsKey(eventType)) {
                Object[] listeners = subscriptions.get(eventType).toArray();
                for (Object listener : listeners)
                    if (listener.getClass().getName().equals(event.getName()))
                        return true;
            }
        } else {
            if (subscriptions.containsKey(event))
                return true;
        }
        return false;
    }

    /**
     * The returned Future yields true once each matching listener has been handed to dispatch.
     * Main-thread listeners may still be waiting at that point, because they are only posted.
     */
    public Future raise(Class<? extends IEventType> event, Object... args) {

        Callable<Boolean> callable = new Callable<Boolean>() {

            public Class eventClass;
            public Object[] arguments;

            // Stores the event class and arguments in fields of the anonymous task and returns the
            // task, so the chained call can go straight to submit.
            public Callable setArguments(Class eventClass, Object... eventArgs) {
                this.eventClass = eventClass;
                this.arguments = eventArgs;
                return this;
            }

            @Override
            public Boolean call() throws Exception {
                // The cached pool reuses threads, so this raised priority stays on the thread for
                // later tasks as well.
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                if (!eventClass.isInterface()) {
                    Class eventType = findEventInterface(eventClass);

                    if (subscriptions.containsKey(eventType)) {
                        Object[] listeners = subscriptions.get(eventType).toArray();
                        for (Object listener : listeners) {
                            if (listener.getClass().getName().equals(eventClass.getName()))
                                dispatch(listener, eventClass, arguments);
                        }
                    }
                } else {

                    if (subscriptions.containsKey(eventClass)) {
                        Object[] listeners = subscriptions.get(eventClass).toArray();
                        for (Object listener : listeners)
                            dispatch(listener, this.eventClass, arguments);
                    }
                }
                return true;
            }
        }.setArguments(event, args);

        return executor.submit(callable);
    }

    @Override
    public IEvents raiseEvent(Class<? extends IEventType> event, Object... args) {
        raise(event, args);

        return this;
    }

    @Override
    public synchronized <V extends IEventType> IEvents subscribe(V listener) {
        Class eventType = findEventInterface(listener.getClass());

        CopyOnWriteArrayList listeners;
        if (!subscriptions.containsKey(eventType)) {
            listeners = new CopyOnWriteArrayList();
            listeners.add(listener);
            subscriptions.put(eventType, listeners);
        } else {
            listeners = subscriptions.get(eventType);
            if (!listeners.contains(listener))
                listeners.add(listener);
        }

        return this;
    }

    @Override
    public synchronized <V extends IEventType> IEvents unSubscribe(V listener) {
        Class eventType = findEventInterface(listener.getClass());

        CopyOnWriteArrayList listeners;
        if (!subscriptions.containsKey(eventType))
            return this;

        listeners = subscriptions.get(eventType);
        if (listeners.contains(listener))
            listeners.remove(listener);

        // Dropping the emptied list keeps hasEvent(interface) false once the last listener has
        // gone.
        if (listeners.size() == 0)
            subscriptions.remove(eventType);

        return this;
    }

    @Override
    public synchronized IEvents unSubscribe(Class<? extends IEventType> eventCls) {
        Class eventType = eventCls.isInterface() ? eventCls : findEventInterface(eventCls);

        CopyOnWriteArrayList listeners;
        if (!subscriptions.containsKey(eventType))
            return this;

        listeners = subscriptions.get(eventType);
        // Walks backwards so that removing index n does not shift the items still to be checked.
        // An interface argument removes every listener under it; a concrete class removes only
        // listeners whose class name matches.
        for (int n = listeners.size() - 1; n >= 0; n--) {
            if (eventCls.isInterface() || listeners.get(n).getClass().getName().equals(eventCls.getName()))
                listeners.remove(n);
        }

        if (listeners.size() == 0)
            subscriptions.remove(eventType);

        return this;
    }

    /**
     * Checks each class's directly declared interfaces in declaration order, then recurses into
     * the superclass. isAssignableFrom also accepts an interface that extends IEventType
     * indirectly. For example, if B extends A, A implements X and X extends IEventType, B has no
     * direct match, so the search moves to A and returns X.
     */
    public final Class findEventInterface(Class clazz) {
        for (Class tragetInterface : clazz.getInterfaces()) {
            if (IEventType.class.isAssignableFrom(tragetInterface))
                return tragetInterface;
        }

        if (clazz.getSuperclass() != null)
            return findEventInterface(clazz.getSuperclass());

        return null;
    }

    public final void dispatch(final Object listener, Class eventCls, final Object... args) {

        // Background listeners run one after another on the executor thread; all others are queued
        // on the main looper.
        if (listener instanceof IBackgroundEvent) {

            Log.d(Events.TAG, eventCls.getSimpleName() + ": " + listener.getClass().getPackage());
            notifyListener(listener, args);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListener(listener, args);
                }
            });
        }
    }

    public final void notifyListener(Object listener, Object... args) {
        try {

            // The first matching category wins, so a listener implementing several category
            // interfaces is called only through the earliest one in this order. Missing or wrongly
            // typed arguments throw inside the try block.
            if (listener instanceof IEvent) {
                ((IEvent) listener).onEvent(getApplicationContext());

            } else if (listener instanceof IDataEvent) {
                ((IDataEvent) listener).onEvent(getApplicationContext(), (String) args[0]);

            } else if (listener instanceof ITypeEvent) {
                ((ITypeEvent) listener).onEvent(getApplicationContext(), args[0]);

            } else if (listener instanceof ITypeEvent2) {
                ((ITypeEvent2) listener).onEvent(getApplicationContext(), args[0], args[1]);

            } else if (listener instanceof ITypeCompleteEvent) {
                boolean complete = false;
                // Defaults to false unless a Boolean is passed as the second argument, as in
                // raise(E.class, item, true).
                if (args.length > 1 && args[1] instanceof Boolean)
                    complete = (boolean) args[1];

                ((ITypeCompleteEvent) listener).onEvent(getApplicationContext(), args[0], complete);
            }

        } catch (Exception e) {
            // Listener exceptions are swallowed and only logged; a blank message is replaced by
            // the exception's class name.
            Log.d(Events.TAG, TextUtils.isEmpty(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage());
        }
    }

    public static interface IEventType {

    }

    public static interface IBackgroundEvent {

    }
}

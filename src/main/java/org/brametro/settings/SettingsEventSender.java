package org.brametro.settings;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.log4j.Logger;

/**
 * SettingsEventSender is an object that holds an internal WeakHashMap
 * of SettingsListeners, and sends events to all listeners in the
 * Map. It can be used in another class that ACTS as an event source,
 * simply holding an instance of this and using it as a helper.
 *
 */
public class SettingsEventSender
{
	/**
	 * Listeners are held weakly and notified in a snapshot taken under the map's lock.
	 */
	private static final Logger logger = Logger.getLogger(SettingsEventSender.class);
	
	/*
	 * The Map is used as a listener collection : a given listener instance
	 * is registered only once.
	 * <p>
	 * Use a WeakHashMap so that listeners can be garbage collected if they
	 * are not referenced elsewhere.
	 * <p>
	 * Use synchronizedMap so that the map can be accessed from several threads.
	 */
	private final Map<SettingsListener, Boolean> listenersWeakMap = 
			Collections.synchronizedMap(new WeakHashMap<SettingsListener, Boolean>());
	
	/**
	 * Add a SettingsListener instance to the internal map of listeners : it will get notified
	 * when some value is changing in the SettingsEventSender owner's setting repository.
	 * 
	 * @param aListener SettingsListener implementation to register
	 */
	public void addListener(SettingsListener aListener)
	{
		logger.debug("addListener(" + aListener.getClass() + ")");
		// The map holds the listener weakly, so a listener with no other strong reference stops
		// getting events once collected. A null listener throws from getClass() before the map is
		// touched. Registering the same listener twice keeps one entry.
		Boolean prev = listenersWeakMap.put(aListener, Boolean.TRUE);
		if (prev != null)
		{
			logger.warn("listener [" + aListener.getClass() + "] already present !");
		}
	}

	/**
	 * Remove a SettingsListener instance from this instance's receivers.
	 * 
	 * @param aListener SettingsListener implementation to unregister
	 */
	public void removeListener(SettingsListener aListener)
	{
		logger.debug("removeListener(" + aListener.getClass() + ")");
		Boolean prev = listenersWeakMap.remove(aListener);
		if (prev == null)
		{
			logger.debug("listener [" + aListener.getClass() + "] already removed or garbage collected");
		}
	}
	
	/**
	 * Return the current # of listeners (including dead references
	 * which have not yet been garbage collected).
	 * 
	 * @return the number of registered listeners
	 */
	public int getListenersCount()
	{
		return listenersWeakMap.size();
	}
	
	/**
	 * Sends a onSettingsChanged event to all registered listeners with
	 * the specified key.
	 * <p>
	 * Listeners should themselves check if the key given matches what
	 * they expect (which may be simply listened for all keys or even a
	 * restricted set depending on the kind of data they represent)
	 * <p>
	 * WARNING : this does not garbage collect the internal map. This
	 * should not be a problem as the map holds only weak references
	 * to the listeners, so they can disappear from memory even if still 
	 * registered.
	 * 
	 * @param key
	 */
	public void fireSettingsChanged(String key)
	{
		Set<SettingsListener> set;
		synchronized (listenersWeakMap)
		{
			// Iterating a synchronizedMap view requires holding its lock. The copy lets a listener
			// add or remove listeners during the callback without a
			// ConcurrentModificationException. Callbacks run after the lock is released, so other
			// threads' add and remove calls don't wait for them.
			set = 
				new HashSet<SettingsListener>(listenersWeakMap.keySet());
		}
		for (SettingsListener lsnr : set)
			lsnr.onSettingsChanged(key);
	}

}

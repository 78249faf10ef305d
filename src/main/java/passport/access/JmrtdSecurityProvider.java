/*
 * Gives the Bouncy Castle provider top priority among JCA providers between a call to acquire and
 * the matching release. If reflection into the JDK's internal provider-list classes succeeds at
 * class load, acquire installs a thread-local provider list with that provider first and release
 * ends it. Otherwise the global Security list is edited, and each previous position is recorded
 * per handle and restored only once every nested acquire has been released. acquire returns an
 * Integer that must go back to release unchanged.
 */
package passport.access;

import java.lang.reflect.Method;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Security provider for cryptography supporting electronic passports.
 *
 */
public final class JmrtdSecurityProvider extends Provider {

	private static final Provider bcProvider = new BouncyCastleProvider();

	/**
	 * Registers only a CVC certificate factory. getProvider, acquire and release all work with
	 * bcProvider instead of this instance.
	 */
	private static final Provider instance = new JmrtdSecurityProvider();

	/**
	 * Only ever incremented, never reset by release, so handle numbers do not repeat across
	 * release cycles.
	 */
	private static int currentNum = 0;
	private static final Map<Integer, ProviderHandle> ids = new HashMap<>();
	/**
	 * Newest handle first, because acquireHandle uses addFirst, so releaseHandle restores
	 * positions in reverse order of acquisition.
	 */
	private static final Deque<Integer> handlesVector = new ArrayDeque<>();
	
	/**
	 * Handles released while other acquisitions are still outstanding. They wait here until the
	 * last release restores them all together.
	 */
	private static final Set<Integer> trash = new HashSet<>();
	private static int grabDepth = 0;
	
	private static final Logger logger = Logger.getLogger("nl.galtatia.reader");

	private static Method getProviderList = null;
	private static Method beginThreadProviderList = null;
	private static Method endThreadProviderList = null;
	private static Method providers = null;
	private static Method insertAt = null;
	private static Method remove = null;

	private static boolean supportsThreadLocalProviders = false;

	// setup reflection to dynamically access thread local providers
	static {
		// The property is set before any reflection, so it applies even when the lookups below
		// fail. Any Throwable, such as a missing or inaccessible internal class, leaves
		// thread-local support off.
		try {
			// allow unsafe ASN.1 integer encodings in Bouncy Castle
			System.setProperty("org.bouncycastle.asn1.allow_unsafe_integer", "true");

			Class<?> cl = Class.forName("sun.security.jca.Providers");
			Class<?> providerList = Class.forName("sun.security.jca.ProviderList");
			getProviderList = cl.getDeclaredMethod("getProviderList");
			beginThreadProviderList = cl.getDeclaredMethod("beginThreadProviderList", providerList);
			endThreadProviderList = cl.getDeclaredMethod("endThreadProviderList", providerList);
			providers = providerList.getDeclaredMethod("providers");
			insertAt = providerList.getDeclaredMethod("insertAt", providerList, Provider.class, int.class);
			remove = providerList.getDeclaredMethod("remove", providerList, String.class);
			supportsThreadLocalProviders = (getProviderList != null && beginThreadProviderList != null
					&& endThreadProviderList != null && providers != null && insertAt != null && remove != null);
			if (supportsThreadLocalProviders) {
				logger.info("System supports ThreadLocal security providers");	
			}
		} catch (Throwable th) {
			logger.info("No ThreadLocal security Provider support found, falling back to global state manipulation");	
		}
	}

	/**
	 * Creates the security provider.
	 */
	private JmrtdSecurityProvider() {
		super("JMRTD", 0.1, "JMRTD Security Provider");
		put("CertificateFactory.CVC", "org.jmrtd.cert.CVCertificateFactorySpi"); // CVC certificates
	}

	/**
	 * Stores installBcProvider's result under the new handle: 0 if the provider was already first,
	 * its former 1-based position if it was moved, and -1 if it was not registered.
	 */
	private static synchronized int acquireHandle() {
		grabDepth++;
		currentNum++;
		handlesVector.addFirst(currentNum);
		ProviderHandle ph = new ProviderHandle(installBcProvider());
		ids.put(currentNum, ph);
		return currentNum;
	}

	/**
	 * Example: acquire gives handle 1, then a second acquire gives handle 2. Releasing 1 leaves
	 * the depths at 2 and 1, so 1 is only marked in trash. Releasing 2 brings the depths level,
	 * the loop visits 2 and then 1, and both positions are restored. All bookkeeping is then
	 * cleared.
	 */
	private static synchronized void releaseHandle(int handle) {
		releaseDepth++;

		// mark this to-be released handle for later removal
		if (grabDepth > releaseDepth) {
			trash.add(handle);
			return;
		}

		// first restore provider positions in correct order
		for (Integer id : handlesVector) {
			if (id == handle || trash.contains(id)) {
				ProviderHandle ph = ids.get(id);
				if (ph == null)
					continue;
	
				int ppos = ph.getHandleValue();
				// The outermost acquire recorded the original position and is visited last, so its
				// restore wins and the list ends as it was before that acquire.
				restoreProviderPosition(ppos);
			}
		}
	
		// we can now cleanup data structure
		trash.clear();
		handlesVector.clear();
		ids.clear();
		grabDepth = 0;
		releaseDepth = 0;
	}

	/**
	 * Matches by class name, so any instance of the Bouncy Castle class counts as installed.
	 * Example: found at array index 3, it is removed, our instance is inserted at position 1, and
	 * 4 is returned for restoring later.
	 */
	private static int installBcProvider() {
		synchronized (JmrtdSecurityProvider.class) {
			Provider provider = getProvider();
			Provider[] installedProviders = Security.getProviders();
			for (int i=0;i<installedProviders.length;i++) {
				Provider registeredProvider = installedProviders[i];
				if (provider.getClass().getCanonicalName().equals(registeredProvider.getClass().getCanonicalName())) {
					if (i == 0) {
						return 0;
					}
					
					// move provider into position 1 giving it priority over others
					Security.removeProvider(registeredProvider.getName());
					Security.insertProviderAt(provider, 1);
					return i+1;
				}
			}
			// we were not found - put us in position one for added priority
			Security.insertProviderAt(provider, 1);
			return -1;
		}
	}
	
	/**
	 * A positive value reinserts the provider at its old 1-based position. A negative value leaves
	 * the provider registered, appended at the end of the list.
	 */
	private static synchronized void restoreProviderPosition(int pos) {
		Provider provider = getProvider();
		if (pos == 0)
			return;
		if (pos > 0) {
			Security.removeProvider(provider.getName());
			Security.insertProviderAt(provider, pos);
			return;
		}
		if (pos < 0) {
			Security.removeProvider(provider.getName());
			Security.addProvider(provider);
			return;
		}
	}
	
	/**
	 * Both modes return an int boxed as Integer. The mode is read on each call, so
	 * setThreadLocalSupported must not change it between an acquire and its release.
	 */
	public static synchronized Object acquire() {
		if (supportsThreadLocalProviders) {
			return installThreadLocal();
		} else {
			return acquireHandle();
		}
	}

	/**
	 * ProviderList values are replaced, not modified: remove and insertAt each return a new list,
	 * and beginThreadProviderList makes the final list current for this thread only. Index 0 here
	 * is the same slot as Security's position 1. Any reflective failure is logged and gives -1.
	 */
	private static int installThreadLocal() {
		synchronized (JmrtdSecurityProvider.class) {
			Provider provider = getProvider();
			int installedAt = 0;

			try {
				Object pl = getProviderList.invoke(null);
				boolean found = false;
				@SuppressWarnings("unchecked")
				List<Provider> installed = (List<Provider>)providers.invoke(pl);
				for (int i=0;i<installed.size();i++) {
					Provider registeredProvider = installed.get(i);
					if (provider.getClass().getCanonicalName().equals(registeredProvider.getClass().getCanonicalName())) {
						found = true;
						if (i == 0) {
							// we are already at first position
							return 0;
						}
						// move provider into position 1 giving it priority over others
						pl = remove.invoke(null, pl, provider.getName());
						pl = insertAt.invoke(null, pl, provider, 0);
						beginThreadProviderList.invoke(null, pl);
						installedAt = i+1;
						break;
					}
				}
				if (!found) {
					// we were not found - put us in position one for added priority
					pl = insertAt.invoke(null, pl, provider, 0);
					beginThreadProviderList.invoke(null, pl);
					// notify caller we were not installed before
					installedAt = -1;
				}
			} catch (Throwable th) {
				logger.severe("Failed to set BC on top of the provider list");
				return -1;
			}

			return installedAt;
		}
	}

	/**
	 * A value of 0 means no thread-local list was begun, so there is nothing to end.
	 */
	private static synchronized void removeThreadLocal(int pos) {
		if (pos == 0) // we were already at first position, do nothing
			return;
		
		try {
			// The null is wrapped in an array so that it is passed as the one argument. A bare
			// null would be taken as the whole argument array.
			endThreadProviderList.invoke(null, new Object[] {null});
		} catch (Throwable th) {
			logger.severe("Failed to remove BC from top of the provider list");
		}
	}

	/**
	 * Counts releases since the last full restore. releaseHandle compares it with grabDepth.
	 */
	private static int releaseDepth = 0;

	public static synchronized void release(Object o) {
		if (supportsThreadLocalProviders) {
			removeThreadLocal((int)o);
		} else {
			releaseHandle((int)o);
		}
	}

	/**
	 * Gets the security provider.
	 *
	 * @return the Bouncy Castle provider
	 */
	public static Provider getProvider() {
		return bcProvider;
	}

	// Remembers the provider position to restore when the handle is released.
	private static class ProviderHandle {
		private final int handleValue;
		
		public ProviderHandle(int handleValue) {
			this.handleValue = handleValue;
		}

		public int getHandleValue() {
			return handleValue;
		}
	}

	public static void setThreadLocalSupported(boolean s) {
		logger.info("Setting security provider support to " + s);
		supportsThreadLocalProviders = s;
	}
}

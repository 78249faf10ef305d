/*
 * Handles exceptions that escape coroutines by forwarding them to the thread's uncaught-exception
 * pre-handler, which it obtains through reflection on Thread, on Android API levels 26 and 27
 * only. The reflected method is looked up once and cached in a volatile field. Any failure while
 * looking up or calling the pre-handler is rethrown unchanged.
 */
package app.crash;

import android.os.Build;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class UncaughtExceptionLogger extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
	/**
	 * Holds this object until the first lookup, then the found Method or null; null therefore
	 * means the lookup already failed and is not retried.
	 */
	private volatile Object _preHandler;

	public UncaughtExceptionLogger() {
		super(CoroutineExceptionHandler.Key);
		this._preHandler = this;
	}

	private final Method lookupPreHandler() {
		Method method;
		Object preHandler = this._preHandler;
		if (preHandler != this) {
			return (Method) preHandler;
		}
		try {
			Method declaredMethod =
					Thread.class.getDeclaredMethod(
							"getUncaughtExceptionPreHandler", null);
			// Only a public static method is accepted, since it is later invoked with a null
			// receiver and no arguments.
			method =
					(Modifier.isPublic(declaredMethod.getModifiers()) && Modifier.isStatic(declaredMethod.getModifiers())) ?
							declaredMethod : null;
		} catch (Throwable unused) {
			method = null;
		}
		this._preHandler = method;
		return method;
	}

	@Override
	public void handleException(CoroutineContext context, Throwable exception) {
		try {
			int sdkInt = Build.VERSION.SDK_INT;
			if (26 <= sdkInt && sdkInt < 28) {
				Method lookupPreHandler = lookupPreHandler();
				Object invoke =
						lookupPreHandler != null ?
								lookupPreHandler.invoke(null, null) : null;
				Thread.UncaughtExceptionHandler uncaughtExceptionHandler =
						invoke instanceof Thread.UncaughtExceptionHandler ?
								(Thread.UncaughtExceptionHandler) invoke : null;
				if (uncaughtExceptionHandler == null) {
					return;
				}
				uncaughtExceptionHandler.uncaughtException(
						Thread.currentThread(), exception);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows checked reflection exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

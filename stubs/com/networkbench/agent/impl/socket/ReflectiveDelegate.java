// Stand-in for the network-monitoring agent's forwarding helper (com.networkbench.agent.impl.socket.ReflectiveDelegate):
// makes an instance of the named class (the platform's socket implementation) and runs on it the method of the
// API class that has the same name as the owner's method calling invoke, or the one picked with forMethod. After
// each call the socket copies the delegate's address, fd and ports back (pullMembersFromDelegate).
package com.networkbench.agent.impl.socket;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class ReflectiveDelegate {

	private final Class<?> api;
	private final Set<String> ownerClassNames = new HashSet<String>();
	private final DelegatingSocketImpl socket;
	private final Object delegate;
	private final String unavailableReason;

	public ReflectiveDelegate(Object owner, Class<?> api, String delegateClassName, DelegatingSocketImpl socket) {
		this.api = api;
		this.socket = socket;
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			ownerClassNames.add(c.getName());
		}
		Object instance = null;
		String reason = null;
		try {
			instance = newInstance(Class.forName(delegateClassName));
		} catch (Throwable t) {
			reason = delegateClassName + " unavailable: " + t;
		}
		this.delegate = instance;
		this.unavailableReason = reason;
	}

	public Object getDelegate() {
		return delegate;
	}

	/** Runs the API method named like the owner's method that called this one, on the delegate. */
	public Object invoke(Object[] args) throws Exception {
		String name = callingMethodName();
		return call(findMethod(name, args), args);
	}

	/** Picks one overload by its parameter types. */
	public Call forMethod(String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
		for (Class<?> c = api; c != null; c = c.getSuperclass()) {
			try {
				return new Call(c.getDeclaredMethod(name, parameterTypes));
			} catch (NoSuchMethodException e) {
				// look further up
			}
		}
		throw new NoSuchMethodException(api.getName() + "." + name);
	}

	public final class Call {
		private final Method method;

		Call(Method method) {
			this.method = method;
		}

		public Object invoke(Object[] args) throws Exception {
			return call(method, args);
		}
	}

	private Object call(Method method, Object[] args) throws Exception {
		if (delegate == null) {
			throw new Exception(unavailableReason);
		}
		ReflectionAccess.open(method);
		try {
			return method.invoke(delegate, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			// The message keeps the exception's class name, which the socket reads to rethrow the same kind.
			throw new Exception(cause.toString(), cause);
		} finally {
			if (socket != null) {
				socket.pullMembersFromDelegate();
			}
		}
	}

	private String callingMethodName() {
		StackTraceElement[] frames = Thread.currentThread().getStackTrace();
		for (StackTraceElement frame : frames) {
			if (ownerClassNames.contains(frame.getClassName()) && !frame.getMethodName().startsWith("$$robo$$")) {
				return frame.getMethodName();
			}
		}
		throw new IllegalStateException("invoke() not called from " + ownerClassNames);
	}

	private Method findMethod(String name, Object[] args) throws NoSuchMethodException {
		Method m = findIn(api, name, args);
		if (m == null) {
			throw new NoSuchMethodException(api.getName() + "." + name + " with " + args.length + " arguments");
		}
		return m;
	}

	private static Method findIn(Class<?> type, String name, Object[] args) {
		if (type == null) {
			return null;
		}
		for (Method m : type.getDeclaredMethods()) {
			if (m.getName().equals(name) && fits(m.getParameterTypes(), args)) {
				return m;
			}
		}
		Method m = findIn(type.getSuperclass(), name, args);
		if (m != null) {
			return m;
		}
		for (Class<?> i : type.getInterfaces()) {
			m = findIn(i, name, args);
			if (m != null) {
				return m;
			}
		}
		return null;
	}

	private static boolean fits(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			Class<?> t = types[i];
			Object a = args[i];
			if (a == null) {
				if (t.isPrimitive()) {
					return false;
				}
			} else if (!box(t).isInstance(a)) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> box(Class<?> t) {
		if (!t.isPrimitive()) {
			return t;
		}
		if (t == Integer.TYPE) return Integer.class;
		if (t == Boolean.TYPE) return Boolean.class;
		if (t == Long.TYPE) return Long.class;
		if (t == Short.TYPE) return Short.class;
		if (t == Byte.TYPE) return Byte.class;
		if (t == Character.TYPE) return Character.class;
		if (t == Float.TYPE) return Float.class;
		if (t == Double.TYPE) return Double.class;
		return Void.class;
	}

	/** Uses the constructor with the fewest parameters, given false, zero or null. */
	private static Object newInstance(Class<?> cls) throws Exception {
		Constructor<?> best = null;
		for (Constructor<?> c : cls.getDeclaredConstructors()) {
			if (best == null || c.getParameterTypes().length < best.getParameterTypes().length) {
				best = c;
			}
		}
		if (best == null) {
			throw new NoSuchMethodException(cls.getName() + ".<init>");
		}
		Class<?>[] types = best.getParameterTypes();
		Object[] values = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			Class<?> t = types[i];
			if (t == Boolean.TYPE) {
				values[i] = Boolean.FALSE;
			} else if (t.isPrimitive()) {
				values[i] = t == Character.TYPE ? (Object) Character.valueOf((char) 0)
						: box(t).getMethod("valueOf", String.class).invoke(null, "0");
			}
		}
		best.setAccessible(true);
		return best.newInstance(values);
	}
}

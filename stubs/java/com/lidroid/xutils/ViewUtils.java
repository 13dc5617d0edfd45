// Stand-in for xUtils 2's ViewUtils (the library is not served by any registry): injects
// @ViewInject fields and @OnClick methods by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity);
	}

	public static void inject(Object handler, View root) {
		inject(handler, (Object) root);
	}

	/**
	 * Walks the handler's classes from the topmost app class down, so that a subclass's
	 * annotation wins when two claim the same view. A view holds one click listener, so a
	 * listener set by the code itself is replaced, never doubled. Ids not in the layout are
	 * skipped, as are fields whose view is missing (they stay null).
	 */
	private static void inject(Object handler, Object finder) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Class<?> c = handler.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
			classes.add(0, c);
		}
		for (Class<?> c : classes) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = findView(finder, inject.value());
				if (view != null) {
					try {
						field.setAccessible(true);
						field.set(handler, view);
					} catch (Exception e) {
						throw new RuntimeException("cannot inject " + c.getName() + "." + field.getName(), e);
					}
				}
			}
			for (Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				Class<?>[] params = method.getParameterTypes();
				if (params.length > 1 || (params.length == 1 && !params[0].isAssignableFrom(View.class))) {
					throw new IllegalArgumentException("@OnClick method must take no argument or a View: " + method);
				}
				method.setAccessible(true);
				for (int id : onClick.value()) {
					View view = findView(finder, id);
					if (view != null) {
						view.setOnClickListener(new MethodClickListener(handler, method));
					}
				}
			}
		}
	}

	private static boolean isFrameworkClass(Class<?> c) {
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("java.");
	}

	private static View findView(Object finder, int id) {
		if (finder instanceof Activity) {
			return ((Activity) finder).findViewById(id);
		}
		return ((View) finder).findViewById(id);
	}

	private static class MethodClickListener implements View.OnClickListener {
		private final Object handler;
		private final Method method;

		MethodClickListener(Object handler, Method method) {
			this.handler = handler;
			this.method = method;
		}

		@Override
		public void onClick(View v) {
			try {
				if (method.getParameterTypes().length == 0) {
					method.invoke(handler);
				} else {
					method.invoke(handler, v);
				}
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}

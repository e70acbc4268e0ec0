package com.dranoria.app.commons;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the app's open activities so they can be finished together.
 */
public class AppManager {
	private static AppManager instance;
	/**
	 * Activities stay referenced here until they are finished through this class or the stack is
	 * cleared.
	 */
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	/**
	 * The instance is created on the first call and kept for the life of the process.
	 */
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Removes the activity from the stack and finishes it if it is still running.
	 */
	public void finishActivity(Activity activity) {
		// It is removed first, so the stack drops it even when it was already finishing.
		activityStack.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	public void finishAllActivity() {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// The stack is cleared only after the loop, so it is not changed while it is being
		// iterated.
		activityStack.clear();
	}

	/**
	 * True when a registered activity is still running.
	 */
	public boolean isExistActivity() {
		for (Activity activity : activityStack) {
			// Activities that are already finishing count as gone.
			if (!activity.isFinishing()) {
				return true;
			}
		}
		return false;
	}
}

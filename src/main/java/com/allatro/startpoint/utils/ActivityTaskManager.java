/*
 * Process-wide singleton that keeps open activities in two string-keyed maps: one holds the
 * activity instances and the other their classes. Activities are added with putActivity or
 * putClass, and removed either all together or by key prefix; removing finishes each removed
 * activity. Both removal methods empty the map entries before calling finish.
 */
package com.allatro.startpoint.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理打开的 Activity，按 key 保存
 */
public class ActivityTaskManager {

	/**
	 * Created lazily on first getInstance; the synchronized getter keeps two threads from creating
	 * separate instances.
	 */
	private static ActivityTaskManager instance;
	private Map<String, Activity> activityMap = new HashMap<String, Activity>();
	/**
	 * Filled only through putClass; both removal methods also clear entries here.
	 */
	private Map<String, Class<?>> classMap = new HashMap<String, Class<?>>();

	public static synchronized ActivityTaskManager getInstance() {
		if (instance == null) {
			instance = new ActivityTaskManager();
		}
		return instance;
	}

	/**
	 * A repeated key replaces the stored activity without finishing the old one.
	 */
	public void putActivity(String key, Activity activity) {
		activityMap.put(key, activity);
	}

	public void putClass(String key, Activity activity) {
		classMap.put(key, activity.getClass());
	}

	// 关闭所有的 Activity（先清空，再逐个 finish）
	public void closeAllActivity() {
		// Copies the values before clearing, so the maps are already empty when the finish calls
		// run.
		List<Activity> activities = new ArrayList<Activity>(activityMap.values());
		activityMap.clear();
		classMap.clear();
		for (Activity activity : activities) {
			activity.finish();
		}
	}

	// 移除并关闭 key 以 prefix 开头的 Activity
	public void removeActivityWithStart(String prefix) {
		List<Activity> activities = new ArrayList<Activity>();
		// Iterates over a copy of the keys, because removing from the map while iterating its own
		// key set would throw ConcurrentModificationException.
		for (String key : new ArrayList<String>(activityMap.keySet())) {
			// Case-sensitive prefix test, e.g. prefix "reg" matches "reg1" and "register"; an
			// empty prefix matches every key.
			if (key.startsWith(prefix)) {
				activities.add(activityMap.remove(key));
				// Class entries are removed only for keys that also hold an activity; entries that
				// exist only in classMap stay.
				classMap.remove(key);
			}
		}
		for (Activity activity : activities) {
			activity.finish();
		}
	}
}

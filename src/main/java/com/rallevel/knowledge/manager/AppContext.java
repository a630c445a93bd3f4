/*
 * Keeps a process-wide list of live activities behind a lazily built singleton. addActivity takes
 * the write lock and stores an activity only if the list has none with the same component class
 * name, so the list holds at most one entry per class. findActivity scans the same list for the
 * first entry whose class name contains the given fragment.
 */
package com.rallevel.knowledge.manager;

import android.app.Activity;
import android.app.Application;

import com.blankj.utilcode.util.LogUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 应用全局
 */
public class AppContext extends Application {

    /**
     * Guards writes to the activity list, because a LinkedList is not thread-safe on its own.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock();
    private List<Activity> activities = new LinkedList<>();

    /**
     * Holder idiom: INSTANCE is created when getInstance first loads this nested class, which the
     * JVM does once and thread-safely.
     */
    private static class InstanceHolder {
        private static final AppContext INSTANCE = new AppContext();
    }

    public static AppContext getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 添加Activity至缓存list
     */
    public void addActivity(Activity activity) {
        lock.writeLock().lock();
        try {
            // Matches on the exact class name, so a second instance of an activity class already
            // stored is not added.
            Activity value = findActivityByClassName(activity.getComponentName().getClassName());
            if (value == null){
                activities.add(activity);
            }
        } catch (Exception e) {
            LogUtils.d(e);
        } finally {
            lock.writeLock().unlock();
        }
    }

    private Activity findActivityByClassName(String className) {
        for (Activity activity : activities) {
            if (activity.getComponentName().getClassName().equals(className)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 查找仍活动的Activity
     */
    public Activity findActivity(String clazz) {
        for (Activity activity : activities) {
            if (activity.getComponentName().getClassName().contains(clazz)) {
                return activity;
            }
        }
        return null;
    }
}

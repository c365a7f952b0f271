/*
 * Delivers named notifications to observers by reflection. register stores a weak reference and a
 * method name under a notification name. post copies that name's list under the lock and calls
 * each live observer's method on the main thread: directly when already there, otherwise through a
 * Handler. Collected observers are skipped at delivery and pruned by unregister(name, observer).
 * Every alias method forwards to register, unregister or post.
 */
package app.api;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 通知中心：观察者按通知名登记一个方法名（selector），post 时在主线程调用它。
 * selector 以 ":" 结尾时方法收一个参数（post 的对象），否则不收参数。
 */
public class EventBus {
    private static final EventBus instance = new EventBus();

    /**
     * Every read and write of this map and its lists happens while synchronized on the map itself.
     */
    private final Map<String, List<Entry>> observers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final class Entry {
        /**
         * Weak, so registering does not keep an observer alive; an entry whose observer was
         * collected stays in the list until unregister(name, observer) walks it.
         */
        final WeakReference<Object> observer;
        final String selector;

        Entry(Object observer, String selector) {
            this.observer = new WeakReference<>(observer);
            this.selector = selector;
        }
    }

    /**
     * Both accessors return the one instance created when the class loads.
     */
    public static EventBus getInstance() {
        return instance;
    }

    public static EventBus getDefault() {
        return instance;
    }

    public void register(Object observer, String selector, String name) {
        if (observer == null || selector == null || name == null) {
            return;
        }
        synchronized (observers) {
            List<Entry> list = observers.get(name);
            if (list == null) {
                list = new ArrayList<>();
                observers.put(name, list);
            }
            // The same observer object with the same selector under one name is stored once, so
            // repeated register calls do not cause double delivery.
            for (Entry entry : list) {
                if (entry.observer.get() == observer && entry.selector.equals(selector)) {
                    return;
                }
            }
            list.add(new Entry(observer, selector));
        }
    }

    public void addObserver(Object observer, String selector, String name) {
        register(observer, selector, name);
    }

    public void subscribe(Object observer, String selector, String name) {
        register(observer, selector, name);
    }

    public void subscribeOnMainThread(Object observer, String selector, String name) {
        register(observer, selector, name);
    }

    /** 移除该通知名下的全部观察者 */
    public void unregister(String name) {
        synchronized (observers) {
            observers.remove(name);
        }
    }

    /** 只移除该通知名下的这个观察者 */
    public void unregister(String name, Object observer) {
        synchronized (observers) {
            List<Entry> list = observers.get(name);
            if (list == null) {
                return;
            }
            Iterator<Entry> it = list.iterator();
            while (it.hasNext()) {
                Object o = it.next().observer.get();
                // Entries whose observer was already collected are removed too, whichever observer
                // is passed.
                if (o == null || o == observer) {
                    it.remove();
                }
            }
            // Empty lists are dropped so the map keeps no names without observers.
            if (list.isEmpty()) {
                observers.remove(name);
            }
        }
    }

    public void removeObserver(String name) {
        unregister(name);
    }

    public void removeObserver(String name, Object observer) {
        unregister(name, observer);
    }

    public void removeAllObservers(String name) {
        unregister(name);
    }

    public void unsubscribe(String name) {
        unregister(name);
    }

    public void unsubscribe(String name, Object observer) {
        unregister(name, observer);
    }

    public void post(String name, final Object obj) {
        // The copy lets delivery run outside the lock, so callbacks may register or unregister
        // without disturbing the iteration.
        final List<Entry> targets = new ArrayList<>();
        synchronized (observers) {
            List<Entry> list = observers.get(name);
            if (list != null) {
                targets.addAll(list);
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        // On the main thread delivery finishes before post returns; from any other thread it is
        // queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(targets, obj);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(targets, obj);
                }
            });
        }
    }

    public void postNotification(String name, Object obj) {
        post(name, obj);
    }

    private void deliver(List<Entry> targets, Object obj) {
        for (Entry entry : targets) {
            Object observer = entry.observer.get();
            if (observer != null) {
                invoke(observer, entry.selector, obj);
            }
        }
    }

    private static void invoke(Object observer, String selector, Object obj) {
        boolean withArg = selector.endsWith(":");
        String methodName = withArg ? selector.substring(0, selector.length() - 1) : selector;
        Method target = null;
        // Searches from the observer's class up through its superclasses, private methods
        // included, and stops at the first class with a match. For "onFoo:" a one-parameter onFoo
        // wins. For "onFoo" a no-parameter onFoo is preferred, but a one-parameter onFoo is taken
        // when that class has no exact match; methods with two or more parameters are never
        // chosen.
        for (Class<?> c = observer.getClass(); c != null && target == null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(methodName)) {
                    continue;
                }
                int count = m.getParameterTypes().length;
                if (count == 1 || (count == 0 && !withArg)) {
                    target = m;
                    if (count == (withArg ? 1 : 0)) {
                        break;
                    }
                }
            }
        }
        if (target == null) {
            return;
        }
        try {
            target.setAccessible(true);
            // The chosen method's parameter count decides the call, so a plain selector matched to
            // a one-parameter method still gets the posted object. Any exception, including a
            // mismatched argument type, is printed and swallowed.
            if (target.getParameterTypes().length == 1) {
                target.invoke(observer, obj);
            } else {
                target.invoke(observer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

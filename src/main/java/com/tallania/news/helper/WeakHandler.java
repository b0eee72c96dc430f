package com.tallania.news.helper;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts runnables to the main thread without letting the message queue keep them (and the
 * screen they belong to) alive: the queue holds only weak wrappers, and this object holds the
 * runnables themselves. Once the owner and this handler are gone, pending posts do nothing.
 */
public class WeakHandler {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<Runnable, WeakRunnable> mRunnables = new HashMap<Runnable, WeakRunnable>();

    public WeakHandler() {
    }

    public final boolean post(Runnable r) {
        return mHandler.post(wrap(r));
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return mHandler.postDelayed(wrap(r), delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        WeakRunnable weak;
        synchronized (mRunnables) {
            weak = mRunnables.remove(r);
        }
        if (weak != null) {
            mHandler.removeCallbacks(weak);
        }
    }

    /** With a null token every pending post is removed. */
    public final void removeCallbacksAndMessages(Object token) {
        mHandler.removeCallbacksAndMessages(token);
        if (token == null) {
            synchronized (mRunnables) {
                mRunnables.clear();
            }
        }
    }

    private WeakRunnable wrap(Runnable r) {
        if (r == null) {
            throw new NullPointerException("Runnable can't be null");
        }
        synchronized (mRunnables) {
            WeakRunnable weak = mRunnables.get(r);
            if (weak == null) {
                weak = new WeakRunnable(r);
                mRunnables.put(r, weak);
            }
            return weak;
        }
    }

    private static class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> mDelegate;

        WeakRunnable(Runnable delegate) {
            mDelegate = new WeakReference<Runnable>(delegate);
        }

        @Override
        public void run() {
            Runnable delegate = mDelegate.get();
            if (delegate != null) {
                delegate.run();
            }
        }
    }
}

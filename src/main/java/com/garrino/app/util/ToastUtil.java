/*
 * Shows toasts from any thread by posting to the main looper and reusing a single Toast, so a new
 * message replaces the one on screen instead of queueing behind it.
 */
package com.garrino.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garrino.app.application.APP;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Toast统一管理类
 */

public class ToastUtil {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created with the first caller's context and reused afterwards, whatever context later calls
     * pass.
     */
    private static Toast toast = null;
    private static Object toastLock = new Object();

    private static final Lock toastMutex = new ReentrantLock();
    /**
     * False only while the posted show task holds toastMutex; the delayed task reads it to decide
     * whether to unlock.
     */
    private static boolean toastIdle = true;

    public static void show(Context context, String message) {
        showToastWithDuration(context, message, Toast.LENGTH_SHORT);
    }

    public static void show(String message) {
        showToastWithDuration(APP.getInstance(), message, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(final Context context, final String message, final int duration) {
        // The new thread only posts two tasks to the main handler: the show task, and a task that
        // runs 2000 ms later.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Locked on the main thread before the shared toast is touched; in
                        // finally, the unlock comes before toastIdle is set back to true.
                        toastMutex.lock();
                        toastIdle = false;
                        try {
                            if (toast != null) {
                                toast.setText(message);
                                toast.setDuration(duration);
                            } else {
                                toast = Toast.makeText(context, message, duration);
                            }
                            toast.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            toastMutex.unlock();
                            toastIdle = true;
                        }
                    }
                });

                // 以免吐司不能解锁
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!toastIdle) {
                            toastMutex.unlock();
                        }
                    }
                }, 2000);
            }
        });
        t.start();
    }
}

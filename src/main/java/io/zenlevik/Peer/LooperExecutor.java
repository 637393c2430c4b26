package io.zenlevik.Peer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs submitted tasks one at a time, in order, on a thread of its own that has a Looper. Tasks submitted while it
 * is not running are dropped.
 */
class LooperExecutor extends Thread implements Executor {

    private final Object lock = new Object();
    private Handler handler;
    private boolean running;

    /**
     * @param daemon whether the thread is a daemon thread, which does not keep the process alive.
     */
    LooperExecutor(boolean daemon) {
        setDaemon(daemon);
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (lock) {
            handler = new Handler();
            lock.notifyAll();
        }
        Looper.loop();
    }

    /**
     * Starts the thread and returns once it accepts tasks.
     */
    void requestStart() {
        synchronized (lock) {
            if (running) {
                return;
            }
            running = true;
            start();
            while (null == handler) {
                try {
                    lock.wait();
                } catch (InterruptedException e) { }
            }
        }
    }

    /**
     * Tasks already submitted still run; then the thread ends.
     */
    void requestStop() {
        synchronized (lock) {
            if (!running) {
                return;
            }
            running = false;
            handler.getLooper().quitSafely();
        }
    }

    @Override
    public void execute(Runnable command) {
        synchronized (lock) {
            if (running) {
                handler.post(command);
            }
        }
    }
}

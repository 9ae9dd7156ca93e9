package com.jalnovex.contact.client.component;

import android.os.Handler;
import android.os.Looper;

public class ModalLooper {
    private boolean useThreadWait = false;
    private boolean quitCalled = false;
    /**
     * Binds to the constructing thread's Looper, and a thread without one throws here.
     */
    private Handler handler = new Handler();
    class ModalLooperEndException extends RuntimeException {
    }
    public ModalLooper() {
        // Off the main thread, loopWait blocks on the handler's monitor until quit has been called,
        // before or during the wait. On the main thread, a nested message loop runs instead.
        useThreadWait = Looper.getMainLooper().getThread() != Thread.currentThread();
    }
    public void loopWait() {
        if (useThreadWait) {
            synchronized (this.handler) {
                try {
                    while (!quitCalled) {
                        this.handler.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                Looper.loop();
            } catch (ModalLooperEndException e) {
            }
        }
    }
    public void quit() {
        if (useThreadWait) {
            synchronized (this.handler) {
                quitCalled = true;
                this.handler.notify();
            }
        } else {
            this.handler.post(new Runnable() {
                public void run() {
                    throw new ModalLooperEndException();
                }
            });
        }
    }
}

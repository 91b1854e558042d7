// Stand-in for the HorizonSDK's HVTHandler: only its ResultRunnable, a Runnable whose caller waits for the result.
package com.garmevel.horizonSDK.Utils;

public final class HVTHandler {

    /** Post it to a handler, then get() blocks until doRun() has run there and returns returnValue or rethrows its exception. */
    public abstract static class ResultRunnable<T> implements Runnable {
        protected T returnValue;
        private boolean done;
        private RuntimeException failure;

        public abstract void doRun();

        @Override
        public final void run() {
            try {
                doRun();
            } catch (RuntimeException e) {
                failure = e;
            } finally {
                synchronized (this) {
                    done = true;
                    notifyAll();
                }
            }
        }

        public synchronized T get() {
            while (!done) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e);
                }
            }
            if (failure != null)
                throw failure;
            return returnValue;
        }
    }
}

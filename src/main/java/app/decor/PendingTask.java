/*
 * A Runnable whose run method does nothing, so running or posting it has no effect.
 */
package app.decor;

public class PendingTask implements Runnable {

    public void run() {

    }
}

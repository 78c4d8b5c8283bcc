/*
 * A single shared handler that runs work on a cached thread pool. sendOperation wraps an operation
 * so that any exception from execute becomes a failure. It then posts the result to the main
 * thread through the controller, where the observer is read and told. execute also serves
 * Utilities.loadImage. Tasks start in no guaranteed order.
 */
package im.getsocial.sdk.core.operation;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.observers.OperationObserver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs operations off the main thread and reports each to its observer on the main thread.
 */
public class OperationHandler {

    private static final OperationHandler instance = new OperationHandler();

    /**
     * The cached pool creates threads as they are needed, so operations and image loads run at the
     * same time.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static OperationHandler getInstance() {
        return instance;
    }

    public void sendOperation(final OperationBase operation) {
        execute(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    operation.execute();
                    success = true;
                } catch (Exception e) {
                    success = false;
                }
                // A final copy is required for the anonymous class to capture it.
                final boolean result = success;
                GetSocial.getController().post(new Runnable() {
                    @Override
                    public void run() {
                        // The observer is read only when the posted task runs, so one set after
                        // sendOperation but before then is still called.
                        OperationObserver observer = operation.getObserver();
                        if (observer != null) {
                            observer.onResult(operation, result);
                        }
                    }
                });
            }
        });
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}

/*
 * Base for callbacks on an operation's outcome. OperationHandler calls onResult on the main
 * thread, and onResult passes the operation to onSuccess or onFailure according to the flag.
 */
package im.getsocial.sdk.core.observers;

import im.getsocial.sdk.core.operation.OperationBase;

public abstract class OperationObserver {

    public OperationObserver(boolean withHeader) {
    }

    protected abstract void onSuccess(OperationBase operation);

    protected abstract void onFailure(OperationBase operation);

    public void onResult(OperationBase operation, boolean success) {
        if (success) {
            onSuccess(operation);
        } else {
            onFailure(operation);
        }
    }
}

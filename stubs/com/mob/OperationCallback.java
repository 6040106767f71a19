/* Stand-in for the share and sign-in SDK (not served): the answer to an SDK operation. */
package com.mob;

public interface OperationCallback<T> {
    void onComplete(T data);

    void onFailure(Throwable t);
}

// Connect SDK replacement (stub): the answer to one request sent to a TV.
package com.connectsdk16.service.capability.listeners;

import com.connectsdk16.service.command.ServiceCommandError;

public interface ResponseListener<T> {
    void onSuccess(T object);

    void onError(ServiceCommandError error);
}

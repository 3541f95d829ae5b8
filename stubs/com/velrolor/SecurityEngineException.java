/*
 * Plain stand-in for com.velrolor.SecurityEngineException of the native key engine. It is a
 * SecEngineException, so registerMailId failures reach both catch sites in SecurityEngineManager.
 */
package com.velrolor;

import com.velrolor.api.SecEngineException;

public class SecurityEngineException extends SecEngineException {
    public SecurityEngineException(int status) {
        super(status);
    }
}

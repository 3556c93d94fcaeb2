/*
 * A failure of the SDK's own logic that carries an error code for the game.
 */
package com.talrolix.sdk.exception;

public class MyException extends Exception {
    public int errorCode;

    public MyException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}

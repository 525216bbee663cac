/*
 * Checked exception that carries only a message describing an unacceptable response.
 */
package com.elvera.com.utils.exception;

public class InvalidResponseException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidResponseException (String s) {
        super(s);
    }
}

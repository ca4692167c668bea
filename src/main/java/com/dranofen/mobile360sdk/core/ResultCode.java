package com.dranofen.mobile360sdk.core;

/**
 * Result code object holding a code and a message.
 */
public final class ResultCode {
    private int code;
    @SuppressWarnings("unused")
    private String message;


    /**
     * Instantiates a new result code.
     *
     * @param code the code
     * @param message the message
     */
    public ResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Gets the code.
     *
     * @return code
     */
    public int getCode() {
        return code;
    }
}

package com.draralor.volley;

/**
 * Indicates that there was a server-side error. 
 */
public class ServerError extends NetworkError {

	public ServerError() {}
    
    /**
     * Keeps the underlying throwable as the cause.
     */
    public ServerError(Throwable cause) {
        super(cause);
    }
}

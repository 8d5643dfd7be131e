package com.draralor.volley;

import com.draralor.log.Logger;

/**
 * Default retry policy for requests.
 */
public class DefaultRetryPolicy implements RetryPolicy {
	private static final String TAG = "DefaultRetryPolicy";
    public DefaultRetryPolicy() {
        // Defaults: 2500 ms, one retry, multiplier 1.
        this(DEFAULT_TIMEOUT_MS,DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }

    /**
     * Constructs a new retry policy.
     *
     * @param initialTimeout The initial timeout for the policy.
     * @param maxNumRetries 请求超时重新连接次数
     * @param backoffMultiplier Multiplier for the backoff timeout
     */
    public DefaultRetryPolicy(int initialTimeout, int maxNumRetries,
            float backoffMultiplier) {
        mInitialTimeout = initialTimeout;
        mCurrentTimeout = initialTimeout;
        mMaxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    /**
     * Returns the current retry count.
     */
    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     *
     * @param error The error code of the last attempt.
     */
    @Override
    public void retry(VolleyError error) throws VolleyError {
        mCurrentRetryCount++;
        // The growth is linear, not compounding: with 2500 ms and multiplier 1, retries give 5000,
        // then 7500 ms.
        mCurrentTimeout += (mInitialTimeout * backoffMultiplier);
        // The count is raised before the check, so with maxNumRetries 1 one retry is allowed and
        // the second call throws the error.
        if (!hasAttemptRemaining()) {
            throw error;
        }
		Logger.e(TAG, "image request retry " + mCurrentRetryCount
				+ " times, current time out is " + mCurrentTimeout);
    }

    /**
     * Returns true if this policy has attempts remaining, false otherwise.
     * 判断是否超过超时重连的次数
     */
    protected boolean hasAttemptRemaining() {
        // Uses <= so the count may reach the maximum; the first attempt is not counted.
        return mCurrentRetryCount <= mMaxNumRetries;
    }

    @Override
	public int getConnectTimeout(){
    	return mCurrentTimeout;
    }
    
    /**
     * Connect and read use the same growing timeout.
     */
    @Override
	public int getReadTimeout(){
    	return mCurrentTimeout;
    }
    /** The current timeout in milliseconds. */
    private int mCurrentTimeout;

    /** The current retry count. */
    private int mCurrentRetryCount;

    /** The maximum number of attempts. */
    private final int mMaxNumRetries;

    /** The backoff multiplier for the policy. */
    private final float backoffMultiplier;
    
    private int mInitialTimeout;

    /** The default socket timeout in milliseconds */
    public static final int DEFAULT_TIMEOUT_MS = 2500;

    /** The default number of retries */
    public static final int DEFAULT_MAX_RETRIES = 1 ;

    /** The default backoff multiplier */
    public static final float DEFAULT_BACKOFF_MULT = 1f;
}

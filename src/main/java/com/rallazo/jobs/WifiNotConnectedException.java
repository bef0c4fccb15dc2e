package com.rallazo.jobs;

/**
 * Checked exception carrying only a message. It is package-private, so only com.rallazo.jobs can
 * use it.
 */
class WifiNotConnectedException extends Exception {
    public WifiNotConnectedException(String message)
    {
        super(message);
    }
}

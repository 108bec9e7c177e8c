/*
 * A callback that reports whether an asynchronous web task succeeded.
 */
package com.lannonia.stufforganizer;

public interface WebServiceInterface {

    public void processFinish(boolean output);
}

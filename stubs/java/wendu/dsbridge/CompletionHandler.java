/*
 * Stand-in for DSBridge's CompletionHandler (wendu.dsbridge), which is not served. It is the
 * handle an asynchronous bridge method gets with each call from the page; DWebView makes one per
 * call and hands the value given to complete back to the page.
 */
package wendu.dsbridge;

public interface CompletionHandler<T> {

    /**
     * Sends the final answer of one call back to the page.
     */
    void complete(T retValue);
}

/*
 * Single-method callback through which a background request hands the server's reply text back to
 * its caller.
 */
package tk.vallatia.AsyncCallBackInterface;

/**
 * Receives the themes server's reply to a request made by an AsyncTask.
 */
public interface serverCallBack {
    void sendCallBackToClass(String serverReply);
}

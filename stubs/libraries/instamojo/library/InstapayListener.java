/* Stand-in for the Instamojo payment library (a billing service, not rebuilt here): written from the app's calls. It never takes a payment. */
package instamojo.library;

public interface InstapayListener {
    void onSuccess(String response);

    void onFailure(int code, String reason);
}

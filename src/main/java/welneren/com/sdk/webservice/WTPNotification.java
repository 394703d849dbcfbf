package welneren.com.sdk.webservice;

/**
 * This class gives the structure of a notification recieved from the server.
 */
public class WTPNotification {
    /**
     * Both fields are package-private, so only this package can read them.
     */
    String Url;
    String Message;
}

package welneren.com.sdk.webservice;

import java.util.List;

/**
 * This class gives the structure of response from the server
 */
public class WTPResponse {
    /**
     * Stays 0 when the response does not set it; read via getNotices.
     */
    private int Notices;
    List<WTPNotification> Notifications;

    public int getNotices() {
        return Notices;
    }
}

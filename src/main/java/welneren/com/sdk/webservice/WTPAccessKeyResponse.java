package welneren.com.sdk.webservice;

/**
 * This class is used as response when calling Webservice to validate access key
 */
public class WTPAccessKeyResponse {
    /**
     * Filled from the body of WTPService.accessKey; null until a response sets it.
     */
    public String AppKey;
}

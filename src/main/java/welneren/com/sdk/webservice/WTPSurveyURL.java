package welneren.com.sdk.webservice;

/**
 * This file helps parse the survey URL returned by the server.
 */
public class WTPSurveyURL {
    /**
     * Returned by WTPService.surveyURL; stays null if the response leaves it unset.
     */
    public String SurveyUrl;
}

/*
 * Holds the web-service endpoint URLs, each built by appending a script name to BASE_URL.
 */
package com.garvalia.telecaller.Classes;

public class Config
{
    /**
     * Read once from the telecaller.base_url system property, with a built-in default, when the
     * class first loads. The property must be set before that and must end with "/", since the
     * endpoints are joined by plain concatenation.
     */
    public static final String BASE_URL = System.getProperty("telecaller.base_url", "https://backend.example/telecaller/telecaller_webservice/");

    public static final String Telecallerlogin=BASE_URL+"telecaller_adminlogin.php";
    public static final String Getcontacts=BASE_URL+"getcontacts.php";
    public static final String Getallcontactsdetails=BASE_URL+"allContacts.php";
    public static final String Getfollowuprecords=BASE_URL+"getfollowuprecords.php";
    public static final String Updatefollowupusercall=BASE_URL+"updatefollowupusercall.php";
    public static final String Getleadcontacts=BASE_URL+"getleadcontacts.php";
    public static final String InsertCallLog=BASE_URL+"insertcalllog.php";
    public static final String Registeradmin=BASE_URL+"Registeradmin.php";
    public static final String Sendsmsonly=BASE_URL+"sendsmsonly.php";
    public static final String Sendpersonalcalldetails=BASE_URL+"sendpersonalcalldetails.php";
    public static final String Sendpausedata=BASE_URL+"sendpausedata.php";
    public static final String Getmystatus=BASE_URL+"getmystatus.php";

}

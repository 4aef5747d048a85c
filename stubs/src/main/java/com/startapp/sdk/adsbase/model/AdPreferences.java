// Stand-in for the StartApp SDK (outside code, not served here): the members the SDK's adapter calls.
// It serves each load at once with ads made from the app id and the request (app id 0 has no ad).
package com.startapp.sdk.adsbase.model;

import com.startapp.sdk.adsbase.SDKAdPreferences;

public class AdPreferences {
    private Integer age;
    private String keywords;
    private double latitude;
    private double longitude;
    private SDKAdPreferences.Gender gender;

    public AdPreferences setAge(Integer age) { this.age = age; return this; }
    public AdPreferences setKeywords(String keywords) { this.keywords = keywords; return this; }
    public AdPreferences setLatitude(double latitude) { this.latitude = latitude; return this; }
    public AdPreferences setLongitude(double longitude) { this.longitude = longitude; return this; }
    public AdPreferences setGender(SDKAdPreferences.Gender gender) { this.gender = gender; return this; }
    public String getKeywords() { return keywords; }
}

// Stand-in for the Smaato SDK (outside code, not served here): the members the SDK's adapter calls.
// It serves each load at once with an ad made from the request itself.
package com.smaato.soma.internal.requests.settings;

public class UserSettings {
    public enum Gender { MALE, FEMALE }

    private int age;
    private double latitude;
    private double longitude;
    private Gender userGender;
    private String searchQuery;
    private String keywordList;

    public void setAge(int age) { this.age = age; }
    public int getAge() { return age; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public void setUserGender(Gender userGender) { this.userGender = userGender; }
    public void setSearchQuery(String searchQuery) { this.searchQuery = searchQuery; }
    public void setKeywordList(String keywordList) { this.keywordList = keywordList; }
    public String getKeywordList() { return keywordList; }
}

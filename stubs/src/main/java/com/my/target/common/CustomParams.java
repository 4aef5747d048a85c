// Stand-in for the myTarget SDK (outside code, not served here): the members the SDK's adapter calls.
// It serves each load at once with a banner made from the request itself.
package com.my.target.common;

public class CustomParams {
    private int age;
    private int gender;

    public void setAge(int age) { this.age = age; }
    public int getAge() { return age; }
    public void setGender(int gender) { this.gender = gender; }
    public int getGender() { return gender; }
}

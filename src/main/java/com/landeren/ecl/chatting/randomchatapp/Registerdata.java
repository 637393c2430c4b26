/*
 * Holds one user's profile record, which register writes to the Firebase database under
 * app_users/<uid>: name, email, view and earning counters, referral code and device id. Each
 * getter and setter reads or writes its field directly with no checks, so nulls and negative
 * counts pass through unchanged.
 */
package com.landeren.ecl.chatting.randomchatapp;

public class Registerdata {
    String namestore;
    String emailstore;
    /**
     * Counters and earnings are plain ints, so earnings are stored as whole numbers only.
     */
    int total_views;
    int daily_views;
    int daily_earning;
    int total_earning;
    String refer_code;
    String device_id;
    /**
     * The parameter order puts daily_views before total_views, unlike the field order. register
     * passes 0, 0 for the views, then the daily and total earning, then the generated code and the
     * ANDROID_ID.
     */
    public Registerdata(String namestore,String emailstore,int daily_views,int total_views,int daily_earning,int total_earning,String refer_code,String device_id){
        this.namestore=namestore;
        this.emailstore=emailstore;
        this.daily_views=daily_views;
        this.total_views=total_views;
        this.daily_earning=daily_earning;
        this.total_earning=total_earning;
        this.refer_code=refer_code;
        this.device_id=device_id;
    }
    public void setNamestore(String namestore){
        this.namestore=namestore;
    }
    public void setEmailstore(String emailstore){
        this.emailstore=emailstore;
    }
    public void setRefer_code(String refer_code){
        this.refer_code=refer_code;
    }

    public String getNamestore(){
        return namestore;
    }
    public String getEmailstore(){
        return emailstore;
    }
    public  String getRefer_code(){
        return refer_code;
    }
    public int getDaily_views(){
        return daily_views;
    }

    public void setDaily_views(int daily_views) {
        this.daily_views = daily_views;
    }

    public int getTotal_views() {
        return total_views;
    }

    public void setTotal_views(int total_views) {
        this.total_views = total_views;
    }

    public int getDaily_earning() {
        return daily_earning;
    }

    public void setDaily_earning(int daily_earning) {
        this.daily_earning = daily_earning;
    }

    public int getTotal_earning() {
        return total_earning;
    }

    public void setTotal_earning(int total_earning) {
        this.total_earning = total_earning;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}

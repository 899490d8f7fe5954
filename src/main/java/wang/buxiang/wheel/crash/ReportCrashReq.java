/*
 * A crash report request made of six string fields with getters and setters, built on a base
 * request that gets a fixed name. Every field stays null until it is set. CrashReportHandler fills
 * all six, and the message can still be null when the throwable carried none.
 */
package wang.buxiang.wheel.crash;

import wang.buxiang.wheel.http.FanBaseRequest;

class ReportCrashReq extends FanBaseRequest{
    String phoneModel, message, romBrand, romVersion, crashTime, androidVersion;


    public ReportCrashReq() {
        // Every report instance passes this same constant name to the superclass.
        super("fanReportCrash");
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getCrashTime() {
        return crashTime;
    }

    public String getMessage() {
        return message;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public String getRomBrand() {
        return romBrand;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setCrashTime(String crashTime) {
        this.crashTime = crashTime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setRomBrand(String romBrand) {
        this.romBrand = romBrand;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }
}

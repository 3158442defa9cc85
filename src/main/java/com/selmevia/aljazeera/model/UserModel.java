/*
 * A plain holder for one user row: customer code, name, password, MPIN, country code, mobile
 * number, three currency codes and two status flags. Every field is a string that defaults to
 * null, so callers must allow for any field being unset. Accessors neither copy nor validate, and
 * is_first_login and is_active_user have getters but no setters, so this class cannot change them.
 */
package com.selmevia.aljazeera.model;

/**
 * A row of the local user table.
 */
public class UserModel {
    private String custCode;
    private String name;
    private String password;
    private String mpin;
    private String country_code;
    private String mobile_no;
    /**
     * Three separate currency slots rather than a list; any of them may be null.
     */
    private String currency_code1;
    private String currency_code2;
    private String currency_code3;
    /**
     * These status flags are strings, not booleans, so their meaning depends on the text stored
     * and must be compared as text.
     */
    private String is_first_login;
    private String is_active_user;

    public String getCustCode() {
        return custCode;
    }

    public void setCustCode(String custCode) {
        this.custCode = custCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMpin() {
        return mpin;
    }

    public void setMpin(String mpin) {
        this.mpin = mpin;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    public String getCurrency_code1() {
        return currency_code1;
    }

    public void setCurrency_code1(String currency_code1) {
        this.currency_code1 = currency_code1;
    }

    public String getCurrency_code2() {
        return currency_code2;
    }

    public void setCurrency_code2(String currency_code2) {
        this.currency_code2 = currency_code2;
    }

    public String getCurrency_code3() {
        return currency_code3;
    }

    public void setCurrency_code3(String currency_code3) {
        this.currency_code3 = currency_code3;
    }

    public String getIs_first_login() {
        return is_first_login;
    }

    public String getIs_active_user() {
        return is_active_user;
    }
}

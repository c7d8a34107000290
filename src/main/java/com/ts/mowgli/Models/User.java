/*
 * Plain mutable holder for a signed-in user's profile, with each field a string that has a
 * matching getter and setter. Nothing is checked, so any field stays null until it is set.
 */
package com.ts.mowgli.Models;

/**
 * The profile that a Facebook or Google sign-in returns; SigninOptionsActivity serialises it with
 * Jackson.
 */
public class User {
    /**
     * Each getter and setter pair keeps the snake_case name, so a bean-based serialiser such as
     * Jackson sees properties named fb_id, first_name and so on.
     */
    private String fb_id;
    private String first_name;
    private String last_name;
    private String gender;
    private String email;

    public String getFb_id() {
        return fb_id;
    }

    public void setFb_id(String fb_id) {
        this.fb_id = fb_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}

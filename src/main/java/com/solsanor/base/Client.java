/*
 * Holds the client part of the login answer. Config.GetUser fills each field with optString, so a
 * key absent from that part becomes an empty string here rather than null.
 */
package com.solsanor.base;

/**
 * Plain holder for the logged-in client's id, name and credit, kept as unparsed Strings.
 */
public class Client {

    private String id;
    private String firstname;
    private String lastname;
    /**
     * credit is text; compute with it only after parsing.
     */
    private String credit;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }
}

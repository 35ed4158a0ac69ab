/*
 * Carries one invoice as the portal sent it. Every field is a String exactly as received, so
 * amounts and dates must be parsed by whoever reads them. A value stays null until its setter
 * runs.
 */
package com.solsanor.base;

/**
 * Plain holder for one invoice of the service, all values kept as the portal's unparsed Strings.
 */
public class Bill {

    /**
     * No field is checked or converted on set; setAmount("abc") is stored as given.
     */
    private String id;
    private String amount;
    private String balance;
    private String date;
    private String datepaid;
    private String number;
    private String status;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDatepaid() {
        return datepaid;
    }

    public void setDatepaid(String datepaid) {
        this.datepaid = datepaid;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

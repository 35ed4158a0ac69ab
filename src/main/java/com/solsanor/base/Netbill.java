/*
 * Carries a line, its IP address and its credit and day figures as five String fields with
 * matching getters and setters; nothing is parsed or checked, and fields never set return null.
 */
package com.solsanor.base;

public class Netbill {

    private String line;
    private String ipaddress;
    /**
     * The total and remaining credit are both text, so comparing or subtracting them needs parsing
     * first.
     */
    private String total_credit;
    private String remained_credit;
    private String remained_day;

    public String getRemained_day() {
        return remained_day;
    }

    public void setRemained_day(String remained_day) {
        this.remained_day = remained_day;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public String getTotal_credit() {
        return total_credit;
    }

    public void setTotal_credit(String total_credit) {
        this.total_credit = total_credit;
    }

    public String getRemained_credit() {
        return remained_credit;
    }

    public void setRemained_credit(String remained_credit) {
        this.remained_credit = remained_credit;
    }
}

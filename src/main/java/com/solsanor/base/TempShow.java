/*
 * Stores one record's day counts, name, id, date range, bitwise_day, credit and usage as nine
 * String fields behind getters and setters, with no conversion or validation; any field never set
 * reads back as null.
 */
package com.solsanor.base;

public class TempShow {

    /**
     * The field name starts with a capital T, so it differs from the setter's lowercase parameter
     * and is assigned without this. If it were renamed to lowercase, the parameter would shadow it
     * and the assignment would do nothing unless this were added.
     */
    private String Total_days;

    private String remained_days;

    private String temp_name;

    private String id;


    /**
     * The start and end dates are plain strings; nothing here checks that the end comes after the
     * start.
     */
    private String start_date;

    private String end_date;

    private String bitwise_day;

    private String total_credit;

    private String total_usage;

    public String getTotal_days() {
        return Total_days;
    }

    public void setTotal_days(String total_days) {
        Total_days = total_days;
    }

    public String getRemained_days() {
        return remained_days;
    }

    public void setRemained_days(String remained_days) {
        this.remained_days = remained_days;
    }

    public String getTemp_name() {
        return temp_name;
    }

    public void setTemp_name(String temp_name) {
        this.temp_name = temp_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getBitwise_day() {
        return bitwise_day;
    }

    public void setBitwise_day(String bitwise_day) {
        this.bitwise_day = bitwise_day;
    }

    public String getTotal_credit() {
        return total_credit;
    }

    public void setTotal_credit(String total_credit) {
        this.total_credit = total_credit;
    }

    public String getTotal_usage() {
        return total_usage;
    }

    public void setTotal_usage(String total_usage) {
        this.total_usage = total_usage;
    }
}

package com.solsanor.base;

/**
 * Plain holder for the client's service: id, status ("Active" or another word) and its total days.
 */
public class Service {

    private String id;
    /**
     * Config.GetUser fills status and total_days with optString, so a missing key gives an empty
     * string, not null.
     */
    private String status;
    private String total_days;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTotal_days() {
        return total_days;
    }

    public void setTotal_days(String total_days) {
        this.total_days = total_days;
    }
}

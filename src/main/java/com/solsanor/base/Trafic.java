/*
 * Holds one connection log entry as eighteen String fields with plain getters and setters that
 * store and return values unchanged. TraficListAdapter reads ten of them for each row and is where
 * the format rules apply. The session time must parse as an int, the start and stop times pass
 * through Util.getJDate, and the disconnect cause and service name must not be null because their
 * hyphens are stripped.
 */
package com.solsanor.base;

public class Trafic {

    private String cmlog_username;
    private String cmlog_id;
    private String cmlog_nas_name;
    private String service_name;
    private String service_group_name;
    /**
     * The adapter shows this as-is in its ip view.
     */
    private String ip_address;
    /**
     * The adapter shows this in its mac view.
     */
    private String caller_id;
    /**
     * The start and stop times are stored as text and handed unchanged to Util.getJDate for
     * display.
     */
    private String cmlog_start_time;
    private String cmlog_stop_time;

    /**
     * This must be a whole number in int range, which the adapter reads as milliseconds. For
     * example, "60000" displays as "1:0", while an empty string or a value above 2147483647 makes
     * Integer.parseInt throw.
     */
    private String cmlog_session_time;
    /**
     * The adapter shows this in its resiv view and the outgoing count in its send view, both as
     * the given text.
     */
    private String cmlog_inoctet;
    private String cmlog_user_hourly_charge;
    /**
     * The volume charge is displayed without formatting; the hourly charge and total are not read
     * by the adapter.
     */
    private String cmlog_user_volume_charge;
    private String total;
    /**
     * The adapter strips every hyphen from this before display, so a null value here causes a
     * NullPointerException there.
     */
    private String cmlog_disconnect_cause;
    private String cmlog_nas_port;
    private String cmlog_connect_info;
    /**
     * This is declared apart from the inbound count but read the same way, as unconverted text for
     * the send view.
     */
    private String cmlog_outoctet;

    public String getCmlog_username() {
        return cmlog_username;
    }

    public void setCmlog_username(String cmlog_username) {
        this.cmlog_username = cmlog_username;
    }

    public String getCaller_id() {
        return caller_id;
    }

    public void setCaller_id(String caller_id) {
        this.caller_id = caller_id;
    }

    public String getIp_address() {
        return ip_address;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public String getCmlog_start_time() {
        return cmlog_start_time;
    }

    public void setCmlog_start_time(String cmlog_start_time) {
        this.cmlog_start_time = cmlog_start_time;
    }

    public String getCmlog_stop_time() {
        return cmlog_stop_time;
    }

    public void setCmlog_stop_time(String cmlog_stop_time) {
        this.cmlog_stop_time = cmlog_stop_time;
    }

    public String getCmlog_session_time() {
        return cmlog_session_time;
    }

    public void setCmlog_session_time(String cmlog_session_time) {
        this.cmlog_session_time = cmlog_session_time;
    }

    public String getCmlog_inoctet() {
        return cmlog_inoctet;
    }

    public void setCmlog_inoctet(String cmlog_inoctet) {
        this.cmlog_inoctet = cmlog_inoctet;
    }

    public String getCmlog_outoctet() {
        return cmlog_outoctet;
    }

    public void setCmlog_outoctet(String cmlog_outoctet) {
        this.cmlog_outoctet = cmlog_outoctet;
    }

    public String getCmlog_user_hourly_charge() {
        return cmlog_user_hourly_charge;
    }

    public void setCmlog_user_hourly_charge(String cmlog_user_hourly_charge) {
        this.cmlog_user_hourly_charge = cmlog_user_hourly_charge;
    }

    public String getCmlog_user_volume_charge() {
        return cmlog_user_volume_charge;
    }

    public void setCmlog_user_volume_charge(String cmlog_user_volume_charge) {
        this.cmlog_user_volume_charge = cmlog_user_volume_charge;
    }

    public String getCmlog_disconnect_cause() {
        return cmlog_disconnect_cause;
    }

    public void setCmlog_disconnect_cause(String cmlog_disconnect_cause) {
        this.cmlog_disconnect_cause = cmlog_disconnect_cause;
    }

    public String getCmlog_nas_name() {
        return cmlog_nas_name;
    }

    public void setCmlog_nas_name(String cmlog_nas_name) {
        this.cmlog_nas_name = cmlog_nas_name;
    }

    public String getCmlog_nas_port() {
        return cmlog_nas_port;
    }

    public void setCmlog_nas_port(String cmlog_nas_port) {
        this.cmlog_nas_port = cmlog_nas_port;
    }

    public String getCmlog_connect_info() {
        return cmlog_connect_info;
    }

    public void setCmlog_connect_info(String cmlog_connect_info) {
        this.cmlog_connect_info = cmlog_connect_info;
    }

    public String getCmlog_id() {
        return cmlog_id;
    }

    public void setCmlog_id(String cmlog_id) {
        this.cmlog_id = cmlog_id;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getService_group_name() {
        return service_group_name;
    }

    public void setService_group_name(String service_group_name) {
        this.service_group_name = service_group_name;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}

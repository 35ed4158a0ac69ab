package com.solsanor.base;

/**
 * Plain holder for a payment gateway: title is shown, name is sent to the portal.
 */
public class Bank {

    /**
     * Config.GetBankName lists titles in the same order as the banks, so a picked position names
     * the same bank.
     */
    private String title;
    private String name;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

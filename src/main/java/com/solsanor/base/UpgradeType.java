package com.solsanor.base;

/**
 * One kind of purchase on the service page (renew, change or reserve): id is sent to the portal,
 * name is shown.
 */
public class UpgradeType {

    private final String id;
    private final String name;

    /**
     * Both fields are final, so a type cannot change after Config.GetUPGType builds it.
     */
    public UpgradeType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

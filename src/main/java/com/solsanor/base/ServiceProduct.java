package com.solsanor.base;

/**
 * Plain holder for a product that the service can buy, or the reserved one, by id and name.
 */
public class ServiceProduct {

    /**
     * Base of MagicProduct and ServiceProductInfo, which share its id and name. The reserved
     * product that Config.GetUser builds carries only a name.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

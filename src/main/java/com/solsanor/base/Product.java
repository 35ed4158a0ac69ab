package com.solsanor.base;

/**
 * Plain holder for the service's current product, by name and kind.
 */
public class Product {

    /**
     * Config.GetUser fills this from the stored login's Product object, and missing keys become
     * empty strings.
     */
    private String name;
    private String kind;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }
}

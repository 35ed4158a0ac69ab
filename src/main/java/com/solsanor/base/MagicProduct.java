/*
 * Adds amount, description, picture filename and price to the id and name inherited from
 * ServiceProduct, so Config.GetmagicProductsName can list these products by the inherited getName.
 */
package com.solsanor.base;

/**
 * Plain holder for a volume or magic-charge product with its price, description and picture file.
 */
public class MagicProduct extends ServiceProduct {

    private String amount;
    private String description;
    private String filename;
    /**
     * price is kept unparsed, as the portal sent it.
     */
    private String price;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}

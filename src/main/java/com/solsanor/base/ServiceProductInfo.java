package com.solsanor.base;

/**
 * Plain holder for one option of a product: a billing cycle (name, lang, amount, price) or an
 * add-on option (id, name).
 */
public class ServiceProductInfo extends ServiceProduct {

    /**
     * Which fields are set depends on the kind of option. Fields that are not set stay null.
     */
    private String amount;
    private String lang;
    private String price;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}

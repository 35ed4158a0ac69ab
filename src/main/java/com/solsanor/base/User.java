/*
 * Groups the five parts of a logged-in user, each set separately. Config.GetUser builds one from
 * the stored login answer and sets every part. A User made any other way has null parts until
 * their setters run.
 */
package com.solsanor.base;

/**
 * The logged-in user as the portal's login answer describes it: client, service, netbill, current
 * product and reserved product.
 */
public class User {

    private Client client;
    private Service service;
    private Netbill netbill;
    private Product product;
    /**
     * GetUser gives this product only a name; its id stays null.
     */
    private ServiceProduct reserved;

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public Netbill getNetbill() {
        return netbill;
    }

    public void setNetbill(Netbill netbill) {
        this.netbill = netbill;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public ServiceProduct getReserved() {
        return reserved;
    }

    public void setReserved(ServiceProduct reserved) {
        this.reserved = reserved;
    }
}

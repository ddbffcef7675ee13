/*
 * Carries one product record from the code that fills it to the views that show it. Every field is
 * a plain property with a getter and a setter, and nothing is checked or converted on the way in
 * or out.
 */
package com.prilatec.sdk.adapter.coupang.model;

/**
 * One Coupang product as the adapters and screens show it: image, title and price, the landing
 * and impression URLs from the server, and the product URL passed on to the report page.
 */
public class CoupangEntry {
    private String image;
    private String title;
    /**
     * Held as a whole number, so a fractional price cannot be stored. It reads 0 until setPrice
     * runs, while the string fields read null.
     */
    private int price;
    private String landing_url;
    private String imp_url;
    private String product_url;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getLanding_url() {
        return landing_url;
    }

    public void setLanding_url(String landing_url) {
        this.landing_url = landing_url;
    }

    public String getImp_url() {
        return imp_url;
    }

    public void setImp_url(String imp_url) {
        this.imp_url = imp_url;
    }

    public String getProduct_url() {
        return product_url;
    }

    public void setProduct_url(String product_url) {
        this.product_url = product_url;
    }
}

/*
 * Holds one list row's image reference, title, price text and rating, all set once in the
 * constructor and read back through getters.
 */
package com.dalvatia.amazonpricematch;

public class RowItem {

    private String imageId;

    private String title;
    private String price;
    /**
     * This is a boxed Float, so it can be null, unlike a primitive rating.
     */
    private Float rating;
    public RowItem(String imageId, String title, String price, Float rating) {
        this.imageId = imageId;
        this.title = title;
        this.price = price;
        this.rating = rating;
    }

    public String getImageId() {
        return imageId;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public Float getRating() {
        return rating;
    }

}

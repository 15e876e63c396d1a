/*
 * Immutable holder for one estimate: each field is set once in the constructor and read back
 * unchanged through its getter.
 */
package com.gartaza.mbjexpresscustomer;

/**
 * One fare estimate of a car category.
 */
public class EstiGetSet {
    private final String carid, name, pricerange, capacity, image, waitingcharge, cardetails, rtype;

    /**
     * All values stay strings, price range and capacity included, so callers must parse them
     * before doing any arithmetic.
     */
    public EstiGetSet(String carid, String name, String pricerange, String capacity, String image,
                      String waitingcharge, String cardetails, String prc, String rtype) {
        this.carid = carid;
        this.name = name;
        this.pricerange = pricerange;
        this.capacity = capacity;
        this.image = image;
        this.waitingcharge = waitingcharge;
        this.cardetails = cardetails;
        this.rtype = rtype;
    }

    public String getCarid() { return carid; }
    public String getName() { return name; }
    public String getPricerange() { return pricerange; }
    public String getCapacity() { return capacity; }
    public String getImage() { return image; }
    public String getWaitingcharge() { return waitingcharge; }
    public String getCardetails() { return cardetails; }
    public String getRtype() { return rtype; }
}

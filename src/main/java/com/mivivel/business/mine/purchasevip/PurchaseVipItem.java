/*
 * Holds one VIP plan with read-only getters, plus an isChecked flag for marking the chosen plan in
 * a list.
 */
package com.mivivel.business.mine.purchasevip;

/**
 * One VIP plan as the server lists it; round-tripped through JSON.
 */
public class PurchaseVipItem {
    private int id;
    private String name;
    private String price;
    private String unitSymbol;
    /**
     * discountDesc and days are not set by the constructor and have no setters here, so an item
     * built with it has null and 0 for them.
     */
    private String discountDesc;
    private int days;
    private int productionType;
    /**
     * isChecked is public and starts false. Whoever handles the selection must set it and clear
     * the others.
     */
    public boolean isChecked;

    public PurchaseVipItem(String unitSymbol, int id, String name, String price, int productionType) {
        this.unitSymbol = unitSymbol;
        this.id = id;
        this.name = name;
        this.price = price;
        this.productionType = productionType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getUnitSymbol() {
        return unitSymbol;
    }

    public String getDiscountDesc() {
        return discountDesc;
    }

    /** 365 is the year card, 36500 or more lifetime. */
    public int getDays() {
        return days;
    }
}

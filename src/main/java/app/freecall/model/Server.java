package app.freecall.model;

import java.util.Comparator;

public class Server {

    /**
     * Sorts by listPlaceNumber ascending: places 2 and 5 give 2 - 5 = -3, so place 2 comes first.
     */
    public static Comparator<Server> serverNodeListComparator = new Comparator<Server>() {

        @Override
        public int compare(Server s1, Server s2) {
            return s1.getListPlaceNumber() - s2.getListPlaceNumber();
        }
    };


    /**
     * The place for the item in the List
     *
     * <p> Server with lower number should be placed first in the list
     */
    private int listPlaceNumber;


    /**
     * The type of user for which this item is relevant.
     *
     * <p> Whether this item is relevant for Free User or Trial User or Premium User.
     */
    private int isFreeOrTrialOrPremium;


    /**
     * The string to show for this item
     */
    private String displayString;


    /**
     * The url of the flag to show for this item
     */
    private String flagImageUrl;


    /**
     * The route ID of the server
     */
    private String routeID;


    /**
     * The route prefix of the server
     */
    private String routePrefix;


    /**
     * Whether this item is expired.
     */
    private boolean isExpired;


    /**
     * Is this item in selected state or not.
     */
    private boolean isSelected;


    /**
     * Leaves every field at its Java default: nulls, zero and false.
     */
    public Server() {

    }

    /**
     * Leaves isExpired and isSelected false; use the longer constructor to set them.
     */
    public Server(int listPlaceNumber, int isFreeOrTrialOrPremium, String displayString, String flagImageUrl, String routeID, String routePrefix) {
        this.listPlaceNumber = listPlaceNumber;
        this.isFreeOrTrialOrPremium = isFreeOrTrialOrPremium;
        this.displayString = displayString;
        this.flagImageUrl = flagImageUrl;
        this.routeID = routeID;
        this.routePrefix = routePrefix;
    }


    public Server(int listPlaceNumber, int isFreeOrTrialOrPremium, String displayString, String flagImageUrl, String routeID, String routePrefix, boolean isExpired, boolean isSelected) {
        this.listPlaceNumber = listPlaceNumber;
        this.isFreeOrTrialOrPremium = isFreeOrTrialOrPremium;
        this.displayString = displayString;
        this.flagImageUrl = flagImageUrl;
        this.routeID = routeID;
        this.routePrefix = routePrefix;
        this.isExpired = isExpired;
        this.isSelected = isSelected;
    }


    public String getDisplayString() {
        return displayString;
    }


    public String getFlagImageUrl() {
        return flagImageUrl;
    }


    /**
     * Returned as a raw int; the fragment compares the user-side counterpart against 3.
     */
    public int getIsFreeOrTrialOrPremium() {
        return isFreeOrTrialOrPremium;
    }


    public int getListPlaceNumber() {
        return listPlaceNumber;
    }


    public String getRouteID() {
        return routeID;
    }


    public String getRoutePrefix() {
        return routePrefix;
    }


    public boolean isExpired() {
        return isExpired;
    }


    public boolean isSelected() {
        return isSelected;
    }


    public void setDisplayString(String displayString) {
        this.displayString = displayString;
    }


    public void setExpired(boolean expired) {
        isExpired = expired;
    }


    public void setFlagImageUrl(String flagImageUrl) {
        this.flagImageUrl = flagImageUrl;
    }


    public void setIsFreeOrTrialOrPremium(int isFreeOrTrialOrPremium) {
        this.isFreeOrTrialOrPremium = isFreeOrTrialOrPremium;
    }


    public void setListPlaceNumber(int listPlaceNumber) {
        this.listPlaceNumber = listPlaceNumber;
    }


    public void setRouteID(String routeID) {
        this.routeID = routeID;
    }


    public void setRoutePrefix(String routePrefix) {
        this.routePrefix = routePrefix;
    }


    public void setSelected(boolean selected) {
        isSelected = selected;
    }

}

/*
 * Holds one booked trip's id, source, destination and time as strings, exactly as set; each getter
 * returns null for a field never set.
 */
package com.taltafen.nwouser.common.Models;

public class BookedHistoryModel {

    private String tripId;
    private String source;
    private String destination;
    private String tripTime;

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getTripTime() {
        return tripTime;
    }

    public void setTripTime(String tripTime) {
        this.tripTime = tripTime;
    }
}

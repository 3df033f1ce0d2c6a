/*
 * Holds one live booking as plain fields with one getter and setter each; no method derives or
 * checks a value.
 */
package com.alritia.entity;

/**
 * One live booking (appointment) of the user. bookingState is the raw state string, such as
 * "hasBooking", "alternate" or "leave".
 */
public class AppointmentData {

    /**
     * Compared as a raw string; no value set is enforced here.
     */
    private String bookingState;
    private String liveAddress;
    /**
     * Numeric id of the booking.
     */
    private int liveBookingId;
    /**
     * Kept as the text sent, not parsed into a date here.
     */
    private String liveTime;
    private String title;
    private String userName;

    public String getBookingState() {
        return bookingState;
    }

    public void setBookingState(String bookingState) {
        this.bookingState = bookingState;
    }

    public String getLiveAddress() {
        return liveAddress;
    }

    public void setLiveAddress(String liveAddress) {
        this.liveAddress = liveAddress;
    }

    public int getLiveBookingId() {
        return liveBookingId;
    }

    public void setLiveBookingId(int liveBookingId) {
        this.liveBookingId = liveBookingId;
    }

    public String getLiveTime() {
        return liveTime;
    }

    public void setLiveTime(String liveTime) {
        this.liveTime = liveTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}

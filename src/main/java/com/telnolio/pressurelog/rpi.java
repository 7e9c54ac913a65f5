/*
 * Holds one device's readings, update time and position as plain strings, with no behaviour.
 */
package com.telnolio.pressurelog;

public class rpi {

    String deviceID;
    String lastUpdate;
    String temp;
    String humidity;
    String dewpoint;
    String stationPessure;
    String seaLevelPressure;
    String lat;
    String lon;

}

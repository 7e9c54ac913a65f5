package com.telnolio.pressurelog;

//Used for Map Info Window population which match the correct network device to the correct map position.
//Each PLog object represents a pLog network device data.
public class PLog {
    /**
     * MapsActivity fills deviceID, lastUpdate and pressure; pressure holds display text with
     * units.
     */
    String deviceID;
    String lastUpdate;
    String pressure;
    String lat;
    String lon;
}

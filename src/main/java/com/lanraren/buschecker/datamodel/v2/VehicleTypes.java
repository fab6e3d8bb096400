package com.lanraren.buschecker.datamodel.v2;

/**
 * Modes of transport of a stop.
 */
public enum VehicleTypes {
    Bus, Train, Bike
}

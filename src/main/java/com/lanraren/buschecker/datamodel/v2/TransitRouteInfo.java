package com.lanraren.buschecker.datamodel.v2;

import java.io.Serializable;

/**
 * A route: its id, line name and colours ("RRGGBB").
 */
public class TransitRouteInfo implements Serializable {

    public String routeID;
    public String lineName;
    public String lineColor;
    public String lineTextColor;
}

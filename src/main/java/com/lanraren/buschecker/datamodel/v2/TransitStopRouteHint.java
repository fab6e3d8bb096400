package com.lanraren.buschecker.datamodel.v2;

import java.io.Serializable;

/**
 * A route that serves a stop.
 */
public class TransitStopRouteHint implements Serializable {

    public TransitRouteInfo routeInfo;
}

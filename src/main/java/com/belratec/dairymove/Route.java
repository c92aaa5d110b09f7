/*
 * Holds a route's numeric ID and name; toString returns just the name, so a spinner listing Route
 * objects displays the name.
 */
package com.belratec.dairymove;

public class Route {

    int routeID;
    String routeName;

    public Route(int routeID, String routeName) {
        this.routeID = routeID;
        this.routeName = routeName;
    }

    public int getRouteID() {
        return routeID;
    }

    public String getRouteName() {
        return routeName;
    }

    @Override
    public String toString() {
        return routeName;
    }
}

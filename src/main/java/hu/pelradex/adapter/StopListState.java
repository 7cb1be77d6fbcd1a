/*
 * Holds a stop list's route, direction, selected stop, parallel stop and time lists, and the
 * selected index, -1 when absent.
 */
package hu.pelradex.adapter;

import hu.lanneria.drouteengine.Direction;
import hu.lanneria.drouteengine.Route;
import hu.lanneria.drouteengine.Stop;

import java.util.ArrayList;
import java.util.List;

public class StopListState {
    Route route;
    Direction direction;
    Stop stop;

    List<Stop> stops = new ArrayList<>();
    List<Integer> times = new ArrayList<>();

    int currentIndex = -1;
}

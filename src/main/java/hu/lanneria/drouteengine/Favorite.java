/*
 * Holds one saved favorite: a route, direction and stop, with its stored id, a display position
 * and a slot for the next scheduled trip. Favorites sort by position, then route, direction, stop
 * and id, with unset parts placed after set ones. Equality and hashing use only route, direction
 * and stop.
 */
package hu.lanneria.drouteengine;

import java.io.Serializable;

/**
 * Kedvenc leíró.
 */
public final class Favorite implements Serializable, Cloneable, Comparable {
	
	/** Az adatbázisba felvitt kedvenc azonosítója. */
	private long favoriteId;
	
	/** A kedvenc útvonala. */
	private Route route;
	
	/** A kedvenc iránya. */
	private Direction direction;
	
	/** A kedvenc megállója. */
	private Stop stop;
	
	/** A kedvenc helyezete. */
	private int position;
	
	/** A következő tervszerinti járat. */
	private Trip nextTrip;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(final Object o) {
		// A non-Favorite argument throws ClassCastException here, and a null one fails in the
		// typed overload.
		return compareTo((Favorite)o);
	}

	
	/**
	 * A kedvenc összehasonlítása.
	 *
	 * @param o a összehasonlítandó kedvenc
	 *
	 * @return az összehasonlítás eredménye
	 */
	public int compareTo(final Favorite o) {
		
		// Lower position sorts first, so positions 2 and 5 give -3. Each later key is consulted
		// only when all earlier keys tie.
		int result = position - o.position;
		if (result == 0) {
			// compareNullable puts a set value before a null one and treats two nulls as equal.
			result = Util.compareNullable(route, o.route);
			if (result == 0) {
				result = Util.compareNullable(direction, o.direction);
				if (result == 0) {
					result = Util.compareNullable(stop, o.stop);
					if (result == 0) {
						// The stored id is the last tie-breaker, so favorites with different ids
						// never compare as 0.
						result = Long.valueOf(favoriteId).compareTo(o.favoriteId);
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		
		Favorite that = (Favorite)o;
		// Direction is compared by reference, not with equals.
		if (direction != that.direction) {
			return false;
		}
		if (route != null ? !route.equals(that.route) : that.route != null) {
			return false;
		}
		if (stop != null ? !stop.equals(that.stop) : that.stop != null) {
			return false;
		}
		
		// Id, position and next trip are ignored, so favorites that differ only in those are
		// equal; hashCode below uses the same three fields.
		return true;
	}
	
	/**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int result = route != null ? route.hashCode() : 0;
        result = 31 * result + (direction != null ? direction.hashCode() : 0);
        result = 31 * result + (stop != null ? stop.hashCode() : 0);
        return result;
    }
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "Favorite{" +
				"favoriteId=" + favoriteId +
				", route=" + route +
				", direction=" + direction +
				", stop=" + stop +
				'}';
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Favorite clone() {
		try {
			// Object.clone copies fields shallowly, so the route, direction, stop and next trip
			// objects are shared with the original.
			return (Favorite)super.clone();
		} catch (CloneNotSupportedException e) {
			// Not reached because the class implements Cloneable; it is wrapped as unchecked so
			// the override declares no checked exception.
			throw new UnsupportedOperationException(e);
		}
	}

	public long getFavoriteId() {
		return favoriteId;
	}

	public void setFavoriteId(final long favoriteId) {
		this.favoriteId = favoriteId;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(final Route route) {
		this.route = route;
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(final Direction direction) {
		this.direction = direction;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(final Stop stop) {
		this.stop = stop;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(final int position) {
		this.position = position;
	}

	public Trip getNextTrip() {
		return nextTrip;
	}

	public void setNextTrip(final Trip nextTrip) {
		this.nextTrip = nextTrip;
	}
	
}

package hu.lanneria.drouteengine;

public enum Direction {
    
    /**
     * From start to end stop
     */
    FORWARD(0),
    /**
     * From end to start stop
     */
    BACKWARD(1);

    private final int directionId;

    private Direction(int direction_id) {
        this.directionId = direction_id;
    }

    public int getDirectionId() {
        return directionId;
    }

    /**
     * Only 0 maps to FORWARD; any other id, including unknown ones, maps to BACKWARD, never null.
     */
    public static Direction getDirection(int directionId) {
        return (directionId == 0) ? FORWARD : BACKWARD;
    }
}

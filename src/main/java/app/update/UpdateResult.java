/*
 * Holds an update's outcome, success or failure, in a public field.
 */
package app.update;

public class UpdateResult extends UpdateBase {

    /**
     * Null until a caller assigns it.
     */
    public Outcome result;

    public enum Outcome {
        SUCCESS, FAIL
    }
}

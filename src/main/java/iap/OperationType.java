/*
 * Two operation kinds, each returning a command name identical to its constant's name.
 */
package iap;

public enum OperationType {
    cancel_subscription {
        @Override
        public final String getCommandName() {
            return "cancel_subscription";
        }
    },
    subtract_points {

        @Override
        public final String getCommandName() {
            return "subtract_points";
        }
    };



    public abstract String getCommandName();
}

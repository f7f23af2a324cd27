// Stand-in for the in-app billing service, which is not rebuilt here (see BillingHelper).
package net.melberen.karaokeanywhere.robot.billing;

public final class BillingException extends Exception {
    public BillingException(String message) {
        super(message);
    }
}

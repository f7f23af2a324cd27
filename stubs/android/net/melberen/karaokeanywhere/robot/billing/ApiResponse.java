// Stand-in for the in-app billing service, which is not rebuilt here (see BillingHelper).
package net.melberen.karaokeanywhere.robot.billing;

public final class ApiResponse {

    public static final int OK = 0, ERROR = 6, ITEM_NOT_OWNED = 8;

    final int response;
    final String message;

    public ApiResponse(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    @Override
    public String toString() {
        return message + " (response " + response + ")";
    }
}

/*
 * Callback that receives the result of an operation as three strings: data, status and error.
 */
package net.melberen.karaokeanywhere.robot;

public interface ResultCallback {

    void onResult(String data, String status, String error);
}

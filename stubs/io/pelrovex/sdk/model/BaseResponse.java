// Stand-in for the Pelrovex SDK, whose library and service can't be had here.
package io.pelrovex.sdk.model;

/** A refused request; Gson writes it as {"message":"…"}. */
public class BaseResponse {

    private final String message;

    public BaseResponse(String message) {
        this.message = message;
    }
}

// Stand-in for the Pelrovex SDK, whose library and service can't be had here.
package io.pelrovex.sdk.interfaces;

import io.pelrovex.sdk.model.BaseResponse;

public interface PelrovexDataCallback<T> {

    void onSuccess(T response);

    void onFailure(BaseResponse failure);
}

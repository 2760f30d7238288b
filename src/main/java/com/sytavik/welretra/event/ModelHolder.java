/*
 * Wraps an ApiResponse of any type. The private constructor makes of() the only way to build one,
 * and the model cannot be replaced after construction.
 */
package com.sytavik.welretra.event;

import com.sytavik.welretra.response.ApiResponse;

public class ModelHolder {

    private ApiResponse<?> model;

    private ModelHolder() {
    }

    public static ModelHolder of(ApiResponse<?> model) {
        ModelHolder holder = new ModelHolder();
        holder.model = model;
        return holder;
    }

    public ApiResponse<?> getModel() {
        return model;
    }
}

package com.calvivan.service.model.base;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splits a backend answer three ways: a successful answer's body goes to successCode, an error
 * answer's body (an EntityData with its message) to otherCode, and a network failure to failure.
 */
public abstract class BaseCallback<T> implements Callback<T> {

    public abstract void successCode(Object o);

    public abstract void otherCode(Object o);

    public abstract void failure(Throwable t);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            successCode(response.body());
            return;
        }
        EntityData<?> body;
        try {
            body = new Gson().fromJson(response.errorBody().charStream(), EntityData.class);
        } catch (RuntimeException e) {
            failure(e);
            return;
        }
        otherCode(body);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        failure(t);
    }
}

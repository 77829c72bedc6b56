package com.calvivan.service.model.base;

/**
 * The backend's answer: data on success, and the message that an error answer carries.
 */
public class EntityData<T> {
    public T data;
    public String message;
}

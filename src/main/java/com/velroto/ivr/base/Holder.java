package com.velroto.ivr.base;

/**
 * Declares no members. Each subclass supplies all state and behavior for T.
 */
public abstract class Holder<T> {
}

/*
 * Stand-in for the voice assistant SDK's parameter-filling request
 * (com.samsung.android.sdk.bixby.data); the app reads none of it.
 */
package com.samsung.android.sdk.bixby.data;

public class ParamFilling {
}

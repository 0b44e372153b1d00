/*
 * Stand-in for the device's IMS service client (com.sec.ims), which the firmware ships: why an IMS registration ended.
 */
package com.sec.ims;

public class ImsRegistrationError {
}

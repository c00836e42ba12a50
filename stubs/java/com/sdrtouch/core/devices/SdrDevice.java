/*
 * Stand-in for the SDR driver library's device base class.
 */
package com.sdrtouch.core.devices;

public abstract class SdrDevice {
}

/*
 * Empty subclass of CordovaActivity; it inherits all behaviour unchanged.
 */
package com.zenlenix.erp5;

import org.apache.cordova.CordovaActivity;

public class ZenlenixCordovaActivity extends CordovaActivity {
}

package com.melleno.lib.comm;

import javax.comm.CommDriver;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class BundleActivatorLinux implements BundleActivator {
  public void start(BundleContext context) throws Exception {
    // Load the RXTX serial driver by name and initialize it
    CommDriver commDriver = (CommDriver) Class.forName("gnu.io.RXTXCommDriver").newInstance();
    // The driver's ports reach javax.comm only once initialize runs.
    commDriver.initialize();
  }

  /**
   * Nothing is undone on stop.
   */
  public void stop(BundleContext context) {
  }
}

/*
 * Hands out a new finish-initialization or reset-initialization service on each call, and keeps no
 * state between calls.
 */
package kd.ssc.task.opplugin.sla.service;

import kd.bos.exception.KDException;

public class InitFactory {

    public static IOpService getCloseService() throws KDException {
        return new FinishInitImpl();
    }

    public static IOpService getResetCloseService() throws KDException {
        return new ResetInitImpl();
    }
}

/*
 * Declares two operations, each taking a URL string and returning a String.
 */
package kd.ssc.task.service;

public interface SmartCustomerService {
    String getGroups(String url);
    String callCustomerService(String url);
}

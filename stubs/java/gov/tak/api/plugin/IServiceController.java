/*
 * Stand-in for the map host application's service lookup handed to a plug-in.
 */
package gov.tak.api.plugin;

public interface IServiceController {
    <T> T getService(Class<T> serviceClass);
}

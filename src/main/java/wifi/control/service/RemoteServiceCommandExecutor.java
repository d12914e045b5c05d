/*
 * Callback that RemoteService.executeServiceCommand runs at once, passing in the service.
 */
package wifi.control.service;

public interface RemoteServiceCommandExecutor {
    void onCommand(RemoteService service);
}

/*
 * Callback that BaseService.executeServiceCommand runs at once, passing in the service.
 */
package wifi.control.service;

public interface ServiceCommandExecutor {
    void onCommand(BaseService service);
}

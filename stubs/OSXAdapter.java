/*
 * Stand-in for Apple's OSXAdapter sample class (outside code, not shipped with this program).
 * Only the member YetiX calls is here: it hands the platform's quit request to the given method
 * through java.awt.Desktop, where the platform supports a quit handler.
 */
import java.awt.Desktop;
import java.lang.reflect.Method;

public class OSXAdapter {

    /**
     * On the platform's quit request, calls quit on target and quits only when it returns true.
     */
    public static void setQuitHandler(Object target, Method quit) {
        if (!Desktop.isDesktopSupported()
                || !Desktop.getDesktop().isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
            return;
        }
        Desktop.getDesktop().setQuitHandler((event, response) -> {
            try {
                if (Boolean.TRUE.equals(quit.invoke(target))) {
                    response.performQuit();
                } else {
                    response.cancelQuit();
                }
            } catch (ReflectiveOperationException ex) {
                response.cancelQuit();
            }
        });
    }
}

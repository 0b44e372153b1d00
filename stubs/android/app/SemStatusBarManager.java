/*
 * Stand-in for the device maker's android.app.SemStatusBarManager, the status bar service that
 * Context.getSystemService("sem_statusbar") returns on the device. The host's status bar has no
 * call indicator and no panel to open, so each request is taken and has no effect.
 */
package android.app;

public class SemStatusBarManager {
    public void disable(int what) {
    }

    public void collapsePanels() {
    }

    public void expandNotificationsPanel() {
    }

    public void requestStatusBarOpen() {
    }

    public void setIndicatorBgColor(int color) {
    }
}

/*
 * Opens the main window once for the class and checks which welcome tab is created and how the web
 * quickstart tab handles links and its diagnostics button. QUICKSTART_ENABLED is reset with
 * put(null) before the window opens, and the web test expects tab 0 to be a WebWelcomeTab.
 * basicTabWhenQuickstartIsOff sets the flag to false only for its own factory call and resets it
 * in finally. The web test drives the embedded browser with JavaScript and waits for the effects
 * on the event loop.
 */
package t3.dataman.gui.welcome;

import static org.junit.jupiter.api.Assertions.*;
import static t3.testsupport.Ui.find;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import t3.dataman.gui.MainWindow;
import t3.testsupport.Ui;
import t3.utils.analytics.ShareAnalytics;
import t3.utils.analytics.UserEvent;
import t3.utils.prefs.Preferences;
import t3.utils.settings.AppSettings;

class WelcomeTabTest {
    static MainWindow window;

    @BeforeAll
    static void open() {
        Preferences.instance().store().put(AppSettings.QUICKSTART_ENABLED, null);
        window = new MainWindow(Display.getDefault());
        window.open();
    }

    @AfterAll
    static void close() {
        window.getShell().dispose();
    }

    @Test
    void basicTabWhenQuickstartIsOff() {
        Preferences.instance().store().putBoolean(AppSettings.QUICKSTART_ENABLED, false);
        try {
            // The factory reads QUICKSTART_ENABLED when it is called, so the false value set above
            // yields a BasicWelcomeTab.
            WelcomeTab tab = WelcomeTabFactory.create(window.getTabFolder());
            assertInstanceOf(BasicWelcomeTab.class, tab);
            assertTrue(find(tab, Label.class).stream().anyMatch(l -> l.getText().startsWith("Click on the \"Connect\" icon")));
            tab.dispose();
        } finally {
            Preferences.instance().store().put(AppSettings.QUICKSTART_ENABLED, null);
        }
    }

    @Test
    void quickstartLinksAndDiagnostics() {
        WebWelcomeTab tab = (WebWelcomeTab) window.getTabFolder().getItem(0).getControl();
        // The page must finish loading before scripts are run in it.
        Ui.waitUntil(tab::isReady);
        String[] prompt = new String[1];
        // Registered before navigating: the connect link opens a "Connect" dialog, and the handler
        // saves that dialog's first Text, the connection string, before closing it.
        Ui.onShell("Connect", s -> {
            prompt[0] = find(s, Text.class).get(0).getText();
            s.close();
        });
        tab.browser.execute("location.href = 'three://connect/'");
        Ui.waitUntil(() -> prompt[0] != null);
        assertTrue(prompt[0].startsWith("mongodb://"));
        assertTrue(ShareAnalytics.INSTANCE.seenEvents().contains(UserEvent.OPENED_CONNECTION_FROM_QUICKSTART_PAGE));

        // Clicking the page's first button fills the tooltip with diagnostics; with no licence and
        // no connections the text shows "None" and "none".
        tab.browser.execute("document.querySelector('button').click()");
        Ui.waitUntil(() -> tab.tooltip.getMessage().contains("Product:"));
        String text = tab.tooltip.getMessage();
        for (String part : new String[] {"Product:", "License edition: None", "Open connections: none", "Java:", "SWT:"})
            assertTrue(text.contains(part), part);

        // an http link is kept out of the page and handed to the system browser (a message when there is none)
        Ui.onShell("Open in Browser", s -> s.close());
        tab.browser.execute("location.href = 'https://www.mongodb.com/cloud/atlas'");
        // There is no event to wait for here, so the test runs the event loop for two seconds to
        // let the navigation be handled.
        long end = System.currentTimeMillis() + 2000;
        Ui.waitUntil(() -> System.currentTimeMillis() > end);
        assertTrue(ShareAnalytics.INSTANCE.seenEvents().contains(UserEvent.OPENED_MONGO_ATLAS_LINK_FROM_QUICKSTART));
        // The browser stays at about:blank because the https link was not loaded in the page.
        assertEquals("about:blank", tab.browser.getUrl());
    }
}

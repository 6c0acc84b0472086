/*
 * Describes the "WelcomeTabWeb" component type at version 1 for the state framework.
 * createComponent delegates to createTab, which builds a WebWelcomeTab from this type and the
 * given params, as BasicWelcomeTabType does.
 */
package t3.dataman.gui.welcome;

import java.util.Map;

import t3.utils.state.ComponentParams;
import t3.utils.state.ComponentType;
import t3.utils.state.RestorableComponent;

public class WebWelcomeTabType extends ComponentType {
    private static final String TYPE = "WelcomeTabWeb";

    public WebWelcomeTabType() {
    }

    public WebWelcomeTabType(final Map rawData) {
        super(rawData);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public RestorableComponent createComponent(final ComponentParams env) {
        return createTab(env);
    }

    public WebWelcomeTab createTab(final ComponentParams env) {
        return new WebWelcomeTab(this, env);
    }

}

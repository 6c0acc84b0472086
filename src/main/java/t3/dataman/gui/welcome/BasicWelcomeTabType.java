/*
 * Describes the restorable component type "WelcomeTabBasic" at version 1. createComponent
 * delegates to createTab, which passes the params, expected to hold a "parent" Composite, to
 * BasicWelcomeTab's package-private constructor.
 */
package t3.dataman.gui.welcome;

import java.util.Map;

import t3.utils.state.ComponentParams;
import t3.utils.state.ComponentType;
import t3.utils.state.RestorableComponent;

public class BasicWelcomeTabType extends ComponentType {
    private static final String TYPE = "WelcomeTabBasic";

    public BasicWelcomeTabType() {
    }

    public BasicWelcomeTabType(final Map rawData) {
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

    public BasicWelcomeTab createTab(final ComponentParams env) {
        return new BasicWelcomeTab(this, env);
    }

    @Override
    public RestorableComponent createComponent(final ComponentParams env) {
        return createTab(env);
    }
}
